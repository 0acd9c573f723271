/*
 * Shows a no-internet dialog whose title, message and two button labels come from a
 * DialogProperties object, with buttons that hand off to NoInternetUtils to turn on Wi-Fi or
 * mobile data. Callers get an instance only through Builder, which fills the properties with
 * defaults from the activity's string resources and lets them be edited before build. The base
 * dialog receives the activity, lifecycle, the same properties object and the Dialog_NoInternet
 * style. setLayout inflates the view binding, then initView copies the texts into it and attaches
 * the click listeners, so setLayout has to run first.
 */
package com.tallatix.android.common.nointernet.ui

import android.app.Activity
import androidx.lifecycle.Lifecycle
import com.tallatix.android.common.R
import com.tallatix.android.common.databinding.DialogNoInternetBinding
import com.tallatix.android.common.nointernet.ui.base.BaseNoInternetDialog
import com.tallatix.android.common.nointernet.utils.NoInternetUtils

class NoInternetDialog private constructor(
    activity: Activity,
    lifecycle: Lifecycle,
    private val dialogProperties: DialogProperties
) : BaseNoInternetDialog(activity, lifecycle, dialogProperties, R.style.Dialog_NoInternet) {

    /**
     * Set only in setLayout; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: DialogNoInternetBinding

    override fun setLayout() {
        binding = DialogNoInternetBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    /**
     * The texts are copied into the views here, so later edits to the properties do not change
     * what is already shown.
     */
    override fun initView() {
        binding.tvTitle.text = dialogProperties.noInternetConnectionTitle
        binding.tvMessage.text = dialogProperties.noInternetConnectionMessage
        binding.btnWifiOn.text = dialogProperties.wifiOnButtonText
        binding.btnMobileDataOn.text = dialogProperties.mobileDataOnButtonText
        initListeners()
    }

    private fun initListeners() {
        binding.btnWifiOn.setOnClickListener {
            NoInternetUtils.turnOnWifi(context)
        }
        binding.btnMobileDataOn.setOnClickListener {
            NoInternetUtils.turnOnMobileData(context)
        }
    }

    override fun onShow(isAirplaneModeOn: Boolean) {}

    override fun onDismiss() {}

    override fun onDestroy() {}

    class Builder(private val activity: Activity, private val lifecycle: Lifecycle) {
        /**
         * Use this dialog properties object to configure new NoInternetDialog
         */
        val dialogProperties: DialogProperties = DialogProperties()

        init {
            dialogProperties.cancelable = false
            dialogProperties.connectionCallback = null
            dialogProperties.noInternetConnectionTitle =
                activity.getString(R.string.fox_common_no_internet_connection_default_title)
            dialogProperties.noInternetConnectionMessage =
                activity.getString(R.string.fox_common_no_internet_connection_default_message)
            dialogProperties.wifiOnButtonText =
                activity.getString(R.string.fox_common_turn_on_wifi_cta)
            dialogProperties.mobileDataOnButtonText =
                activity.getString(R.string.fox_common_turn_on_mobile_data_cta)
        }

        /**
         * Create no internet connection dialog with given properties
         */
        fun build(): NoInternetDialog {
            // Passes this same properties object, not a copy, so edits made through it before the
            // texts are applied still take effect.
            return NoInternetDialog(activity, lifecycle, dialogProperties)
        }

    }
}
