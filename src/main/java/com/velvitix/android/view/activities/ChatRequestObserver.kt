/*
 * Receives the reply to a chat request started by ChatRequestClickListener and updates that
 * listener's activity. A successful response logs an analytics event and shows the server's
 * message. An error re-enables the chat control and shows the error text, or a fallback string
 * when the error has no message.
 */
package com.velvitix.android.view.activities

import android.widget.Toast
import androidx.lifecycle.Observer
import app.audio.response.AudioMatchResponse
import com.velvitix.android.R
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.ServiceLocator

internal class ChatRequestObserver(
    receiverId: String,
    private val clickListener: ChatRequestClickListener,
) : Observer<ApiResponse> {
    override fun onChanged(value: ApiResponse?) {
        val result = value?.response

        if (result != null) {
            // The cast assumes the result holds an AudioMatchResponse; any other type throws
            // ClassCastException here.
            val response = result as AudioMatchResponse
            if (response.success) {
                ServiceLocator.appComponent.logEvent("stomp_schedule_audio_sent_chat_request", null)
                // The button stays disabled after a successful request; this observer re-enables
                // it only when the request returns an error.
                clickListener.activity.setChatEnabled(false)
                Toast.makeText(clickListener.activity, response.message, Toast.LENGTH_LONG).show()
            }
        }

        // The error is checked independently of the response, so a value carrying both runs both
        // branches.
        val error = value?.error
        if (error != null) {
            clickListener.activity.setChatEnabled(true)
            Toast.makeText(
                clickListener.activity,
                error.message
                    ?: clickListener.activity.getString(R.string.oops_something_went_wrong),
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
