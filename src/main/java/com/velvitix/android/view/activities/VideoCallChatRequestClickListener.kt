/*
 * Handles a tap on the video-call chat-request control. It disables chat on the activity, then
 * needs both a player id and audio match data from the session. A non-host with a match id gets a
 * request sent, and the resulting LiveData goes to VideoCallChatRequestObserver. The host branch
 * only shows a sent toast.
 */
package com.velvitix.android.view.activities

import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.velvitix.android.R
import app.audio.request.AudioMatchRequest
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.showToast

internal class VideoCallChatRequestClickListener(videoCallActivity: VideoCallActivity):View.OnClickListener {
    /**
     * Exposed as an internal property so the observer can reach the activity through this
     * listener.
     */
    internal val videoCallActivity = videoCallActivity
    override fun onClick(view: View?) {
        // Runs before any check, so chat stays disabled even when session data is missing and no
        // request is made.
        videoCallActivity.setChatEnabled(false)
        (ServiceLocator.sessionComponent.userData)?.userDetails?.playerId?.let { gifterId ->
            ServiceLocator.sessionComponent.audioMatchData?.apply {
                // A null isHost is not equal to false, so an unknown flag takes the host branch.
                if (isHost == false) {
                    audio_match_id?.let { matchId ->
                        val audioMatchRequest = AudioMatchRequest(gifterId, matchId, true)
                        Toast.makeText(videoCallActivity, videoCallActivity.getString(R.string.requesting), Toast.LENGTH_SHORT).show()
                        // Each tap registers a new observer on the returned LiveData.
                        videoCallActivity.callViewModel.sendAudioCallChat(audioMatchRequest).observe(videoCallActivity, VideoCallChatRequestObserver(gifterId, this@VideoCallChatRequestClickListener))
                    }
                } else {
                    videoCallActivity.showToast("Request has been sent.", Toast.LENGTH_SHORT, Gravity.CENTER)
                }
            }
        }
    }
}
