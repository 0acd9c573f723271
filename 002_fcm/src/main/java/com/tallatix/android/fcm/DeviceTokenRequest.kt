/*
 * Serializable request body pairing a device token with an app ID.
 */
package com.tallatix.android.fcm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenRequest(
    @SerialName("deviceToken")
    val deviceToken: String,
    @SerialName("appID")
    val appID: String
)
