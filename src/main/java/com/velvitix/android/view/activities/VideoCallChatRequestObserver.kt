/*
 * Reports the result of a video-call chat request through the activity held by the click listener.
 * On success it logs an analytics event, keeps chat disabled and shows the server message. On
 * failure it shows only the message, and on an error it shows the error's message or a fallback
 * text.
 */
package com.velvitix.android.view.activities

import android.widget.Toast
import androidx.lifecycle.Observer
import app.audio.response.AudioMatchResponse as AudioCallChatReqResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.ServiceLocator

internal class VideoCallChatRequestObserver(gifterId: String, private val clickListener: VideoCallChatRequestClickListener):Observer<ApiResponse> {
    override fun onChanged(matchResponse: ApiResponse?) {
        matchResponse?.response?.let { res ->
            (res as AudioCallChatReqResponse).let { response ->
                if (response.success) {
                    ServiceLocator.appComponent.logEvent("stomp_video_sent_chat_request", null)
                    // Repeats the click listener's earlier disable, so chat remains off after a
                    // successful request.
                    clickListener.videoCallActivity.setChatEnabled(false)
                    Toast.makeText(clickListener.videoCallActivity, response.message, Toast.LENGTH_LONG).show()
                } else Toast.makeText(clickListener.videoCallActivity, response.message, Toast.LENGTH_LONG).show()
            }
        }
        // Checked apart from the response, so a result carrying both shows two toasts.
        matchResponse?.error?.let {
            Toast.makeText(clickListener.videoCallActivity, it.message ?: "Something went Wrong", Toast.LENGTH_LONG).show()
        }
    }
}
