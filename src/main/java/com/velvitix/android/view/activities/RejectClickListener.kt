package com.velvitix.android.view.activities

import android.app.Dialog
import android.view.View

/**
 * Click listener that reports a rejected request and dismisses the dialog
 */
internal class RejectClickListener(
        tag: String,
        private val callback: (String) -> Unit,
        private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Reports rejection through the callback first, then closes the dialog.
        callback(ScheduleAudioVideoCallActivity.CallRequestType.REQUEST_REJECTED.type)
        dialog.dismiss()
    }
}
