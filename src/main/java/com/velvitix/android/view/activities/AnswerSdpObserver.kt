/*
 * Handles a created SDP answer by installing it as the local description and pushing it to the
 * remote user over the signaling channel.
 */
package com.velvitix.android.view.activities

import app.audio.request.PushMessageRequest
import com.velvitix.android.utils_new.SdpObserverAdapter
import com.velvitix.android.utils_new.chatevents.SocketEvent
import org.webrtc.SessionDescription

internal class AnswerSdpObserver(val targetUserId: String, dbgLabel: String, val activity: AudioVideoCallActivity) : SdpObserverAdapter(dbgLabel) {
    override fun onCreateSuccess(sessionDescription: SessionDescription) {
        super.onCreateSuccess(sessionDescription)
        // If the activity has no peer connection yet, this step is skipped, but the answer is
        // still encoded and sent below.
        activity.peerConnection?.setLocalDescription(SdpObserverAdapter("localSetLocal"), sessionDescription)
        val sdpRequest = activity.audioCallViewModel.encodeSessionDescription(sessionDescription)
        val answerRequest = PushMessageRequest(
            sendToUserId = targetUserId,
            data = mapOf("sdp" to sdpRequest),
            type = SocketEvent.SDP_ANSWER.event
        )
        // Goes out as an SDP_ANSWER push addressed to targetUserId.
        activity.signalingViewModel.sendMessage(answerRequest)
    }
}
