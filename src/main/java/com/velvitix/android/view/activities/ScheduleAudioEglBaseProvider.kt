package com.velvitix.android.view.activities

import org.webrtc.EglBase
import org.webrtc.l0

/**
 * Function object that supplies an EglBase; every invoke calls through again and nothing is cached
 * here.
 */
internal object ScheduleAudioEglBaseProvider : () -> EglBase {
    override fun invoke(): EglBase {
        return l0.b()
    }
}
