package com.velvitix.android.view.activities

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class RemoveUserFromSpeakerClickListener(
    private val dialog: BottomSheetDialog,
    private val view: View,
    private val activity: NewRoomActivity,
    isAdmin: Boolean,
    isSpeaker: Boolean,
    private val userId: String
) : View.OnClickListener {

    /**
     * Asks the view model to remove userId from the speakers, then closes the sheet.
     */
    override fun onClick(v: View) {
        NewRoomActivity.stompViewModel(activity).removeUserFromSpeaker(userId)
        dialog.dismiss()
    }
}
