/*
 * On click, stops the CallAudioController player first, then sets state 1 on the activity's
 * callStateLiveData so its observers react.
 */
package com.velvitix.android.view.activities

import android.view.View
import com.velvitix.android.utils_new.CallAudioController

internal class EndCallClickListener(private val observer: ScheduleAudioVideoCallActivity.CallStateObserver) : View.OnClickListener {

        override fun onClick(v: View?) {
            CallAudioController.stopPlayer()
            observer.activity.callStateLiveData.setValue(1)
        }
    }
