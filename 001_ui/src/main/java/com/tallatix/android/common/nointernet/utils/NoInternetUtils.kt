/*
 * Stateless helpers that read connectivity and the airplane-mode setting through the given context
 * and open system settings screens.
 */
package com.tallatix.android.common.nointernet.utils

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings

// Apps can't switch Wi-Fi or mobile data on, so the turnOn functions open their settings.
object NoInternetUtils {

    /**
     * True only when there is an active network and its capabilities include internet; a null
     * active network or null capabilities gives false.
     */
    fun hasActiveConnection(context: Context): Boolean {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!
        return connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    /**
     * A missing setting reads as 0, meaning off; any nonzero value counts as on.
     */
    fun isAirplaneModeOn(context: Context) =
        Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0

    fun turnOnWifi(context: Context) = context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))

    fun turnOnMobileData(context: Context) =
        context.startActivity(Intent(Settings.ACTION_DATA_ROAMING_SETTINGS))
}
