/*
 * Runs on the UI thread from SpeakerActionsLoader and reveals speaker actions in the loader's
 * bottom sheet. The report icon is made visible for every speaker. The kick-out, mute, follow and
 * chat-request buttons appear only when the fetched speaker is an admin, and the chat-request
 * button also needs the session's showChatTab flag. It only makes views visible and never hides
 * them.
 */
package com.velvitix.android.view.activities

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import app.network.room.JoinSpeaker
import app.res.id.ResourceIds
import com.velvitix.android.utils_new.ServiceLocator

class SpeakerActionsUpdater(
    private val speaker: JoinSpeaker,
    private val loader: SpeakerActionsLoader,
) : Runnable {

    override fun run() {
        val dialog = loader.dialog

        // Each lookup uses !!, so the sheet's layout must contain these views or run throws.
        val ivSpeakerActionReport: AppCompatImageView =
            dialog.findViewById<AppCompatImageView>(ResourceIds.iv_speakerAction_report)!!
        ivSpeakerActionReport.visibility = View.VISIBLE

        if (speaker.isAdmin) {
            val btSpeakerActionKickOut: AppCompatButton =
                dialog.findViewById<AppCompatButton>(ResourceIds.bt_speakerAction_kickOut)!!
            btSpeakerActionKickOut.visibility = View.VISIBLE

            val btSpeakerActionMute: AppCompatImageButton =
                dialog.findViewById<AppCompatImageButton>(ResourceIds.bt_speakerAction_mute)!!
            btSpeakerActionMute.visibility = View.VISIBLE

            val ivSpeakerActionReportAgain: AppCompatImageView =
                dialog.findViewById<AppCompatImageView>(ResourceIds.iv_speakerAction_report)!!
            ivSpeakerActionReportAgain.visibility = View.VISIBLE

            val btSpeakerActionFollow : AppCompatButton =
                dialog.findViewById<AppCompatButton>(ResourceIds.bt_speakerAction_follow_in)!!
            btSpeakerActionFollow.visibility = View.VISIBLE

            // showChatTab is nullable, and a missing version check counts as false, so the chat
            // button then stays as the layout left it.
            if (ServiceLocator.sessionComponent.checkAppVersion?.showChatTab == true) {
                val btSpeakerActionSendChatRequest: AppCompatButton =
                    dialog.findViewById<AppCompatButton>(ResourceIds.bt_speakerAction_send_chat_request)!!
                btSpeakerActionSendChatRequest.visibility = View.VISIBLE
            }
        }
    }
}
