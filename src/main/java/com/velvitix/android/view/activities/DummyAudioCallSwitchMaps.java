/*
 * Supplies case numbers for switch statements in the dummy audio call screen, covering socket
 * events, ICE connection states and hang-up reasons. Each array has one slot per enum constant,
 * reached by ordinal. When the class first loads, the static blocks fill the listed slots with
 * labels starting at 1; unlisted slots stay 0.
 */
package com.velvitix.android.view.activities;

import com.velvitix.android.utils_new.chatevents.SocketEvent;
import org.webrtc.PeerConnection;

/** Ordinal lookup tables for switch statements in the dummy audio call screen. */
public final class DummyAudioCallSwitchMaps {

    /**
     * Labels follow listing order, not ordinal order, so AUDIO_SCHEDULE_CALL, the seventh entry,
     * has 7 in its slot.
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
     * CHECKING, CONNECTED and FAILED read 1, 2 and 3; every other ICE state reads 0.
     */
    public static final int[] iceConnectionStateMap = new int[PeerConnection.IceConnectionState.values().length];

    static {
        iceConnectionStateMap[PeerConnection.IceConnectionState.CHECKING.ordinal()] = 1;
        iceConnectionStateMap[PeerConnection.IceConnectionState.CONNECTED.ordinal()] = 2;
        iceConnectionStateMap[PeerConnection.IceConnectionState.FAILED.ordinal()] = 3;
    }

    /**
     * All nine listed reasons get 1 to 9. A HangUpReason constant with no entry here would read 0
     * and reach the default branch.
     */
    public static final int[] hangUpReasonMap = new int[DummyAudioCallActivity.HangUpReason.values().length];

    static {
        hangUpReasonMap[DummyAudioCallActivity.HangUpReason.REPORT.ordinal()] = 1;
        hangUpReasonMap[DummyAudioCallActivity.HangUpReason.TIMEOUT.ordinal()] = 2;
        hangUpReasonMap[DummyAudioCallActivity.HangUpReason.HANG_UP_BY_USER.ordinal()] = 3;
        hangUpReasonMap[DummyAudioCallActivity.HangUpReason.COINS_OVER.ordinal()] = 4;
        hangUpReasonMap[DummyAudioCallActivity.HangUpReason.RINGING.ordinal()] = 5;
        hangUpReasonMap[DummyAudioCallActivity.HangUpReason.HANG_UP_BY_OTHER_USER.ordinal()] = 6;
        hangUpReasonMap[DummyAudioCallActivity.HangUpReason.INTERRUPT_BY_USER.ordinal()] = 7;
        hangUpReasonMap[DummyAudioCallActivity.HangUpReason.INTERRUPT_BY_WEB_RTC.ordinal()] = 8;
        hangUpReasonMap[DummyAudioCallActivity.HangUpReason.NOT_CONNECTED.ordinal()] = 9;
    }
}
