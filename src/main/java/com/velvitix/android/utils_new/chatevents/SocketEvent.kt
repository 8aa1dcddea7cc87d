/*
 * Socket event names whose strings equal their constant names, covering SDP and ICE exchange,
 * queueing, matching, skipping and scheduled calls.
 */
package com.velvitix.android.utils_new.chatevents

enum class SocketEvent(val event: String) {
    SDP_OFFER("SDP_OFFER"),
    SDP_ANSWER("SDP_ANSWER"),
    ICE_CANDIDATE("ICE_CANDIDATE"),
    ADD_TO_QUEUE("ADD_TO_QUEUE"),
    MATCH_FOUND("MATCH_FOUND"),
    CALL_SKIP("CALL_SKIP"),
    AUDIO_SCHEDULE_CALL("AUDIO_SCHEDULE_CALL"),
}
