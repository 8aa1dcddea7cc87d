/*
 * Handles a tap on the chat request button. A non-host sends an audio match request and watches
 * the result with ScheduleAudioChatRequestObserver, which reaches the activity through this
 * listener; a host just gets a confirmation toast.
 */
package com.velvitix.android.view.activities

import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.velvitix.android.R
import app.audio.request.AudioMatchRequest
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.showToast

internal class ScheduleAudioRequestClickListener(val activity: ScheduleAudioVideoCallActivity) :
    View.OnClickListener {
    
    override fun onClick(view: View) {
        // Disabled first, so any early return below leaves the button disabled.
        activity.setChatButtonState(false)
        
        val playerId = ServiceLocator.sessionComponent.userData
            ?.let { it.userDetails?.playerId }
            ?: return
        
        val matchData = ServiceLocator.sessionComponent.callData
            ?: return
        
        // host is nullable; only an explicit false sends the request, and null or true shows the
        // toast.
        if (matchData.host == false) {
            val request = AudioMatchRequest(playerId, matchData.matchId ?: return, false)
            
            Toast.makeText(activity, activity.getString(R.string.requesting), Toast.LENGTH_SHORT)
                .show()
            
            activity.callViewModel.sendAudioCallChat(request)
                .observe(
                    activity, ScheduleAudioChatRequestObserver(playerId, this)
                )
            
        } else {
            activity.showToast("Request has been sent.", gravity = Gravity.NO_GRAVITY)
        }
    }
}
