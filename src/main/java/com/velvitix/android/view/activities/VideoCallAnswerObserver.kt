/*
 * Handles a locally created SDP answer in a video call: it sets the answer as the local
 * description on the activity's peer connection, encodes it through the audio call view model and
 * sends it to sendToUserId as an SDP_ANSWER signaling message.
 */
package com.velvitix.android.view.activities

import app.audio.request.PushMessageRequest
import com.velvitix.android.utils_new.SdpObserverAdapter
import com.velvitix.android.utils_new.chatevents.SocketEvent
import org.webrtc.SessionDescription

internal class VideoCallAnswerObserver(
    private val sendToUserId: String,
    label: String,
    private val activity: DummyVideoCallActivity,
) : SdpObserverAdapter(label) {
    override fun onCreateSuccess(sessionDescription: SessionDescription) {
        super.onCreateSuccess(sessionDescription)
        // A null peer connection skips this step, but the answer is still sent.
        activity.peerConnection?.setLocalDescription(
            SdpObserverAdapter("localSetLocal"), sessionDescription
        )
        val sdpString = activity.audioCallViewModel.encodeSessionDescription(sessionDescription)
        val pushMessageRequest =
            PushMessageRequest(
                sendToUserId, HashMap<String, String>().apply {
                    set("sdp", sdpString)
                }, SocketEvent.SDP_ANSWER.event
            )
        activity.signalingViewModel.sendMessage(pushMessageRequest)
    }
}
