/*
 * Holds the mutable settings one no-internet dialog reads: cancel behaviour, a connection callback
 * and the four texts shown.
 */
package com.tallatix.android.common.nointernet.ui

import com.tallatix.android.common.nointernet.callbacks.ConnectionCallback

class DialogProperties(
    var cancelable: Boolean = false,
    var connectionCallback: ConnectionCallback? = null,
    var noInternetConnectionTitle: String = "",
    var noInternetConnectionMessage: String = "",
    var wifiOnButtonText: String = "",
    var mobileDataOnButtonText: String = ""
)
