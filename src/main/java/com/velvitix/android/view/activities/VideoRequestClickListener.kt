/*
 * Handles a tap on the video call's chat request button: a non-host sends a match request flagged
 * true and watches it with VideoChatRequestObserver, which reaches the activity through this
 * listener, while a host only sees a centered confirmation toast.
 */
package com.velvitix.android.view.activities

import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.velvitix.android.R
import app.audio.request.AudioMatchRequest
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.showToast

internal class VideoRequestClickListener(val activity: DummyVideoCallActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        // Disabled before any check, so an early return leaves chat disabled.
        activity.setChatEnabled(false)

        val playerId = ServiceLocator.sessionComponent.userData
            ?.let { it.userDetails?.playerId }
            ?: return

        val matchData = ServiceLocator.sessionComponent.callData
            ?: return

        // Only an explicit false takes the request path; null or true shows the toast.
        if (matchData.host == false) {
            val request = AudioMatchRequest(playerId, matchData.matchId ?: return, true)

            Toast.makeText(activity, activity.getString(R.string.requesting), Toast.LENGTH_SHORT).show()

            activity.audioCallViewModel.sendAudioCallChat(request)
                .observe(
                    activity, VideoChatRequestObserver(playerId, this)
                )
            
        } else {
            activity.showToast("Request has been sent.", Toast.LENGTH_SHORT, Gravity.CENTER)
        }
    }
}
