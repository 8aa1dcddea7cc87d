package com.velvitix.android.Utils

import android.app.Dialog
import android.content.Context
import android.text.format.DateUtils
import android.widget.Button
import android.widget.TextView
import com.velvitix.android.R

/**
 * The "go premium" prompt shown when the server refuses a reply or a post for a while: the text,
 * the time left until it is allowed again (timeLeft, in milliseconds) and a buy button, which
 * closes the dialog and runs onBuy.
 */
fun Context.showPremiumDialog(text: String, timeLeft: Long?, onBuy: () -> Unit) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dialog_premium)
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    dialog.findViewById<TextView>(R.id.textView_premiumDialog_text).text = text
    dialog.findViewById<TextView>(R.id.textView_premiumDialog_timeLeft).text =
        getString(R.string.premium_time_left, DateUtils.formatElapsedTime((timeLeft ?: 0L) / 1000))
    dialog.findViewById<Button>(R.id.button_premiumDialog_buy).setOnClickListener {
        dialog.dismiss()
        onBuy()
    }
    dialog.findViewById<Button>(R.id.button_premiumDialog_close).setOnClickListener { dialog.dismiss() }
    dialog.show()
}
