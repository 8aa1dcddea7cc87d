/*
 * Handles a locally created SDP offer in an audio call: it sets the offer as the local description
 * on the activity's peer connection, encodes it through the call view model and sends it to
 * sendToUserId as an SDP_OFFER message.
 */
package com.velvitix.android.view.activities

import app.audio.request.PushMessageRequest
import com.velvitix.android.utils_new.SdpObserverAdapter
import com.velvitix.android.utils_new.chatevents.SocketEvent
import org.webrtc.SessionDescription

internal class ScheduleAudioOfferObserver(
    private val sendToUserId: String,
    label: String,
    private val activity: ScheduleAudioVideoCallActivity,
) : SdpObserverAdapter(label) {
    override fun onCreateSuccess(sessionDescription: SessionDescription) {
        super.onCreateSuccess(sessionDescription)
        // With no peer connection this step is skipped, yet the offer is still sent.
        activity.peerConnection?.setLocalDescription(
            SdpObserverAdapter("rht_localSetLocalDesc"), sessionDescription
        )
        val sdpString = activity.callViewModel.encodeSessionDescription(sessionDescription)

        val pushMessageRequest =
            PushMessageRequest(
                sendToUserId, HashMap<String, String>().apply {
                    set("sdp", sdpString)
                }, SocketEvent.SDP_OFFER.event
            )
        activity.webRtcViewModel.sendMessage(pushMessageRequest)
    }
}
