/*
 * Clicking this button asks the activity to show the gift-coins sheet for the stored user id. It
 * then dismisses the current bottom sheet.
 */
package com.velvitix.android.view.activities

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class RoomThirdActionClickListener(
    private val dialog: BottomSheetDialog,
    private val view: View,
    private val activity: RoomActivity,
    private val isAdmin: Boolean,
    private val isHand: Boolean,
    private val userId: String
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        activity.showGiftCoinsSheet(userId)
        dialog.dismiss()
    }
}
