/*
 * Drives pairing from one screen. onCreate opens the setup guide on a fresh start, and three
 * launchers registered at construction hand each returning screen to MainActivityResultCallback
 * with its kind. MainActivityAction fills pairingAddress and pairingPort and posts
 * MainActivityTask updates. startPairing then opens a TCP connection to that address on a new
 * thread. Status messages live in statusLog, which updateStatusView reads under its lock.
 */
package com.android.onemode.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.download.MainActivityAction
import app.download.MainActivityResultCallback
import app.download.MainActivityTask
import com.android.onemode.R
import databinding.ActivityMainBinding
import messages.MessageLog
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/** The pairing screen: runs the setup guide, finds the nearby pairing device and pairs with it. */
class MainActivity : AppCompatActivity() {
    @JvmField
    val statusLog = MessageLog()

    lateinit var binding: ActivityMainBinding

    @JvmField
    var pairingAddress: String? = null

    @JvmField
    var pairingPort: Int = 0

    /** Run once when the screen opened by [developerOptionsLauncher] returns. */
    @JvmField
    var pendingDeveloperOptionsCallback: (() -> Unit)? = null

    /** Run once when the screen opened by [deviceInfoLauncher] returns. */
    @JvmField
    var pendingDeviceInfoCallback: (() -> Unit)? = null

    /**
     * Registered during field initialization, before the activity starts, as activity result
     * registration requires; kinds 0, 1 and 2 tell MainActivityResultCallback which screen
     * returned.
     */
    private val setupGuideLauncher = register(0)

    @JvmField
    val developerOptionsLauncher = register(1)

    @JvmField
    val deviceInfoLauncher = register(2)

    @Suppress("UNCHECKED_CAST")
    private fun register(kind: Int): ActivityResultLauncher<Intent> =
        registerForActivityResult(
            StartActivityForResult(),
            MainActivityResultCallback(this, kind) as ActivityResultCallback<androidx.activity.result.ActivityResult>
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A null state means a fresh start, so the guide is not reopened after recreation.
        if (savedInstanceState == null) {
            setupGuideLauncher.launch(Intent(this, SetupGuideActivity::class.java))
        }
    }

    fun updateStatusView() {
        // Text and error flag are read together under the log's lock, so the colour matches the
        // messages shown.
        val (text, error) = synchronized(statusLog) { statusLog.messages.joinToString("\n") to statusLog.isError }
        binding.statusText.text = text
        binding.statusText.setTextColor(
            ContextCompat.getColor(this, if (error) R.color.status_error else R.color.status_normal)
        )
    }

    fun setStatus(text: String) {
        // Runs the task directly on the calling thread rather than posting it.
        MainActivityTask(this, text, 1).run()
    }

    fun runAction(action: MainActivityAction) {
        // runOnUiThread runs the action at once if already on the UI thread, otherwise posts it.
        runOnUiThread(action)
    }

    companion object {
        private const val CONNECT_TIMEOUT_MS = 10_000

        /** Connects to pairingAddress:pairingPort off the UI thread and reports the outcome in the status log. */
        @JvmStatic
        fun startPairing(activity: MainActivity) {
            // Captured before the thread starts, so later changes to the fields do not affect this
            // attempt.
            val address = activity.pairingAddress
            val port = activity.pairingPort
            Thread {
                val task = try {
                    // use closes the socket right after connecting, so success only means the port
                    // accepted a TCP connection within 10,000 ms. A timeout raises
                    // SocketTimeoutException, an IOException, and goes to the failure branch.
                    Socket().use { it.connect(InetSocketAddress(address, port), CONNECT_TIMEOUT_MS) }
                    MainActivityTask(activity, "Paired with $address:$port.", 0)
                } catch (e: IOException) {
                    MainActivityTask(activity, "Pairing with $address:$port failed: ${e.message}", 2)
                }
                // Posts kind 0 on success or kind 2 on failure back to the UI thread, since this
                // code runs on the worker thread.
                activity.runOnUiThread(task)
            }.start()
        }
    }
}
