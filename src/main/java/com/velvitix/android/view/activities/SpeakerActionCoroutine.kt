/*
 * Works out which speaker-action controls to reveal in the bottom sheet for the signed-in user. It
 * fetches that user's speaker record and the co-speaker list from the room view model, then makes
 * the action layout visible on the UI thread. The kick-out button is added only for an admin with
 * co-speakers, and the chat-request button only when the session's showChatTab flag is true. If
 * the signed-in user has no speaker record, it returns without touching the dialog.
 */
package com.velvitix.android.view.activities

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator

internal suspend fun speakerAction(
    dialog: BottomSheetDialog,
    view: View,
    activity: RoomActivity,
    isAdmin: Boolean,
    isHand: Boolean,
    speakerUserId: String
) {
    val roomModel = RoomActivity.getRoomViewModelFor(activity)
    val currentUserId = ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: ""
    // With no matching speaker record the function returns early, so the sheet keeps whatever
    // visibility its layout set.
    val user = roomModel.fetchSpeaker(currentUserId) ?: return
    val coSpeakers = roomModel.fetchCoSpeakers()
    // The kick-out button is only offered to an admin when there are co-speakers
    if (coSpeakers.isEmpty() || !user.isAdmin) {
        // View changes are posted with runOnUiThread because this suspend function may be resumed
        // on a thread other than the main one.
        activity.runOnUiThread {
            // The !! throws if the dialog's content has no view with this id.
            dialog.findViewById<LinearLayout>(R.id.layout_speakerAction)!!.visibility =
                View.VISIBLE
            val sessionData = ServiceLocator.sessionComponent.checkAppVersion
            // A null session or a false flag leaves the chat button as the layout declares it,
            // because this code only ever sets it to VISIBLE.
            if (sessionData?.showChatTab == true) {
                dialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_send_chat_request)!!.visibility =
                    View.VISIBLE
            }
        }
    } else {
        activity.runOnUiThread {
            dialog.findViewById<LinearLayout>(R.id.layout_speakerAction)!!.visibility =
                View.VISIBLE
            dialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_kickOut)!!.visibility =
                View.VISIBLE
            val sessionData = ServiceLocator.sessionComponent.checkAppVersion
            if (sessionData?.showChatTab == true) {
                dialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_send_chat_request)!!.visibility =
                    View.VISIBLE
            }
        }
    }
}
