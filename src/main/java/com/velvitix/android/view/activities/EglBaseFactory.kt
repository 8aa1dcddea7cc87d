package com.velvitix.android.view.activities

import org.webrtc.EglBase
import org.webrtc.l0

/**
 * Singleton usable wherever a () -> EglBase is expected; each call delegates again.
 */
private object EglBaseFactory : () -> EglBase {
    override fun invoke(): EglBase {
        return l0.b()
    }
}
