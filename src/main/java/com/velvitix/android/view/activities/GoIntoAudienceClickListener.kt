/*
 * Click handler for a bottom-sheet button: it sends a go-into-audience request through the view
 * model that NewRoomActivity.stompViewModel returns for the activity, then dismisses the sheet.
 */
package com.velvitix.android.view.activities

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class GoIntoAudienceClickListener (
    private val dialog: BottomSheetDialog,
    private val view: View,
    private val activity: NewRoomActivity,
    isAdmin: Boolean,
    isSpeaker: Boolean,
    userId: String
) : View.OnClickListener {

        override fun onClick(v: View) {

        NewRoomActivity.stompViewModel(activity).sendGoIntoAudienceRequest()
            dialog.dismiss()
        }
    }
