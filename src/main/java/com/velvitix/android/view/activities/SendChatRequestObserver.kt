/*
 * Handles the LiveData reply to a chat request sent by ScheduleChatRequestClickListener, reaching
 * the activity through that listener's observer. The response payload and the error are checked
 * separately, so an emission carrying both runs both branches. The error branch always re-enables
 * the chat button and shows the error message or a fallback text.
 */
package com.velvitix.android.view.activities

import android.widget.Toast
import androidx.lifecycle.Observer
import app.audio.response.AudioMatchResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.ServiceLocator

internal class SendChatRequestObserver(tag: String, private val sendChatRequestClickListener: ScheduleChatRequestClickListener) : Observer<ApiResponse?> {
    override fun onChanged(apiResponse: ApiResponse?) {
        apiResponse?.response?.let {
            // The cast assumes the payload is an AudioMatchResponse; any other type throws
            // ClassCastException.
            val audioCallChatReqResponse = it as AudioMatchResponse
            // Only success tracks the event and disables chat; failure enables it again and shows
            // the server message.
            if (audioCallChatReqResponse.success) {
                ServiceLocator.appComponent
                    .logEvent("stomp_schedule_audio_sent_chat_request", null)
                sendChatRequestClickListener.observer.activity.setChatButtonState(false)
                Toast.makeText(sendChatRequestClickListener.observer.activity, audioCallChatReqResponse.message, Toast.LENGTH_LONG).show()
            } else {
                sendChatRequestClickListener.observer.activity.setChatButtonState(true)
                Toast.makeText(sendChatRequestClickListener.observer.activity, audioCallChatReqResponse.message, Toast.LENGTH_LONG).show()
            }
        }

        // If both are present, this branch runs last, so the button ends up enabled even after a
        // success.
        apiResponse?.error?.let {
            sendChatRequestClickListener.observer.activity.setChatButtonState(true)
            Toast.makeText(sendChatRequestClickListener.observer.activity, it.message ?: "Something went Wrong", Toast.LENGTH_LONG).show()
        }
    }
}
