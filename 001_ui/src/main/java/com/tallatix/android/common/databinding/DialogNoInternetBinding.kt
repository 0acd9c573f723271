/*
 * Inflates the no-internet dialog layout and looks up its title, message and two button views
 * once, so callers reach them as typed fields.
 */
package com.tallatix.android.common.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.tallatix.android.common.R

// What view binding generates for dialog_no_internet.
class DialogNoInternetBinding(val root: View) {
    /**
     * requireViewById throws at construction if the layout lacks any of these four ids.
     */
    val tvTitle: TextView = root.requireViewById(R.id.tv_title)
    val tvMessage: TextView = root.requireViewById(R.id.tv_message)
    val btnWifiOn: Button = root.requireViewById(R.id.btn_wifi_on)
    val btnMobileDataOn: Button = root.requireViewById(R.id.btn_mobile_data_on)

    companion object {
        // The null parent means the root gets no layout params from a container.
        fun inflate(inflater: LayoutInflater) =
            DialogNoInternetBinding(inflater.inflate(R.layout.dialog_no_internet, null))
    }
}
