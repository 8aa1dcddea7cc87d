/*
 * Handles a tap that asks for a chat during a scheduled audio call. It turns the chat control off,
 * builds an AudioMatchRequest from the session's player id and audio match id, and hands the view
 * model's reply to a ChatRequestObserver, which decides whether the control comes back on.
 */
package com.velvitix.android.view.activities

import android.view.View
import android.widget.Toast
import app.audio.request.AudioMatchRequest
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.showToast

internal class ChatRequestClickListener(val activity: ScheduleAudioCallActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The control is disabled before the checks, so if the player id or match data is missing,
        // the method returns with it still off.
        activity.setChatEnabled(false)

        val senderId = ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: return
        val data = ServiceLocator.sessionComponent.audioMatchData ?: return

        // Only an explicit false counts as a guest; any other value takes the else branch and just
        // shows a toast.
        if (data.isHost == false) {
            if (data.audio_match_id != null) {
                val request = AudioMatchRequest(senderId, data.audio_match_id, false)

                Toast.makeText(activity, activity.getString(R.string.requesting), Toast.LENGTH_SHORT).show()

                activity.viewModel
                    .sendAudioCallChat(request)
                    .observe(activity, ChatRequestObserver(senderId, this))
            }
        } else {
            activity.showToast("Request has been sent.", Toast.LENGTH_SHORT)
        }
    }
}
