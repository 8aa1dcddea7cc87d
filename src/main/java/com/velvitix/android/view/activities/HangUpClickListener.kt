/*
 * Click handler that asks the activity to show its end-call dialog with reason HANG_UP_BY_USER
 * instead of hanging up directly.
 */
package com.velvitix.android.view.activities

import android.view.View

internal class HangUpClickListener(private val observer: ScheduleAudioVideoCallActivity.CallStateObserver) : View.OnClickListener {
        override fun onClick(v: View?) {
            observer.activity.showEndCallDialog(ScheduleAudioVideoCallActivity.CallHangUpReason.HANG_UP_BY_USER)
        }
    }
