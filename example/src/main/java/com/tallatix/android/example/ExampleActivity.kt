/*
 * Runs the library end to end. The activity is its own lifecycle owner and forwards resume, pause
 * and destroy to its registry, which drives the no-internet dialog. onCreate sets up token
 * registration against a host taken from the launch intent and shows each token it hears.
 */
package com.tallatix.android.example

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.tallatix.android.common.nointernet.ui.NoInternetDialog
import com.tallatix.android.fcm.FcmConfiguration
import com.tallatix.android.fcm.FcmServiceProvider

class ExampleActivity : Activity(), LifecycleOwner {
    /**
     * Only the three events sent below ever reach this registry, so observers never see ON_CREATE
     * or ON_START.
     */
    override val lifecycle = LifecycleRegistry(this)
    lateinit var tokenView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tokenView = TextView(this).also(::setContentView)
        val configuration = FcmConfiguration.Builder().apply {
            applicationId = packageName
            // Launching without a hostUrl extra throws here.
            hostUrl = intent.getStringExtra("hostUrl")!!
            isDebuggable = true
        }.build()
        FcmServiceProvider.initialize(applicationContext, configuration).monitorToken { tokenView.text = it }
        NoInternetDialog.Builder(this, lifecycle).build()
    }

    override fun onResume() {
        super.onResume()
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        // Pause and destroy go out before super, and resume after it, so observers run while the
        // activity is resumed.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onDestroy() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }
}
