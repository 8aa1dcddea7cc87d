package com.velvitix.android.view.activities

import org.webrtc.EglBase

/**
 * EGL base provider singleton
 */
internal object EglBaseProvider : () -> EglBase {
    /**
     * Holds no state; each call forwards straight to the call below.
     */
    override fun invoke(): EglBase = EglBase.create()
}
