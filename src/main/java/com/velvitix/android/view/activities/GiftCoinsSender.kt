/*
 * Sends a coin gift to the other user of an audio match. Because it is a Function0, it can be
 * passed to FunctionClickListener. On each call it shows a centered sending toast, passes a
 * request map to the chat repository, and observes the result with the activity as lifecycle
 * owner. The outcome is reported as centered toasts: the server's message, or a generic error
 * text.
 */
package com.velvitix.android.view.activities

import android.view.Gravity
import android.widget.Toast
import androidx.lifecycle.Observer
import com.velvitix.android.R
import com.velvitix.android.dataModels.audio_call.AudioMatchData
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.showToast
import app.transactions.GiftCoinsResponse

internal class GiftCoinsSender(
    private val data: AudioMatchData,
    private val activity: ScheduleAudioCallActivity,
    private val amount: Int,
) : Function0<Unit> {
    override fun invoke() = sendGiftCoins()

    private fun sendGiftCoins() {
        // A missing match_userid does not stop the send; the request goes out with an empty
        // send_to.
        val receiverID = data.match_userid.orEmpty()
        val request = mapOf(
            "send_to" to receiverID,
            "amount" to amount,
            "gift_for" to "audio"
        )
        activity.showToast(activity.getString(R.string.sending_coins), Toast.LENGTH_SHORT, Gravity.CENTER)
        val response = ScheduleAudioCallActivity.getChatRepository(activity).sendGiftCoins(request)
        // When the repository returns null, nothing is observed and the sending toast is the only
        // feedback.
        response?.observe(activity, object : Observer<ApiResponse> {
            override fun onChanged(value: ApiResponse) {
                val result = value.response

                if (result != null) {
                    val giftCoinsResponse = result as GiftCoinsResponse
                    // Both outcomes show the server's message
                    if (giftCoinsResponse.success) {
                        activity.showToast(giftCoinsResponse.message ?: "", Toast.LENGTH_SHORT, Gravity.CENTER)
                    } else {
                        activity.showToast(giftCoinsResponse.message ?: "", Toast.LENGTH_SHORT, Gravity.CENTER)
                    }
                }

                // Checked even when a response arrived, so a value with both fields shows two
                // toasts.
                if (value.error != null) {
                    activity.showToast(
                        activity.getString(R.string.oops_something_went_wrong),
                        Toast.LENGTH_SHORT,
                        Gravity.CENTER
                    )
                }
            }

        })
    }
}
