/*
 * Posts the device token with the application id as JSON to the configured host's device-token
 * path, waiting on the call inside the coroutine. The token is saved through the provider only
 * after a successful answer.
 */
package com.tallatix.android.fcm

import android.util.Log
import java.io.IOException
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// Saves the token once the server took it; on an error answer or an IOException it stays unsaved.
internal suspend fun storeTokenCoroutine(token: String, provider: FcmServiceProvider) {
    val configuration = provider.configuration
    // addPathSegment appends device-token after any path the host URL already has.
    val request = Request.Builder()
        .url(configuration.hostUrl.toHttpUrl().newBuilder().addPathSegment("device-token").build())
        .post(
            Json.encodeToString(DeviceTokenRequest(token, configuration.applicationId))
                .toRequestBody("application/json".toMediaType())
        )
        .build()
    try {
        // execute() blocks the calling thread; use closes the response. Only 2xx codes count as
        // success, and other codes are logged with the number at the end.
        provider.client.newCall(request).execute().use { response ->
            if (response.isSuccessful) provider.saveSharedToken(token)
            else Log.w("FcmServiceProvider", "Storing the device token failed: HTTP ${response.code}")
        }
    } catch (e: IOException) {
        // Only I/O failures are caught here, and the token stays unsaved.
        Log.w("FcmServiceProvider", "Storing the device token failed", e)
    }
}
