/*
 * Click handler that marks the clicked view as selected and then opens the activity's gift dialog.
 */
package com.velvitix.android.view.activities

import android.view.View

internal class ViewSelectClickListener(private val observer: ScheduleAudioVideoCallActivity.CallStateObserver) : View.OnClickListener {
        override fun onClick(v: View) {
            v.isSelected = true
            observer.activity.showGiftDialog()
        }
    }
