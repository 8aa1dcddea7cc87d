/*
 * Each invoke creates a new, separate EglBase instance.
 */
package com.velvitix.android.view.activities

import org.webrtc.EglBase

private object EglBaseFactory : () -> EglBase {
    override fun invoke(): EglBase {
        return EglBase.create()
    }
}
