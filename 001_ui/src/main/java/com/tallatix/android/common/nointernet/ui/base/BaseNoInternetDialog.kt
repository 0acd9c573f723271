/*
 * Ties a dialog to a host lifecycle. While the host is resumed, it listens to the default network
 * on the main thread. On each change it rechecks internet access, reports the result to the
 * configured callback, and shows or dismisses itself. Pause stops the listening, and destroy
 * detaches, dismisses and calls the subclass cleanup. Subclasses build the layout when the dialog
 * is first shown and react in the onShow, onDismiss and onDestroy hooks.
 */
package com.tallatix.android.common.nointernet.ui.base

import android.app.Activity
import android.app.Dialog
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.tallatix.android.common.nointernet.ui.DialogProperties
import com.tallatix.android.common.nointernet.utils.NoInternetUtils

// Shows itself while resumed and offline; checks are posted, so none runs during construction.
abstract class BaseNoInternetDialog(
    activity: Activity,
    lifecycle: Lifecycle,
    private val dialogProperties: DialogProperties,
    themeResId: Int
) : Dialog(activity, themeResId), DefaultLifecycleObserver {

    /**
     * Network callbacks are delivered through this main-thread handler, so show() and dismiss() in
     * checkConnection always run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val connectivityManager = activity.getSystemService(ConnectivityManager::class.java)!!
    /**
     * Both events rerun the whole check instead of trusting the given network, because
     * checkConnection reads the active network again each time.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) = checkConnection()
        override fun onLost(network: Network) = checkConnection()
    }

    /**
     * Property initializers above run before this block, so an onResume replayed by addObserver
     * already finds the handler and the callback in place.
     */
    init {
        setCancelable(dialogProperties.cancelable)
        lifecycle.addObserver(this)
    }

    /**
     * setLayout and initView run from onCreate, which Dialog calls on the first show(). onShow and
     * onDismiss run right after this class shows or dismisses itself.
     */
    abstract fun setLayout()
    abstract fun initView()
    abstract fun onShow(isAirplaneModeOn: Boolean)
    abstract fun onDismiss()
    abstract fun onDestroy()

    override fun onCreate(savedInstanceState: Bundle?) {
        // This calls Dialog.onCreate; the observer's onCreate(owner) keeps its default.
        super<Dialog>.onCreate(savedInstanceState)
        setLayout()
        initView()
    }

    override fun onResume(owner: LifecycleOwner) {
        // Registering on each resume and unregistering on each pause keeps at most one
        // registration at a time.
        connectivityManager.registerDefaultNetworkCallback(networkCallback, handler)
        // With no default network the callback may never fire, so this posted check is what shows
        // the dialog when the host resumes while offline.
        handler.post(::checkConnection)
    }

    override fun onPause(owner: LifecycleOwner) {
        // After a pause no checks run, so the dialog keeps its current state until the next
        // resume.
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // dismiss() here is not followed by onDismiss(); only the subclass onDestroy hook runs.
        owner.lifecycle.removeObserver(this)
        dismiss()
        onDestroy()
    }

    private fun checkConnection() {
        val hasActiveConnection = NoInternetUtils.hasActiveConnection(context)
        // The callback hears every check, repeats included, before any show or dismiss.
        dialogProperties.connectionCallback?.hasActiveConnection(hasActiveConnection)
        // The isShowing guards make repeated results idempotent: two offline checks in a row show
        // the dialog and call onShow once, and two online checks dismiss it once.
        if (!hasActiveConnection && !isShowing) {
            show()
            onShow(NoInternetUtils.isAirplaneModeOn(context))
        } else if (hasActiveConnection && isShowing) {
            dismiss()
            onDismiss()
        }
    }
}
