/*
 * Click handler that hangs up through the observer's activity, passing the call-disconnected text
 * and leaving hangUpCall's second argument at its default.
 */
package com.velvitix.android.view.activities

import android.view.View
import com.velvitix.android.R

internal class DisconnectClickListener(private val observer: ScheduleAudioVideoCallActivity.CallStateObserver) : View.OnClickListener {
        override fun onClick(v: View?) {
            observer.activity.hangUpCall(observer.activity.getString(R.string.call_disconnected))
        }
    }
