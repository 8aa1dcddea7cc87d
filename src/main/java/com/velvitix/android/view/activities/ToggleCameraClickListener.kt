/*
 * Each click flips the activity's isSpeakerOn flag and passes the new value to setSpeakerState, so
 * the stored flag and the applied state match.
 */
package com.velvitix.android.view.activities

import android.view.View

internal class ToggleCameraClickListener(private val observer: ScheduleAudioVideoCallActivity.CallStateObserver) : View.OnClickListener {
        override fun onClick(v: View?) {
            observer.activity.isSpeakerOn = !observer.activity.isSpeakerOn
            observer.activity.setSpeakerState(observer.activity.isSpeakerOn)
        }
    }
