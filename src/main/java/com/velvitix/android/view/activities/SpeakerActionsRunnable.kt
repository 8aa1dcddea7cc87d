/*
 * Sets which speaker-action controls appear in the bottom sheet, and runs on the UI thread because
 * it changes views. The report icon is always shown, and the moderation and follow controls appear
 * only when the fetched speaker record is an admin.
 */
package com.velvitix.android.view.activities

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import app.res.id.ResourceIds
import app.network.room.JoinSpeaker
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvitix.android.utils_new.ServiceLocator

class SpeakerActionsRunnable(
    private val speaker: JoinSpeaker, private val dialog: BottomSheetDialog
) : Runnable {
    /**
     * Each lookup uses !!, so any of these ids missing from the sheet's layout throws.
     */
    override fun run() {
        dialog.findViewById<AppCompatImageView>(ResourceIds.iv_speakerAction_report)!!.apply {
            visibility = View.VISIBLE
        }
        if (speaker.isAdmin) {
            dialog.findViewById<AppCompatButton>(ResourceIds.bt_speakerAction_kickOut)!!.apply {
                visibility = View.VISIBLE
            }
            dialog.findViewById<AppCompatImageButton>(ResourceIds.bt_speakerAction_mute)!!.visibility = View.VISIBLE
            dialog.findViewById<AppCompatImageView>(ResourceIds.iv_speakerAction_report)!!.visibility = View.VISIBLE
            dialog.findViewById<AppCompatButton>(ResourceIds.bt_speakerAction_follow_in)!!.visibility = View.VISIBLE
            // A null version check counts as false, so the chat request button keeps its current
            // visibility.
            if (ServiceLocator.sessionComponent.checkAppVersion?.showChatTab == true) {
                dialog.findViewById<AppCompatButton>(ResourceIds.bt_speakerAction_send_chat_request)!!.visibility =
                    View.VISIBLE
            }

        }


    }

}
