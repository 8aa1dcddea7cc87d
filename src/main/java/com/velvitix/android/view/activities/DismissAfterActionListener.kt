/*
 * On click, asks the activity to show the earn-more-coins dialog, then dismisses this dialog.
 */
package com.velvitix.android.view.activities

import android.app.Dialog
import android.view.View
import com.velvitix.android.utils_new.showEarnMoreCoinsDialog

internal class DismissAfterActionListener(
    private val dialog: Dialog,
    private val activity: NewRoomActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // This is an extension function imported from utils_new, called before the dismiss.
        activity.showEarnMoreCoinsDialog()
        dialog.dismiss()
    }
}
