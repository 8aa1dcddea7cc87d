/*
 * Each click inverts the activity's isMicrophoneMuted flag, then passes the new value to
 * setMuteState; two clicks return to the starting state.
 */
package com.velvitix.android.view.activities

import android.view.View

internal class ToggleMicrophoneClickListener(private val observer: ScheduleAudioVideoCallActivity.CallStateObserver) : View.OnClickListener {
        override fun onClick(v: View?) {
            observer.activity.isMicrophoneMuted = !observer.activity.isMicrophoneMuted
            observer.activity.setMuteState(observer.activity.isMicrophoneMuted)
        }
    }
