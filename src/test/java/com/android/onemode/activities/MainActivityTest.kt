/*
 * Drives MainActivity under Robolectric through its status log, the setup guide reply, network
 * service discovery and pairing. Each test gets a new activity that has already launched the setup
 * guide for a result by the end of setup. Tests answer launches through reply, which delivers the
 * result and drains the main looper. Discovery is faked by calling the app's own NsdManager
 * listeners, and pairing targets a PairingPeer on loopback that the After hook stops.
 */
package com.android.onemode.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import androidx.core.content.ContextCompat
import app.download.MainActivityAction
import app.download.MainActivityTask
import com.android.onemode.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pairingpeer.PairingPeer
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val peer = PairingPeer()
    /**
     * Must stay above setupGuide, which reads the launch that setup makes. JUnit builds a new
     * instance, and so a new activity, for each test.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val shadow = shadowOf(activity)
    private val nsd get() = shadowOf(activity.getSystemService(NsdManager::class.java))
    private fun discovery() = nsd.getDiscoveryListeners(MainActivityAction.SERVICE_TYPE).orEmpty()
    /**
     * Taking the setup guide launch here means that later nextStartedActivityForResult calls see
     * only launches that the test itself causes.
     */
    private val setupGuide: Intent = shadow.nextStartedActivityForResult.intent

    @After
    fun stopPeer() = peer.stop()

    private fun status() = activity.binding.statusText.text.toString()
    private fun statusColor() = activity.binding.statusText.currentTextColor
    private fun color(id: Int) = ContextCompat.getColor(activity, id)

    private fun reply(request: Intent, code: Int, data: Intent? = null) {
        shadow.receiveResult(request, code, data)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls every 10 ms and idles the main looper so posted results land. It stops when the log
     * holds the given number of lines, turns to an error, or 10 seconds pass. On timeout it
     * returns quietly, and the caller's assertions then fail.
     */
    private fun awaitStatusLines(lines: Int) {
        val end = System.currentTimeMillis() + 10_000
        while (activity.statusLog.messages.size < lines && !activity.statusLog.isError && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun developerOptionsEnabled(on: Boolean) =
        Settings.Global.putInt(activity.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, if (on) 1 else 0)

    @Test
    fun statusLogAppendsReplacesAndMarksErrors() {
        // Codes 1 and 0 both append, giving one\ntwo in the normal colour. Code 2 replaces the
        // whole log and marks it as an error, and setStatus replaces it again and clears the
        // error. Code 7 writes to messageText and leaves the status as it was.
        MainActivityTask(activity, "one", 1).run()
        MainActivityTask(activity, "two", 0).run()
        assertEquals("one\ntwo", status())
        assertEquals(color(R.color.status_normal), statusColor())
        MainActivityTask(activity, "broken", 2).run()
        assertEquals("broken", status())
        assertEquals(color(R.color.status_error), statusColor())
        activity.setStatus("fine")
        assertEquals("fine", status())
        assertFalse(activity.statusLog.isError)
        MainActivityTask(activity, "note", 7).run()
        assertEquals("note", activity.binding.messageText.text.toString())
        assertEquals("fine", status())
    }

    @Test
    fun setupGuideReplyStartsDiscoveryThenOpensDeveloperOptions() {
        assertEquals(SetupGuideActivity::class.java.name, setupGuide.component!!.className)
        developerOptionsEnabled(true)
        // Neither a cancelled reply nor an OK reply with an empty Intent starts discovery or opens
        // another screen.
        reply(setupGuide, Activity.RESULT_CANCELED)
        reply(setupGuide, Activity.RESULT_OK, Intent())
        assertTrue(discovery().isEmpty())
        assertNull(shadow.nextStartedActivityForResult)

        val guide = Robolectric.buildActivity(SetupGuideActivity::class.java).setup().get()
        // The click finishes the guide with a result, and that result is then relayed as the
        // answer to the first launch.
        guide.findViewById<Button>(R.id.start_discovery_button).performClick()
        val guideShadow = shadowOf(guide)
        assertTrue(guide.isFinishing)
        reply(setupGuide, guideShadow.resultCode, guideShadow.resultIntent)
        // With developer options on, this reply registers one discovery listener, sets the
        // searching status and opens developer settings.
        assertEquals(1, discovery().size)
        assertEquals("Looking for a nearby pairing device.", status())
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadow.nextStartedActivityForResult.intent.action)
    }

    @Test
    fun resolvedServiceIsShownAndPaired() {
        val port = peer.start()
        developerOptionsEnabled(true)
        // Sets the extra directly so that discovery starts without running the guide.
        reply(setupGuide, Activity.RESULT_OK, Intent().putExtra("setup_guide_start_discovery", true))
        val found = NsdServiceInfo().apply {
            serviceName = "peer"
            serviceType = MainActivityAction.SERVICE_TYPE
        }
        // Robolectric's NsdManager finds no services: hand the found and resolved service to the app's listeners.
        discovery().single().onServiceFound(found)
        val resolved = NsdServiceInfo().apply {
            serviceName = "peer"
            host = InetAddress.getLoopbackAddress()
            setPort(port)
        }
        // Finding the service made the app ask to resolve it. Answering its resolve listener with
        // loopback and the peer's port fills the pairing fields and starts pairing.
        nsd.getResolveListeners(found)!!.single().onServiceResolved(resolved)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("127.0.0.1", activity.binding.pairingAddressText.text.toString())
        assertEquals("$port", activity.binding.pairingPortText.text.toString())
        // Pairing completes asynchronously, so the test waits for both the found line and the
        // paired line.
        awaitStatusLines(2)
        assertEquals("Nearby pairing device found.\nPaired with 127.0.0.1:$port.", status())
        assertFalse(activity.statusLog.isError)
    }

    @Test
    fun resultCallbacksRunOnceWhenTheirScreensReturn() {
        // With developer options off, action 2 opens device info settings first.
        developerOptionsEnabled(false)
        activity.runAction(MainActivityAction(activity, 2))
        val deviceInfo = shadow.nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, deviceInfo.action)
        // Cancelling device info clears its pending callback and moves on to developer settings.
        reply(deviceInfo, Activity.RESULT_CANCELED)
        assertNull(activity.pendingDeviceInfoCallback)
        val developerOptions = shadow.nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, developerOptions.action)
        // Repeating the same reply opens nothing, because that callback has already run and been
        // cleared.
        reply(deviceInfo, Activity.RESULT_CANCELED)
        assertNull(shadow.nextStartedActivityForResult)

        assertEquals(1, discovery().size)
        // Cancelling developer settings clears its callback and removes the discovery listener
        // registered earlier.
        reply(developerOptions, Activity.RESULT_CANCELED)
        assertNull(activity.pendingDeveloperOptionsCallback)
        assertTrue(discovery().isEmpty())
    }

    @Test
    fun refusedPairingIsReportedAsError() {
        // Starting and then stopping the peer leaves a loopback port that refuses connections.
        val port = peer.start()
        peer.stop()
        activity.pairingAddress = "127.0.0.1"
        activity.pairingPort = port
        // Code 3 with no text pairs with the address and port set above, and the refusal arrives
        // later as an error line.
        MainActivityTask(activity, null, 3).run()
        awaitStatusLines(2)
        assertTrue(activity.statusLog.isError)
        assertTrue(status(), status().startsWith("Pairing with 127.0.0.1:$port failed"))
        assertEquals(color(R.color.status_error), statusColor())
    }
}
