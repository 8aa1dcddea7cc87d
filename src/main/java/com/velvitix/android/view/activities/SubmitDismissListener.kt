/*
 * On click, sends a coin gift of the fixed price to the user, then dismisses the dialog.
 */
package com.velvitix.android.view.activities

import android.app.Dialog
import android.view.View

internal class SubmitDismissListener(
    private val dialog: Dialog,
    private val activity: NewRoomActivity,
    private val selectedPrice: Int,
    private val userId: String?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The price is an Int copied at construction, so later selections don't change it. A null
        // userId becomes an empty string.
        activity.sendCoinGift(userId ?: "", selectedPrice)
        dialog.dismiss()
    }

}
