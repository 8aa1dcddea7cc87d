/*
 * Click listener that reports the REQUEST_REJECTED type string to the callback before dismissing
 * the dialog.
 */
package com.velvitix.android.view.activities

import android.app.Dialog
import android.view.View

private class RejectClick(val callback : (String) -> Unit, val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        callback(AudioVideoCallActivity.RequestType.REQUEST_REJECTED.type)
        dialog.dismiss()
    }
}
