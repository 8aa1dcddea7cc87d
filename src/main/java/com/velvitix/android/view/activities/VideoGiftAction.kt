/*
 * Sends a coin gift to the matched user of a video call whenever it is invoked as a function. It
 * builds the request map from the match data and amount, shows a sending toast, then observes the
 * chat view model's result for the activity's lifetime and toasts the server message or a generic
 * error.
 */
package com.velvitix.android.view.activities

import android.view.Gravity
import android.widget.Toast
import androidx.lifecycle.Observer
import com.velvitix.android.R
import app.transactions.GiftCoinsResponse
import com.velvitix.android.dataModels.audio_call.CallMatchData
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.showToast

internal class VideoGiftAction(
    private val matchData: CallMatchData,
    private val activity: DummyVideoCallActivity,
    private val amount: Int
) :
    () -> Unit {

    fun sendGiftCoins() {
        val map = HashMap<String, Any>().apply {
            // A null matchUserId is sent as an empty string.
            put("send_to", matchData.matchUserId ?: "")
            put("amount", amount)
            put("gift_for", "video")
        }
        activity.showToast(
            activity.getString(R.string.sending_coins), Toast.LENGTH_SHORT, Gravity.CENTER
        )
        // Each invocation adds a fresh observer bound to the activity lifecycle, which stops it
        // after the activity is destroyed.
        activity.chatFragViewModel.giftCoins(map).observe(activity,object : Observer<ApiResponse>{
            override fun onChanged(apiResponse: ApiResponse) {

                apiResponse.run {
                    response?.let {
                        it as GiftCoinsResponse

                        // Both outcomes show the server message, null becoming empty text.
                        if (it.success) {
                            activity.showToast(
                                it.message.orEmpty(), Toast.LENGTH_SHORT, Gravity.CENTER
                            )
                        } else {
                            activity.showToast(
                                it.message.orEmpty(), Toast.LENGTH_SHORT, Gravity.CENTER
                            )
                        }
                    }

                    apiResponse.error?.apply {

                        activity.showToast(
                            activity.getString(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT, Gravity.CENTER
                        )
                    }
                }

            }
        })

    }

    override fun invoke() {
        sendGiftCoins()
    }
}
