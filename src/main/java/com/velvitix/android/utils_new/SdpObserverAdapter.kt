package com.velvitix.android.utils_new

import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * An SdpObserver that does nothing on any result, for the offer/answer steps whose outcome the
 * caller ignores; subclasses override only the callbacks they need. The tag names the step.
 */
open class SdpObserverAdapter(val tag: String) : SdpObserver {
    override fun onCreateSuccess(sessionDescription: SessionDescription) {}
    override fun onSetSuccess() {}
    override fun onCreateFailure(error: String) {}
    override fun onSetFailure(error: String) {}
}
