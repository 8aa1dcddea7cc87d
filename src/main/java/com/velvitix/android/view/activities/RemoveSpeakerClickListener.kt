package com.velvitix.android.view.activities

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class RemoveSpeakerClickListener (
    private val dialog: BottomSheetDialog,
    private val view: View,
    private val activity: NewRoomActivity,
    isEnabled: Boolean,
    isVisible: Boolean,
    private val argument: String
) : View.OnClickListener {
    /**
     * Asks the view model to remove argument from the room, then closes the sheet.
     */
    override fun onClick(v: View) {
        NewRoomActivity.stompViewModel(activity).removeSpeakerFromRoom(argument)
        dialog.dismiss()
    }
}
