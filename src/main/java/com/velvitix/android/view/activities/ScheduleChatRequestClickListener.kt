/*
 * Sends a chat request for the current scheduled call. The chat button is disabled at once, and
 * the request goes out only when the user is not the host and a match id exists.
 * SendChatRequestObserver then sets the button from the server reply, while early exits without a
 * request re-enable it.
 */
package com.velvitix.android.view.activities

import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.velvitix.android.R
import app.audio.request.AudioMatchRequest
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.showToast

internal class ScheduleChatRequestClickListener(val observer: ScheduleAudioVideoCallActivity.CallStateObserver) : View.OnClickListener {
        override fun onClick(view: View?) {
            // Disabled while the request is pending; paths that send nothing enable it again.
            observer.activity.setChatButtonState(false)
            val userId = ServiceLocator.sessionComponent.userData?.userDetails?.playerId
                ?: run { observer.activity.setChatButtonState(true); return }
            val callMatchData = ServiceLocator.sessionComponent.callData
                ?: run { observer.activity.setChatButtonState(true); return }
            // A host value of true or null both count as host here: only a toast is shown, and the
            // button stays disabled.
            if (callMatchData.host != false) {
                observer.activity.showToast("Request has been sent.", Toast.LENGTH_SHORT, Gravity.CENTER)
                return
            }

            if (callMatchData.matchId == null) {
                observer.activity.setChatButtonState(true)
                return
            }
            // The elvis fallback only satisfies the type; matchId was already checked for null
            // above.
            val audioMatchRequest = AudioMatchRequest(userId, callMatchData.matchId ?: "", false)
            val activity = observer.activity
            Toast.makeText(activity, activity.getString(R.string.requesting), Toast.LENGTH_SHORT).show()
            activity.callViewModel.sendAudioCallChat(audioMatchRequest).observe(activity, SendChatRequestObserver(userId, this))
        }
    }
