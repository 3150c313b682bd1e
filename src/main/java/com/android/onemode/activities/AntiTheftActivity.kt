package com.android.onemode.activities

import adapters.EmiDetailsAdapter
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.download.EmiDetailsFetchCoroutine
import app.download.SyncCoroutine
import com.android.onemode.models.emiDetails.EMIDetailsResult
import com.android.onemode.models.emiDetails.EMIResult
import databinding.ActivityAntiTheftBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import prefs.Prefs

/**
 * Shows the customer's EMI details, fetched from the EMI server for the CUSTOMER_ID and
 * ORGANIZATION_ID in Prefs (EmiDetailsFetchCoroutine, EmiDetailsCallback kind 0). Pulling down
 * fetches them again. The fields hold the first result, as EmiDetailsCallback sets them.
 */
class AntiTheftActivity : AppCompatActivity() {
    @JvmField var binding: ActivityAntiTheftBinding? = null
    @JvmField var emiResult: EMIResult? = null
    @JvmField var productPrice = "0"
    @JvmField var financerName = "0"
    @JvmField var downPayment = "0"
    @JvmField var balanceAmount = "0"
    @JvmField var interestRate = "0"
    @JvmField var emiAmount = "0"
    @JvmField var totalEmiAmount = "0"
    @JvmField var month = "0"
    @JvmField var emiType = "0"
    @JvmField var emiDetailsList = ArrayList<EMIDetailsResult>()
    @JvmField var emiDetailsAdapter: EmiDetailsAdapter? = null

    private val scope = CoroutineScope(Dispatchers.IO) + SupervisorJob()

    /** This screen has one way of listing the EMI rows. */
    fun getAdapterMode(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Prefs.init(this)
        val binding = ActivityAntiTheftBinding.inflate(layoutInflater)
        this.binding = binding
        setContentView(binding.root)
        binding.swipeRefresh.setOnRefreshListener { launch(EmiDetailsFetchCoroutine(this, null)) }
        launch(EmiDetailsFetchCoroutine(this, null))
        launch(SyncCoroutine(this, null))
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /** Starts one of the app.download coroutines (a SuspendLambda of CoroutineScope) on the IO dispatcher. */
    @Suppress("UNCHECKED_CAST")
    private fun launch(task: Any) {
        scope.launch(block = task as suspend CoroutineScope.() -> Unit)
    }
}
