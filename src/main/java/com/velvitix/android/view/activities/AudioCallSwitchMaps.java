/*
 * Turns enum constants from the audio call screen into small case numbers for switch statements.
 * Each array has one slot per constant, indexed by the constant's ordinal, and holds that
 * constant's case label. Both arrays are filled once, in the order written, when the class is
 * first initialized.
 */
package com.velvitix.android.view.activities;

import org.webrtc.PeerConnection;

/** Ordinal lookup tables for switch statements in the audio call screen. */
public final class AudioCallSwitchMaps {

    /**
     * Sized from values().length, so every ordinal is in range. Only CHECKING, CONNECTED and
     * FAILED get labels (1, 2 and 3); any other state, such as NEW, keeps the default 0 and falls
     * to the switch's default branch.
     */
    public static final int[] iceConnectionStateMap = new int[PeerConnection.IceConnectionState.values().length];

    static {
        iceConnectionStateMap[PeerConnection.IceConnectionState.CHECKING.ordinal()] = 1;
        iceConnectionStateMap[PeerConnection.IceConnectionState.CONNECTED.ordinal()] = 2;
        iceConnectionStateMap[PeerConnection.IceConnectionState.FAILED.ordinal()] = 3;
    }

    /**
     * All nine reasons get labels 1 to 9 in the order listed; for example, TIMEOUT's slot holds 2.
     */
    public static final int[] hangUpReasonMap = new int[AudioCallActivity.HangUpReason.values().length];

    static {
        hangUpReasonMap[AudioCallActivity.HangUpReason.REPORT.ordinal()] = 1;
        hangUpReasonMap[AudioCallActivity.HangUpReason.TIMEOUT.ordinal()] = 2;
        hangUpReasonMap[AudioCallActivity.HangUpReason.HANG_UP_BY_USER.ordinal()] = 3;
        hangUpReasonMap[AudioCallActivity.HangUpReason.COINS_OVER.ordinal()] = 4;
        hangUpReasonMap[AudioCallActivity.HangUpReason.RINGING.ordinal()] = 5;
        hangUpReasonMap[AudioCallActivity.HangUpReason.HANG_UP_BY_OTHER_USER.ordinal()] = 6;
        hangUpReasonMap[AudioCallActivity.HangUpReason.INTERRUPT_BY_USER.ordinal()] = 7;
        hangUpReasonMap[AudioCallActivity.HangUpReason.INTERRUPT_BY_WEB_RTC.ordinal()] = 8;
        hangUpReasonMap[AudioCallActivity.HangUpReason.NOT_CONNECTED.ordinal()] = 9;
    }
}
