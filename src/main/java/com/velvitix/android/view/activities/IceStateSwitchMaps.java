/*
 * Maps WebRTC ICE connection states to switch case numbers through an ordinal-indexed array that
 * is filled once at class initialization.
 */
package com.velvitix.android.view.activities;

import org.webrtc.PeerConnection;

/** Ordinal lookup table for switch statements over WebRTC ICE connection states. */
public final class IceStateSwitchMaps {

    /**
     * Unlike the call-screen tables, this one gives CLOSED the label 3 and moves FAILED to 4; all
     * other states read 0.
     */
    public static final int[] iceConnectionStateMap = new int[PeerConnection.IceConnectionState.values().length];

    static {
        iceConnectionStateMap[PeerConnection.IceConnectionState.CHECKING.ordinal()] = 1;
        iceConnectionStateMap[PeerConnection.IceConnectionState.CONNECTED.ordinal()] = 2;
        iceConnectionStateMap[PeerConnection.IceConnectionState.CLOSED.ordinal()] = 3;
        iceConnectionStateMap[PeerConnection.IceConnectionState.FAILED.ordinal()] = 4;
    }
}
