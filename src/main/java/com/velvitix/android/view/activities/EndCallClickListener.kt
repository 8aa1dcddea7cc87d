package com.velvitix.android.view.activities

import android.view.View
import com.velvitix.android.utils_new.AudioCallController

internal class EndCallClickListener(private val observer: ScheduleAudioVideoCallActivity.CallStateObserver) : View.OnClickListener {

        override fun onClick(v: View?) {
            // Stops playback before the timer value changes, which its observers react to.
            AudioCallController.stopPlayer()
            observer.activity.timerLiveData.setValue(1)
        }
    }
