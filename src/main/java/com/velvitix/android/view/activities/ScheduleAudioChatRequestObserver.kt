/*
 * Turns an audio chat request result into UI feedback: success logs an analytics event, disables
 * the chat button on the listener's activity and shows the server message, while an error shows
 * its own message.
 */
package com.velvitix.android.view.activities

import android.widget.Toast
import androidx.lifecycle.Observer
import com.velvitix.android.R
import app.audio.response.AudioMatchResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.ServiceLocator

internal class ScheduleAudioChatRequestObserver(playerId: String, private val listener: ScheduleAudioRequestClickListener) : Observer<ApiResponse> {
    
    override fun onChanged(apiResponse: ApiResponse?) {
        
        apiResponse?.let {
            it.response?.let {
                it as AudioMatchResponse
                
                // A response with success false shows nothing here.
                if (it.success) {
                    ServiceLocator.appComponent.logEvent("stomp_schedule_audio_sent_chat_request", null)
                    
                    listener.activity.setChatButtonState(false)
                    
                    Toast.makeText(listener.activity, it.message, Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
        
        // Checked separately from the response, so an ApiResponse holding both a response and an
        // error would show two toasts; a null error message falls back to a string resource.
        apiResponse?.let {
            it.error?.let {
                Toast.makeText(
                    listener.activity,
                    it.message
                        ?: listener.activity.getString(R.string.oops_something_went_wrong),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        
    }
}
