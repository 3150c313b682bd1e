/*
 * Tests the anti-theft EMI screen end to end against a local EmiServer reached through Prefs. Each
 * test gets its own server, because JUnit builds a new instance per test, and setUp points the
 * base URL and customer ids at it before any activity is built. The activity loads data on a
 * network thread, so waitFor keeps draining the main looper until the expected state shows up, or
 * fails after ten seconds. The tests cover a full load with rows, a refresh that finds no rows, an
 * unknown customer, OTP replies and failed connections. Each is judged by view visibility, adapter
 * state, toasts, logs and the values saved in Prefs.
 */
package com.android.onemode.activities

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.download.EmiDetailsCallback
import com.android.onemode.R
import com.android.onemode.models.CommonPost
import com.android.onemode.retrofit.RetrofitInstance
import emiserver.EmiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import prefs.Prefs
import retrofit2.Callback

@RunWith(RobolectricTestRunner::class)
class AntiTheftActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Started when the instance is created, so the server is already up before setUp runs;
     * tearDown stops it after every test.
     */
    private val server = EmiServer().start()

    @Before
    fun setUp() {
        Prefs.init(app)
        Prefs.putString(RetrofitInstance.BASE_URL, server.url)
        // Each test starts as customer 1001 of organisation 11 unless it changes this before
        // opening the activity.
        customer("1001")
    }

    @After
    fun tearDown() = server.stop()

    private fun customer(id: String) {
        Prefs.putString("CUSTOMER_ID", id)
        Prefs.putString("ORGANIZATION_ID", "11")
    }

    /** A base URL on which nothing listens. */
    private fun pointAtClosedPort() {
        // Starting a server gives a URL with a real port; stopping it at once leaves that URL
        // unreachable.
        val closed = EmiServer().start()
        Prefs.putString(RetrofitInstance.BASE_URL, closed.url)
        closed.stop()
    }

    private fun open() = Robolectric.buildActivity(AntiTheftActivity::class.java).setup().get()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Unlike a silent timeout, this fails the test with "timed out" once ten seconds pass.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Pulls down as SwipeRefreshLayout does: spinner on, then its listener. */
    private fun pullDown(swipe: SwipeRefreshLayout) {
        // The listener is a private field of SwipeRefreshLayout, so reflection is the only way to
        // call it directly.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        swipe.isRefreshing = true
        (field.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Returns only once the activity has switched the spinner off again, which shows that the
        // reply has been handled.
        waitFor { !swipe.isRefreshing }
    }

    private fun rowText(activity: AntiTheftActivity, row: Int, id: Int): TextView {
        val list = activity.binding!!.emiRecyclerView
        // Measuring and laying out the list makes the RecyclerView create its row views; without
        // it, getChildAt would find no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        return list.getChildAt(row).findViewById(id)
    }

    @Test
    fun openingShowsTheCustomersEmiRows() {
        val activity = open()
        // The adapter is set only after a successful load, so its presence marks that the data has
        // arrived.
        waitFor { activity.emiDetailsAdapter != null }
        val binding = activity.binding!!
        assertEquals(View.GONE, binding.progressBar.visibility)
        assertEquals(View.GONE, binding.noDataText.visibility)
        assertEquals(3, binding.emiRecyclerView.adapter!!.itemCount)
        assertEquals("EMI amount: 4000", rowText(activity, 0, R.id.emiAmountText).text.toString())
        assertEquals("Due date: 2025-01-05", rowText(activity, 0, R.id.emiDateText).text.toString())
        assertEquals("Status: paid", rowText(activity, 0, R.id.emiStatusText).text.toString())
        assertEquals("Paid: 2025-01-04, UPI", rowText(activity, 0, R.id.emiPaymentText).text.toString())
        // The second row has no payment, so its payment line is hidden.
        assertEquals(View.GONE, rowText(activity, 1, R.id.emiPaymentText).visibility)
        // First result in the fields; the empty interest rate becomes "0".
        assertEquals(listOf("15000", "Ace Finance", "3000", "12000", "0", "4000", "12000", "3", "monthly"),
            with(activity) { listOf(productPrice, financerName, downPayment, balanceAmount, interestRate,
                emiAmount, totalEmiAmount, month, emiType) })
        // Besides filling the rows, a successful load saves the financer, the EMI amount and the
        // names into Prefs.
        assertEquals(listOf("Ace Finance", "4000", "Asha Verma", "City Mobiles"),
            listOf("FINANCED_BY", "EMI_AMT", "CUSTOMER_NAME", "FULLNAME").map { Prefs.getString(it, "") })
    }

    @Test
    fun pullingDownFetchesAgainAndAReplyWithoutRowsShowsNoData() {
        val activity = open()
        waitFor { activity.emiDetailsAdapter != null }
        // The customer is changed before the pull, so the refresh asks for customer 1002, whose
        // reply has no rows.
        customer("1002")
        pullDown(activity.binding!!.swipeRefresh)
        assertEquals(View.VISIBLE, activity.binding!!.noDataText.visibility)
        assertEquals(View.GONE, activity.binding!!.progressBar.visibility)
        assertEquals("Ravi Kumar", Prefs.getString("CUSTOMER_NAME", ""))
    }

    @Test
    fun openingLogsASyncEvent() {
        open()
        waitFor { ShadowLog.getLogsForTag("Logger").any { it.msg == "SYNC from AntiTheftActivity" } }
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun otpReplyToasts() {
        fun otp(customerId: String, expected: String) {
            // The callback is cast to the service's reply type; each call waits for its own toast
            // before the next call is sent.
            RetrofitInstance.apiService(app).send_otp(customerId, "11").enqueue(EmiDetailsCallback(app, 1) as Callback<CommonPost>)
            waitFor { ShadowToast.getTextOfLatestToast() == expected }
        }
        otp("1001", "Otp Sent Successfully")
        // An unknown customer, and then a connection failure, each give their own toast.
        otp("9999", "Otp Sent Unsuccessful")
        pointAtClosedPort()
        otp("1001", "Something went wrong")
    }

    @Test
    fun unknownCustomerToastsTheServersMessage() {
        customer("9999")
        val activity = open()
        waitFor { ShadowToast.getTextOfLatestToast() == "Customer not found" }
        assertEquals(View.GONE, activity.binding!!.progressBar.visibility)
        // An error reply still hides the progress bar but never creates the adapter.
        assertNull(activity.emiDetailsAdapter)
    }

    @Test
    fun failedCallHidesProgressAndStopsTheSpinner() {
        pointAtClosedPort()
        val activity = open()
        waitFor { activity.binding!!.progressBar.visibility == View.GONE }
        // A pull-down on a failed connection must still clear the spinner, so pullDown returns
        // instead of timing out.
        pullDown(activity.binding!!.swipeRefresh)
        assertEquals(View.GONE, activity.binding!!.progressBar.visibility)
        assertNull(activity.emiDetailsAdapter)
    }
}
