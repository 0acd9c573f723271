package com.tallatix.android.fcm

import okhttp3.Interceptor

class FcmConfiguration(
    /**
     * The applicationId of your app
     */
    val applicationId: String,

    /**
     * Your server address.
     */
    val hostUrl: String,

    /**
     * Is running on debug mode
     */
    val isDebuggable: Boolean,

    /**
     * (Optional) If you need to do some transformations to your call, you can add
     * your own OkHttp interceptor
     */
    val clientInterceptor: Interceptor?
) {
    /**
     * Used only by Builder.build(); copies every builder field as it is, with no checks.
     */
    private constructor(builder: Builder) : this(
        builder.applicationId,
        builder.hostUrl,
        builder.isDebuggable,
        builder.clientInterceptor
    )

    class Builder {
        // Unset fields keep these defaults, so empty strings and false reach FcmConfiguration
        // unless assigned.
        var applicationId: String = ""
        var hostUrl: String = ""
        var isDebuggable: Boolean = false
        var clientInterceptor: Interceptor? = null

        fun build(): FcmConfiguration {
            return FcmConfiguration(this)
        }
    }
}
