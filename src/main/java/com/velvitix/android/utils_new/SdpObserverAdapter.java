package com.velvitix.android.utils_new;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * An SdpObserver that does nothing on each callback. The call screens pass it where only the
 * request matters (setLocalDescription, setRemoteDescription) and subclass it to act on
 * onCreateSuccess. Written in Java so that subclasses may override with either nullability.
 */
public class SdpObserverAdapter implements SdpObserver {

    /** The label the caller gives this observer, e.g. "localCreateOffer". */
    protected final String tag;

    public SdpObserverAdapter(String tag) {
        this.tag = tag;
    }

    public void onCreateSuccess(SessionDescription sessionDescription) {
    }

    public void onSetSuccess() {
    }

    public void onCreateFailure(String error) {
    }

    public void onSetFailure(String error) {
    }
}
