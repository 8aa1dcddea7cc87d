/*
 * Bottom-sheet click handler: it calls showGiftRoomCoinsSheet on the activity with the stored
 * userId, then dismisses this dialog, so the current sheet closes once the gift sheet is
 * requested.
 */
package com.velvitix.android.view.activities

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class SpeakerActionClickListener(
    private val dialog: BottomSheetDialog,
    private val view: View,
    private val activity: NewRoomActivity,
    isAdmin: Boolean,
    isSpeaker: Boolean,
    private val userId: String
) : View.OnClickListener {
        /**
         * Hands userId to the activity's speaker-action handler, then closes the sheet.
         */
        override fun onClick(v: View) {
        activity.showGiftRoomCoinsSheet(userId)
            dialog.dismiss()
        }
    }
