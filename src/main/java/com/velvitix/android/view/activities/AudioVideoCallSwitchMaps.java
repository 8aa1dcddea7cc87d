/*
 * Maps socket events, ICE connection states, call end reasons and search types from the
 * audio/video call screen to case numbers for switch statements. Each array is indexed by an enum
 * constant's ordinal. Its static block runs once at class initialization and stores labels from 1
 * upward; any constant left out keeps 0.
 */
package com.velvitix.android.view.activities;

import com.velvitix.android.utils_new.chatevents.SocketEvent;
import app.search.SearchState;
import org.webrtc.PeerConnection;

/** Ordinal lookup tables for switch statements in the audio/video call screen. */
public final class AudioVideoCallSwitchMaps {

    /**
     * Seven events, numbered 1 to 7 in the order listed rather than by ordinal. An event outside
     * this list reads 0, so it matches no numbered case.
     */
    public static final int[] socketEventMap = new int[SocketEvent.values().length];

    static {
        socketEventMap[SocketEvent.MATCH_FOUND.ordinal()] = 1;
        socketEventMap[SocketEvent.SDP_OFFER.ordinal()] = 2;
        socketEventMap[SocketEvent.SDP_ANSWER.ordinal()] = 3;
        socketEventMap[SocketEvent.ICE_CANDIDATE.ordinal()] = 4;
        socketEventMap[SocketEvent.ADD_TO_QUEUE.ordinal()] = 5;
        socketEventMap[SocketEvent.CALL_SKIP.ordinal()] = 6;
        socketEventMap[SocketEvent.AUDIO_SCHEDULE_CALL.ordinal()] = 7;
    }

    /**
     * Only CHECKING, CONNECTED and FAILED are mapped, as 1, 2 and 3. Every other ICE state, such
     * as DISCONNECTED, reads 0.
     */
    public static final int[] iceConnectionStateMap = new int[PeerConnection.IceConnectionState.values().length];

    static {
        iceConnectionStateMap[PeerConnection.IceConnectionState.CHECKING.ordinal()] = 1;
        iceConnectionStateMap[PeerConnection.IceConnectionState.CONNECTED.ordinal()] = 2;
        iceConnectionStateMap[PeerConnection.IceConnectionState.FAILED.ordinal()] = 3;
    }

    public static final int[] callEndReasonMap = new int[AudioVideoCallActivity.AudioVideoCallEndReason.values().length];

    static {
        callEndReasonMap[AudioVideoCallActivity.AudioVideoCallEndReason.REPORT.ordinal()] = 1;
        callEndReasonMap[AudioVideoCallActivity.AudioVideoCallEndReason.TIMEOUT.ordinal()] = 2;
        callEndReasonMap[AudioVideoCallActivity.AudioVideoCallEndReason.HANG_UP_BY_USER.ordinal()] = 3;
        callEndReasonMap[AudioVideoCallActivity.AudioVideoCallEndReason.COINS_OVER.ordinal()] = 4;
        callEndReasonMap[AudioVideoCallActivity.AudioVideoCallEndReason.RINGING.ordinal()] = 5;
        callEndReasonMap[AudioVideoCallActivity.AudioVideoCallEndReason.HANG_UP_BY_OTHER_USER.ordinal()] = 6;
        callEndReasonMap[AudioVideoCallActivity.AudioVideoCallEndReason.INTERRUPT_BY_USER.ordinal()] = 7;
        callEndReasonMap[AudioVideoCallActivity.AudioVideoCallEndReason.INTERRUPT_BY_WEB_RTC.ordinal()] = 8;
        callEndReasonMap[AudioVideoCallActivity.AudioVideoCallEndReason.NOT_CONNECTED.ordinal()] = 9;
    }

    /**
     * Indexed by SearchState.SearchType ordinals, so a lookup must pass a SearchType constant.
     * PROGRESS gives 1, NO_CALLS gives 2 and SEARCHING gives 3.
     */
    public static final int[] searchTypeMap = new int[SearchState.SearchType.values().length];

    static {
        searchTypeMap[SearchState.SearchType.PROGRESS.ordinal()] = 1;
        searchTypeMap[SearchState.SearchType.NO_CALLS.ordinal()] = 2;
        searchTypeMap[SearchState.SearchType.SEARCHING.ordinal()] = 3;
    }
}
