/*
 * Handles the gift request button. If the user has enough coins for the gender-based maximum
 * count, it logs a pending request through webRtcViewModel and marks the button as sent; otherwise
 * it shows a warning. Either way, the action button is disabled and given new text.
 */
package com.velvitix.android.view.activities

import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.velvitix.android.utils_new.getMaxCountForGender
import com.velvitix.android.utils_new.hasEnoughCoins
import com.velvitix.android.utils_new.showToast

internal class SendGiftRequestClickListener(private val observer: ScheduleAudioVideoCallActivity.CallStateObserver) : View.OnClickListener {

        override fun onClick(v: View?) {
            // The threshold comes from getMaxCountForGender and is passed straight to
            // hasEnoughCoins.
            if (hasEnoughCoins(getMaxCountForGender())) {
                observer.activity.showToast("Please wait, while we sent request other person", Toast.LENGTH_SHORT, Gravity.CENTER)
                observer.activity.webRtcViewModel.logCallRequest(ScheduleAudioVideoCallActivity.CallRequestType.REQUEST_PENDING.type)
                observer.activity.setActionButton("Request Sent", false)
            } else {
                observer.activity.showToast("Not enough coins to Gift", Toast.LENGTH_SHORT, Gravity.CENTER)
                observer.activity.setActionButton("Not Enough Coins", false)
            }
        }
    }
