/*
 * Sends a coin gift to the user matched in a video call when invoked as a zero-argument function.
 * It builds the request map, shows a sending toast, then gets a LiveData from the activity's
 * video-call view model and observes it with the activity as lifecycle owner. On a result it
 * toasts the server message, and on an error a generic failure text.
 */
package com.velvitix.android.view.activities

import androidx.lifecycle.Observer
import com.velvitix.android.R
import app.transactions.GiftCoinsResponse
import com.velvitix.android.dataModels.audio_call.AudioMatchData
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.showToast

internal class SendGiftAction(private val audioMatchData: AudioMatchData, private val activity: VideoCallActivity, private val giftAmount: Int):Function0<Unit> {
    override fun invoke() {
        sendGiftCoins()
    }
    fun sendGiftCoins() {
        // A null match user id is sent as an empty string rather than stopping the request.
        val giftReq = mapOf("send_to" to (audioMatchData.match_userid ?: ""), "amount" to giftAmount, "gift_for" to "video")
        activity.showToast(activity.getString(R.string.sending_coins), 0, 17)
        // giftCoins may return null; then nothing is observed and only the sending toast appears.
        val viewModel = activity.getVideoCallViewModel.giftCoins(giftReq)
        viewModel?.observe(activity, object : Observer<ApiResponse> {
            override fun onChanged(giftResponse: ApiResponse) {
                // Both branches toast the server message, or an empty string if absent. The
                // response and error blocks are independent, so both could fire.
                giftResponse.response?.let { res ->
                    val response = res as GiftCoinsResponse
                    if (response.success) {
                        activity.showToast(response.message ?: "", 0, 17)
                    } else {
                        activity.showToast(response.message ?: "", 0, 17)
                    }
                }
                giftResponse.error?.let {
                    activity.showToast(activity.getString(R.string.oops_something_went_wrong), 0, 17)
                }
            }
        })
    }
}
