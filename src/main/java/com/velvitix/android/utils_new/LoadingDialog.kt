/*
 * Shows and hides a transparent, untitled loading dialog using full_screen_dialog_layout, created
 * lazily from the given context. showDialog casts the context to Activity, so any other context
 * ends in a swallowed exception and no dialog. Both methods swallow every exception rather than
 * crash.
 */
package com.velvitix.android.utils_new

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AndroidRuntimeException
import android.view.Window
import com.velvitix.android.R

class LoadingDialog(val context: Context) {

    val dialog: Dialog by lazy { Dialog(context) }

    fun dismissDialog() {
        try {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    fun showDialog(cancelable: Boolean) {
        try {
            dialog.window?.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
            )
            try {
                // Requesting a window feature after content is set throws, so this is caught on a
                // second showDialog call.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            } catch (e: AndroidRuntimeException) {
            }
            dialog.setCancelable(cancelable)
            dialog.setContentView(R.layout.full_screen_dialog_layout)
            if (!(context as Activity).isFinishing) {
                dialog.show()
            }
        } catch (e: Exception) {
        }
    }
}
