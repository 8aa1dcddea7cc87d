package com.velvitix.android.view.activities

import org.webrtc.EglBase
import org.webrtc.l0

/**
 * Each call returns whatever l0.b() yields; nothing is cached here.
 */
internal object EglBaseProvider: Function0<EglBase> {
    override fun invoke(): EglBase {
        return l0.b()
    }
}
