/*
 * Runnable that hangs up through the observer's activity, passing the call-missed text and true.
 */
package com.velvitix.android.view.activities

import com.velvitix.android.R

internal class CallMissedRunnable(private val observer: ScheduleAudioVideoCallActivity.CallStateObserver) : Runnable {
        override fun run() {
            observer.activity.hangUpCall(observer.activity.getString(R.string.call_missed), true)
        }
    }
