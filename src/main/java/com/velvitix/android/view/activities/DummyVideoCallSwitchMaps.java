/*
 * Converts socket events, ICE connection states, call end reasons and search states from the dummy
 * video call screen into switch case numbers. Each array takes an enum ordinal as its index and
 * returns the label its static block stored. Constants that are not listed return 0 and fall to a
 * switch's default branch.
 */
package com.velvitix.android.view.activities;

import com.velvitix.android.utils_new.BlockType.SocketEvent;
import app.search.SearchState;
import org.webrtc.PeerConnection;

/** Ordinal lookup tables for switch statements in the dummy video call screen. */
public final class DummyVideoCallSwitchMaps {

    /**
     * Lists only six events, MATCH_FOUND through CALL_SKIP, as 1 to 6; any other constant of this
     * SocketEvent reads 0.
     */
    public static final int[] socketEventMap = new int[SocketEvent.values().length];

    static {
        socketEventMap[SocketEvent.MATCH_FOUND.ordinal()] = 1;
        socketEventMap[SocketEvent.SDP_OFFER.ordinal()] = 2;
        socketEventMap[SocketEvent.SDP_ANSWER.ordinal()] = 3;
        socketEventMap[SocketEvent.ICE_CANDIDATE.ordinal()] = 4;
        socketEventMap[SocketEvent.ADD_TO_QUEUE.ordinal()] = 5;
        socketEventMap[SocketEvent.CALL_SKIP.ordinal()] = 6;
    }

    /**
     * CHECKING, CONNECTED and FAILED read 1, 2 and 3; other states read 0.
     */
    public static final int[] iceConnectionStateMap = new int[PeerConnection.IceConnectionState.values().length];

    static {
        iceConnectionStateMap[PeerConnection.IceConnectionState.CHECKING.ordinal()] = 1;
        iceConnectionStateMap[PeerConnection.IceConnectionState.CONNECTED.ordinal()] = 2;
        iceConnectionStateMap[PeerConnection.IceConnectionState.FAILED.ordinal()] = 3;
    }

    /**
     * All nine end reasons get 1 to 9; for example, HANG_UP_BY_OTHER_USER's slot holds 6.
     */
    public static final int[] callEndReasonMap = new int[DummyVideoCallActivity.CallEndReason.values().length];

    static {
        callEndReasonMap[DummyVideoCallActivity.CallEndReason.REPORT.ordinal()] = 1;
        callEndReasonMap[DummyVideoCallActivity.CallEndReason.TIMEOUT.ordinal()] = 2;
        callEndReasonMap[DummyVideoCallActivity.CallEndReason.HANG_UP_BY_USER.ordinal()] = 3;
        callEndReasonMap[DummyVideoCallActivity.CallEndReason.COINS_OVER.ordinal()] = 4;
        callEndReasonMap[DummyVideoCallActivity.CallEndReason.RINGING.ordinal()] = 5;
        callEndReasonMap[DummyVideoCallActivity.CallEndReason.HANG_UP_BY_OTHER_USER.ordinal()] = 6;
        callEndReasonMap[DummyVideoCallActivity.CallEndReason.INTERRUPT_BY_USER.ordinal()] = 7;
        callEndReasonMap[DummyVideoCallActivity.CallEndReason.INTERRUPT_BY_WEB_RTC.ordinal()] = 8;
        callEndReasonMap[DummyVideoCallActivity.CallEndReason.NOT_CONNECTED.ordinal()] = 9;
    }

    /**
     * Indexed by ordinals of SearchState itself rather than a nested type, so lookups take
     * SearchState constants. PROGRESS gives 1, NO_CALLS gives 2 and SEARCHING gives 3.
     */
    public static final int[] searchTypeMap = new int[SearchState.values().length];

    static {
        searchTypeMap[SearchState.PROGRESS.ordinal()] = 1;
        searchTypeMap[SearchState.NO_CALLS.ordinal()] = 2;
        searchTypeMap[SearchState.SEARCHING.ordinal()] = 3;
    }
}
