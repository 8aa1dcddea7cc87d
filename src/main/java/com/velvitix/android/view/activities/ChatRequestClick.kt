/*
 * Sends a chat request for the current call when its view is clicked, and disables the chat
 * control while the request runs. It reads the player id, call data and match id from the session.
 * If any of them is missing, it returns early with the control enabled again. Only a non-host
 * request reaches the view model, and its result is observed on the activity's lifecycle and shown
 * as a toast.
 */
package com.velvitix.android.view.activities

import android.view.View
import android.widget.Toast
import app.audio.request.AudioMatchRequest
import app.audio.response.AudioMatchResponse
import com.velvitix.android.R
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.showToast

internal class ChatRequestClick(val activity: AudioVideoCallActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        // Cleared while the request is pending; paths that send nothing or fail enable it again.
        activity.setChatEnabled(false); val profile =
        ServiceLocator.sessionComponent.userData?.userDetails?.playerId
            ?: run { activity.setChatEnabled(true); return }
        val request = ServiceLocator.sessionComponent.callData
            ?: run { activity.setChatEnabled(true); return }
        // Observer for the request result: a successful response keeps the control disabled, while
        // a failed response or an error enables it again.
        class ChatRequestCallback(val click: ChatRequestClick) :
            androidx.lifecycle.Observer<ApiResponse>
        {
            override fun onChanged(apiResponse: ApiResponse?) {
                apiResponse?.response?.let { it as AudioMatchResponse }?.let {
                    if (it.success)
                    {
                        ServiceLocator.appComponent.logEvent("stomp_audio_sent_chat_request", null)
                        activity.setChatEnabled(false)
                        Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show()
                    }
                    else  {
                        activity.setChatEnabled(true)
                        Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show()
                    }
                }
                apiResponse?.error?.let {
                    activity.setChatEnabled(true)
                    // Falls back to a fixed text when the error has no message.
                    Toast.makeText(
                        activity,
                        it.message ?: "Something went Wrong",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
        // A host value of true or null sends no request; only a toast shows, and the control stays
        // disabled.
        if (request.host != false) {
            activity.showToast("Request has been sent.")
            return
        }
        val matchId = request.matchId ?: run { activity.setChatEnabled(true); return }
        val matchRequest =
            AudioMatchRequest(userId = profile, audioMatchId = matchId, video = false)
        Toast.makeText(activity, activity.getString(R.string.requesting), Toast.LENGTH_SHORT).show()
        activity.audioCallViewModel
            .sendAudioCallChat(matchRequest).observe(activity, ChatRequestCallback(this))

    }
}
