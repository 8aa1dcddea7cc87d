/*
 * Gives switch statements in the dummy scheduled audio call screen case numbers for socket events,
 * ICE connection states and hang-up reasons. Every array is indexed by ordinal and filled once at
 * class initialization, and unlisted constants read 0. Two separate tables cover the same
 * HangUpReason enum with different numbering, so each switch must read the table its case labels
 * were written against.
 */
package com.velvitix.android.view.activities;

import com.velvitix.android.utils_new.BlockType.SocketEvent;
import org.webrtc.PeerConnection;

/** Ordinal lookup tables for switch statements in the dummy scheduled audio call screen. */
public final class DummyScheduleAudioCallSwitchMaps {

    /**
     * Labels 1 to 7 follow the listing order; a SocketEvent constant not listed here reads 0.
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
     * Maps the same three ICE states as 1, 2 and 3; all others read 0.
     */
    public static final int[] iceConnectionStateMap = new int[PeerConnection.IceConnectionState.values().length];

    static {
        iceConnectionStateMap[PeerConnection.IceConnectionState.CHECKING.ordinal()] = 1;
        iceConnectionStateMap[PeerConnection.IceConnectionState.CONNECTED.ordinal()] = 2;
        iceConnectionStateMap[PeerConnection.IceConnectionState.FAILED.ordinal()] = 3;
    }

    /**
     * Leaves out COINS_OVER and RINGING, so those two read 0. The remaining reasons are numbered 1
     * to 7 in this table's own order, so TIMEOUT reads 4 here.
     */
    public static final int[] hangUpReasonMap = new int[DummyScheduleAudioCallActivity.HangUpReason.values().length];

    static {
        hangUpReasonMap[DummyScheduleAudioCallActivity.HangUpReason.REPORT.ordinal()] = 1;
        hangUpReasonMap[DummyScheduleAudioCallActivity.HangUpReason.HANG_UP_BY_USER.ordinal()] = 2;
        hangUpReasonMap[DummyScheduleAudioCallActivity.HangUpReason.HANG_UP_BY_OTHER_USER.ordinal()] = 3;
        hangUpReasonMap[DummyScheduleAudioCallActivity.HangUpReason.TIMEOUT.ordinal()] = 4;
        hangUpReasonMap[DummyScheduleAudioCallActivity.HangUpReason.INTERRUPT_BY_USER.ordinal()] = 5;
        hangUpReasonMap[DummyScheduleAudioCallActivity.HangUpReason.INTERRUPT_BY_WEB_RTC.ordinal()] = 6;
        hangUpReasonMap[DummyScheduleAudioCallActivity.HangUpReason.NOT_CONNECTED.ordinal()] = 7;
    }

    /**
     * Covers all nine reasons with a different numbering. TIMEOUT reads 2 here but 4 in
     * hangUpReasonMap, and COINS_OVER reads 4, so the two tables cannot be used in place of each
     * other.
     */
    public static final int[] hangUpReasonAltMap = new int[DummyScheduleAudioCallActivity.HangUpReason.values().length];

    static {
        hangUpReasonAltMap[DummyScheduleAudioCallActivity.HangUpReason.REPORT.ordinal()] = 1;
        hangUpReasonAltMap[DummyScheduleAudioCallActivity.HangUpReason.TIMEOUT.ordinal()] = 2;
        hangUpReasonAltMap[DummyScheduleAudioCallActivity.HangUpReason.HANG_UP_BY_USER.ordinal()] = 3;
        hangUpReasonAltMap[DummyScheduleAudioCallActivity.HangUpReason.COINS_OVER.ordinal()] = 4;
        hangUpReasonAltMap[DummyScheduleAudioCallActivity.HangUpReason.RINGING.ordinal()] = 5;
        hangUpReasonAltMap[DummyScheduleAudioCallActivity.HangUpReason.HANG_UP_BY_OTHER_USER.ordinal()] = 6;
        hangUpReasonAltMap[DummyScheduleAudioCallActivity.HangUpReason.INTERRUPT_BY_USER.ordinal()] = 7;
        hangUpReasonAltMap[DummyScheduleAudioCallActivity.HangUpReason.INTERRUPT_BY_WEB_RTC.ordinal()] = 8;
        hangUpReasonAltMap[DummyScheduleAudioCallActivity.HangUpReason.NOT_CONNECTED.ordinal()] = 9;
    }
}
