/*
 * Runs the app's screens once, in order, against a local EmiServer and PairingPeer, printing what
 * each screen shows instead of asserting anything. Prefs is initialised and pointed at the server
 * before any activity is built. The flow goes from the anti-theft screen, to the main screen,
 * which starts the setup guide for a result; the guide's reply is fed back, and a found service is
 * then handed to the app's discovery listeners so that pairing can go ahead. The servers run on
 * other threads, so waitFor keeps draining the main looper until a condition holds or ten seconds
 * pass.
 */
package com.android.onemode

import android.app.Activity
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.download.MainActivityAction
import com.android.onemode.activities.AntiTheftActivity
import com.android.onemode.activities.MainActivity
import com.android.onemode.activities.SetupGuideActivity
import com.android.onemode.retrofit.RetrofitInstance
import emiserver.EmiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pairingpeer.PairingPeer
import prefs.Prefs
import java.net.InetAddress

/**
 * The app's start in its host here (the README's start command, not part of the test suite): starts the
 * stand-in EMI server and pairing peer, opens each screen in Robolectric and prints what it shows.
 * -Dcustomer=ID picks the customer (1001 by default, organization 11).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val server = EmiServer().start()
        val peer = PairingPeer()
        // The peer's port is kept so that it can be advertised in the found service below.
        val peerPort = peer.start()
        // Both servers are stopped in finally, so a failure part way through does not leave them
        // listening.
        try {
            Prefs.init(RuntimeEnvironment.getApplication())
            Prefs.putString(RetrofitInstance.BASE_URL, server.url)
            // Set -Dcustomer on the command line to choose a different customer.
            Prefs.putString("CUSTOMER_ID", System.getProperty("customer", "1001"))
            Prefs.putString("ORGANIZATION_ID", "11")

            val emi = Robolectric.buildActivity(AntiTheftActivity::class.java).setup().get()
            // The screen hides its progress bar once the reply has been handled, so that is the
            // point to print it.
            waitFor { emi.binding!!.progressBar.visibility != View.VISIBLE }
            show(emi)
            ShadowToast.getTextOfLatestToast()?.let { println("  Toast: $it") }

            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            show(main)
            // The main screen has asked to start the guide for a result; that recorded intent is
            // used to build the guide, and later to deliver its result.
            val request = shadowOf(main).nextStartedActivityForResult
            val guide = Robolectric.buildActivity(SetupGuideActivity::class.java, request.intent).setup().get()
            show(guide)
            // The guide's button replies "start discovery"; the reply goes back to the pairing screen.
            (guide.window.decorView.findViewById<View>(android.R.id.content) as ViewGroup).let { clickFirstButton(it) }
            // Hands the guide's result code and intent to the main screen as the answer to that
            // same request.
            shadowOf(main).receiveResult(request.intent, shadowOf(guide).resultCode, shadowOf(guide).resultIntent)
            idle()
            // Robolectric has no network service discovery: hand the app's own discovery listener the
            // stand-in pairing peer, as the system would on finding the device.
            val nsd = shadowOf(main.getSystemService(NsdManager::class.java))
            val service = NsdServiceInfo().apply {
                serviceName = "pairing-peer"
                serviceType = MainActivityAction.SERVICE_TYPE
                host = InetAddress.getLoopbackAddress()
                port = peerPort
            }
            // Listeners only exist if the app registered them, hence orEmpty. A resolve is
            // delivered after the find, just as the system would.
            nsd.getDiscoveryListeners(MainActivityAction.SERVICE_TYPE).orEmpty().forEach { it.onServiceFound(service) }
            nsd.getResolveListeners(service).orEmpty().forEach { it.onServiceResolved(service) }
            // Waits until a status line starting with "Paired" appears or an error is flagged, and
            // otherwise gives up after the timeout.
            waitFor { main.statusLog.messages.any { it.startsWith("Paired") } || main.statusLog.isError }
            show(main)
        } finally {
            peer.stop()
            server.stop()
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * After ten seconds it returns without failing, so the run carries on and prints whatever
     * state it has reached.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
    }

    /**
     * Searches depth first and clicks only the first Button it finds, returning whether any click
     * happened.
     */
    private fun clickFirstButton(group: ViewGroup): Boolean {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is android.widget.Button) return child.performClick()
            if (child is ViewGroup && clickFirstButton(child)) return true
        }
        return false
    }

    private fun show(activity: Activity) {
        println("=== ${activity.javaClass.simpleName}: ${activity.title}")
        print(activity.window.decorView.findViewById(android.R.id.content), "  ")
    }

    /**
     * Skips hidden views together with their whole subtree, and prints only TextViews that have
     * text, indenting two more spaces for each nesting level.
     */
    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("$indent${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
