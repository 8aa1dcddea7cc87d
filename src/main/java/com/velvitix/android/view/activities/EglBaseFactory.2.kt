package com.velvitix.android.view.activities

import org.webrtc.EglBase
import org.webrtc.l0

internal object EglBaseFactory : Function0<EglBase> {
    /**
     * Each call returns whatever l0.b() gives; nothing is cached here.
     */
    override fun invoke(): EglBase = l0.b()
}
