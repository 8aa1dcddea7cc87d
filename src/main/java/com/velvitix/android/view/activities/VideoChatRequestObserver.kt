/*
 * Turns a video chat request result into toasts: success logs an analytics event, disables chat on
 * the listener's activity and shows the server message, a rejected request shows the message
 * without disabling chat, and an error shows its message.
 */
package com.velvitix.android.view.activities

import android.widget.Toast
import androidx.lifecycle.Observer
import app.audio.response.AudioMatchResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.ServiceLocator

internal class VideoChatRequestObserver(playerId: String, private val listener: VideoRequestClickListener) : Observer<ApiResponse> {
    
    override fun onChanged(apiResponse: ApiResponse?) {
        
        apiResponse?.let {
            it.response?.let {
                it as AudioMatchResponse
                
                if (it.success) {
                    ServiceLocator.appComponent.logEvent("stomp_video_sent_chat_request", null)
                    
                    listener.activity.setChatEnabled(false)
                    
                    Toast.makeText(listener.activity, it.message, Toast.LENGTH_LONG)
                        .show()
                } else {
                    Toast.makeText(listener.activity, it.message, Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
        
        // Runs independently of the response branch, so both toasts can appear; a null error
        // message falls back to a fixed English text.
        apiResponse?.let {
            it.error?.let {
                Toast.makeText(listener.activity, it.message ?: "Something went Wrong", Toast.LENGTH_LONG)
                    .show()
            }
        }
        
    }
}
