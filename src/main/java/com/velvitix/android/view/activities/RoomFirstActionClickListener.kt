/*
 * Clicking this speaker-action button asks the room's view model to remove the stored user as a
 * speaker. It then dismisses the bottom sheet that holds the button.
 */
package com.velvitix.android.view.activities

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class RoomFirstActionClickListener(
    private val dialog: BottomSheetDialog,
    private val view: View,
    private val activity: RoomActivity,
    private val isAdmin: Boolean,
    private val isHand: Boolean,
    private val userId: String
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // The view model is looked up from the activity on each click rather than kept as a field.
        RoomActivity.getRoomViewModelFor(activity).sendRemoveSpeaker(userId)
        dialog.dismiss()
    }
}
