/*
 * Drives the example app under Robolectric against a local token server. It covers a failed
 * registration, then the activity's registration and token display, the no-internet dialogs across
 * offline and online switches, a token refresh, and finally teardown. Connectivity is faked by
 * rewriting the active network's capabilities. Background work is awaited by idling the main
 * looper in a polling loop.
 */
package com.tallatix.android.example

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import com.tallatix.android.common.R
import com.tallatix.android.common.nointernet.callbacks.ConnectionCallback
import com.tallatix.android.common.nointernet.ui.NoInternetDialog
import com.tallatix.android.fcm.FcmConfiguration
import com.tallatix.android.fcm.FcmServiceProvider
import devicetokenserver.DeviceTokenServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class ExampleActivityTest {
    private val application = RuntimeEnvironment.getApplication()

    @Test
    fun appRegistersItsTokenAndShowsTheDialogWhileOffline() {
        // Port 0 lets the system pick a free port, which the next line reads back.
        val server = DeviceTokenServer.start(0)
        val url = "http://127.0.0.1:${server.address.port}"
        // The test expects getInstance to throw before any initialize call.
        assertThrows(AssertionError::class.java) { FcmServiceProvider.getInstance() }
        // No applicationId: the server answers 400.
        val configuration = FcmConfiguration.Builder().apply { hostUrl = url }.build()
        // Built directly rather than through initialize, so the activity's initialize below still
        // succeeds.
        val failing = FcmServiceProvider(application, configuration)
        // Matches the warning in storeTokenCoroutine, whose message ends with the HTTP code.
        waitFor { ShadowLog.getLogsForTag("FcmServiceProvider").any { it.msg.endsWith("400") } }
        assertEquals("", failing.getCurrentToken())

        // Going online before the activity resumes means the first posted checks show nothing.
        setConnection(true)
        val controller = Robolectric.buildActivity(ExampleActivity::class.java, Intent().putExtra("hostUrl", url))
        val activity = controller.create().get()
        val heard = mutableListOf<Any?>()
        val builder = NoInternetDialog.Builder(activity, activity.lifecycle)
        val custom = builder.build()
        // These are set after build(). The title still shows because the layout is built on first
        // show. The callback still fires because each check reads connectionCallback again.
        builder.dialogProperties.noInternetConnectionTitle = "Custom"
        builder.dialogProperties.connectionCallback = ConnectionCallback { heard += it }
        // Resume sends ON_RESUME to both dialogs, which register callbacks and post checks.
        controller.start().resume()
        waitFor { activity.tokenView.text.isNotEmpty() }
        // The activity sets applicationId to the package name, so the server files the token under
        // it.
        val token = DeviceTokenServer.tokens[application.packageName]
        println("The server stored $token, the app shows ${activity.tokenView.text}")
        assertEquals(token, activity.tokenView.text.toString())
        assertThrows(AssertionError::class.java) { FcmServiceProvider.initialize(application, configuration) }

        setConnection(false)
        // The shown dialog that is not the custom one belongs to the activity.
        val dialog = ShadowDialog.getShownDialogs().first { it != custom }
        val views = listOf(R.id.tv_title, R.id.tv_message, R.id.btn_wifi_on, R.id.btn_mobile_data_on)
            .map { dialog.findViewById<TextView>(it)!! }
        println("Offline, the dialog shows ${dialog.isShowing}: ${views.map { it.text }}")
        assertEquals(listOf(
            R.string.fox_common_no_internet_connection_default_title,
            R.string.fox_common_no_internet_connection_default_message,
            R.string.fox_common_turn_on_wifi_cta,
            R.string.fox_common_turn_on_mobile_data_cta
        ).map(application::getString), views.map { it.text.toString() })
        assertEquals("Custom", custom.findViewById<TextView>(R.id.tv_title)!!.text)
        // Views 2 and 3 are the Wi-Fi and mobile-data buttons.
        views[2].performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(application).nextStartedActivity.action)
        views[3].performClick()
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(application).nextStartedActivity.action)

        setConnection(true)
        println("Online again, the dialog shows ${dialog.isShowing}")
        // The two dialogs are hidden, and the custom callback heard true at resume, false offline
        // and true again online.
        assertEquals(listOf(false, false, true, false, true), listOf(dialog.isShowing, custom.isShowing) + heard)

        heard.clear()
        FcmServiceProvider.getInstance().run {
            monitorToken { heard += it }
            refreshToken()
        }
        // The monitor is expected to deliver the current token, then an empty one after the
        // delete, then the newly stored token.
        waitFor { heard.size == 3 }
        println("After refreshToken the app heard $heard")
        assertEquals(listOf(token, "", DeviceTokenServer.tokens[application.packageName]), heard)

        // Pause unregisters the network callbacks, and destroy dismisses and detaches, so the next
        // offline switch shows neither dialog.
        controller.pause().destroy()
        setConnection(false)
        assertEquals(listOf(false, false), listOf(dialog.isShowing, custom.isShowing))
        server.stop(0)
    }

    /**
     * Without INTERNET the capabilities make hasActiveConnection false. Idling the main looper
     * runs the checks posted to the registered callbacks.
     */
    private fun setConnection(online: Boolean) {
        val connectivityManager = application.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Tries up to 100 times, 50 ms apart, about five seconds in all. On timeout it returns
     * silently and leaves the failure to the next assertion.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
    }
}
