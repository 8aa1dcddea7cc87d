/*
 * Creates a new WebRTC EglBase each time it is invoked.
 */
package com.velvitix.android.view.activities

import org.webrtc.EglBase

internal object VideoCallEglBaseProvider : () -> EglBase {
    override fun invoke(): EglBase {
        return EglBase.create()
    }
}
