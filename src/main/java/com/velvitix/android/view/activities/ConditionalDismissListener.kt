/*
 * Click handler whose action is fixed at construction: it either makes the activity leave the room
 * or dismisses the dialog.
 */
package com.velvitix.android.view.activities

import android.app.Dialog
import android.view.View

internal class ConditionalDismissListener(
    private val dialog: Dialog,
    private val activity: NewRoomActivity,
    private val isDeactivateClick: Boolean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // When this flag is true the dialog is not dismissed here.
        if (isDeactivateClick) {
            activity.leaveRoom()
        } else {
            dialog.dismiss()
        }
    }
}
