/*
 * Keeps a single provider that fetches the Firebase messaging token, stores it in private shared
 * preferences and tells registered listeners when it changes. Construction starts a token fetch,
 * and a new or differing token goes to storeToken. storeToken launches storeTokenCoroutine on an
 * IO scope with this provider. saveSharedToken writes the preference and passes the value to each
 * monitorToken callback on the main thread. refreshToken deletes the Firebase token, clears the
 * stored one, then fetches and stores a fresh one; initialize must run once before getInstance.
 */
package com.tallatix.android.fcm

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.edit
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class FcmServiceProvider(
    private val applicationContext: Context,
    internal val configuration: FcmConfiguration
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later storeToken calls
     * can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds the last storeToken launch so that only one runs at a time.
     */
    private var job: Job? = null
    internal val client by lazy {
        createOkHttpClient()
    }

    private val sharedPref =
        applicationContext.getSharedPreferences(SHARED_FOX_FCM, Context.MODE_PRIVATE)
    /**
     * Listeners added by monitorToken, each called on the main thread by saveSharedToken.
     */
    private val onNewTokenCallback = mutableListOf<(String) -> Unit>()

    companion object {
        @Volatile
        private var INSTANCE: FcmServiceProvider? = null
        private const val TAG = "FcmServiceProvider"
        private const val TIME_OUT: Long = 30000
        private const val SHARED_FOX_FCM = "shared_fox_fcm"
        private const val FCM_DEVICE_TOKEN = "fcm_device_token"

        fun initialize(
            applicationContext: Context,
            configuration: FcmConfiguration
        ): FcmServiceProvider {
            // A second call throws AssertionError instead of replacing the existing instance.
            return if (INSTANCE != null) {
                throw AssertionError("You already initialized me")
            } else {
                FcmServiceProvider(applicationContext, configuration).also {
                    INSTANCE = it
                }
            }
        }

        fun getInstance(): FcmServiceProvider =
            INSTANCE ?: synchronized(this) {
                INSTANCE
                    ?: throw AssertionError("You have to call initialize first")
            }
    }

    init {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }

            // Compare the fetched token with the stored one.
            val storedToken = sharedPref.getString(FCM_DEVICE_TOKEN, "")
            val currentToken = task.result
            Log.d(TAG, "FCM registration token: $currentToken")

            // For example, a stored "" or "a1" with a fetched "b2" goes to storeToken, while
            // matching values only log.
            if (storedToken.isNullOrEmpty() || storedToken != currentToken) {
                storeToken(currentToken!!)
            } else {
                Log.d(TAG, "FCM device token is up to date")
            }
        }
    }

    /**
     * Force to refresh the FCM token
     */
    fun refreshToken() {
        FirebaseMessaging.getInstance().deleteToken()
            .addOnCompleteListener {
                if (!it.isSuccessful) {
                    Log.w(TAG, "Delete token failed", it.exception)
                    return@addOnCompleteListener
                }
                Log.d(TAG, "Delete token successfully")
                // Because the stored token is cleared first, listeners see "" before the new token
                // arrives.
                saveSharedToken("")
                // refresh token
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                        return@addOnCompleteListener
                    }

                    val currentToken = task.result
                    Log.d(TAG, "FCM registration token: $currentToken")

                    // Stored without comparing, since the preference was just cleared.
                    storeToken(currentToken!!)
                }
            }
    }

    /**
     * Get the current FCM token. You can use it to identify this device
     * in your implementations.
     */
    fun getCurrentToken(): String? {
        // Returns "" rather than null when nothing has been stored yet.
        return sharedPref.getString(FCM_DEVICE_TOKEN, "")
    }

    /**
     * Calls [onNewToken] with the current token right away and again
     * whenever the fcm device token changes
     */
    fun monitorToken(onNewToken: (String?) -> Unit) {
        // The listener gets the current value right away, then later values from saveSharedToken.
        onNewToken(getCurrentToken())
        onNewTokenCallback.add(onNewToken)
    }

    @Synchronized private fun storeToken(token: String) {
        // A token passed while an earlier job is still running is not launched and is dropped.
        if (job == null || job!!.isCompleted) {
            job = scope.launch {
                storeTokenCoroutine(token, this@FcmServiceProvider)
            }
        }
    }

    private fun createOkHttpClient() =
        OkHttpClient.Builder()
            .addInterceptor(
                HttpLoggingInterceptor { message ->
                    Log.w(TAG, message)
                }.apply {
                    // BODY logs full requests and responses only when debuggable; otherwise
                    // logging is off.
                    level =
                        if (configuration.isDebuggable) HttpLoggingInterceptor.Level.BODY
                        else HttpLoggingInterceptor.Level.NONE
                }
            )
            .apply {
                // Added after the logging interceptor, so changes it makes to requests do not
                // appear in the logged output.
                configuration.clientInterceptor?.let {
                    addInterceptor(it)
                }
            }
            .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
            .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
            .build()

    internal fun saveSharedToken(token: String) {
        // The androidx edit extension applies by default, so the write is asynchronous.
        sharedPref.edit {
            putString(FCM_DEVICE_TOKEN, token)
        }
        // Callbacks are posted to the main looper, so listeners run on the UI thread whichever
        // thread stored the token.
        Handler(Looper.getMainLooper()).post {
            onNewTokenCallback.forEach { it(token) }
        }
    }
}
