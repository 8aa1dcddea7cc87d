package com.velvitix.android.view.activities

/**
 * The random video call that ChatNowFrag opens for the video mode: the random call screen of
 * AudioVideoCallActivity (search, STOMP match, WebRTC with camera and microphone, per-minute
 * coins, gifts, chat request, report), with both videos shown from the moment the call connects.
 */
class DummyVideoCallActivity : AudioVideoCallActivity() {
    override val isVideoCall = true
}
