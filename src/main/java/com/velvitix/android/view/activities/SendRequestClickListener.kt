/*
 * Sends a room chat request when the user can afford it. On click it checks the balance against
 * requiredCoins() and shows a requesting toast. It then builds a SendRoomMessageRequest from
 * session data and sends it through the activity's stomp view model. The result is observed with
 * the activity as lifecycle owner, and the server's message or error is toasted. Without enough
 * coins, only an out-of-coins toast appears.
 */
package com.velvitix.android.view.activities

import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import g.b.a.d.b.feedreply.Message
import app.audio.response.AudioMatchResponse as AudioCallChatReqResponse
import app.model.room.request.SendRoomMessageRequest
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.requiredCoins
import com.velvitix.android.utils_new.hasEnoughCoins
import com.velvitix.android.utils_new.showToast

internal class SendRequestClickListener(
    private val requestView: View,
    private val activity: NewRoomActivity,
    isAdmin: Boolean,
    isModerator: Boolean,
    private val message: String?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // requiredCoins() is called here and again for price, so the check and the charged amount
        // each use whatever it returns at that call.
        if (hasEnoughCoins(coins = requiredCoins())) {
            activity.showToast(activity.getString(R.string.requesting), duration = Toast.LENGTH_SHORT)
            // The request's message list is empty; the constructor's message string is sent as
            // roomMatchId instead.
            val messages = arrayListOf<Message>()
            NewRoomActivity.stompViewModel(activity)
                .sendRoomChat(
                    SendRoomMessageRequest(
                        // "-1" stands for an unknown user
                        userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "-1",
                        message = messages,
                        roomMatchId = message,
                        roomId = ServiceLocator.sessionComponent.getRoomsData()?.roomId,
                        price = requiredCoins()
                    )
                )
                .observe(activity, Observer {
                    // A non-null response is cast to AudioMatchResponse, imported under this
                    // alias; any other type throws ClassCastException.
                    it?.response?.let { rs ->
                        val chatReqResponse = rs as AudioCallChatReqResponse
                        // The analytics event is logged, without params, only when a response
                        // arrives.
                        ServiceLocator.appComponent.logEvent(
                            eventName = "send_chat_request_by_rooms",
                            params = null
                        )
                        Toast.makeText(activity, chatReqResponse.message, Toast.LENGTH_LONG).show()
                    }
                    // Response and error are checked independently, so if both are set both toasts
                    // show. A null error message falls back to the generic string.
                    it?.error?.let { er ->
                        Toast.makeText(
                            activity,
                            er.message ?: activity.getString(R.string.oops_something_went_wrong),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                })
        } else {
            activity.showToast(activity.getString(R.string.oops_you_re_out_of_coins), duration = Toast.LENGTH_LONG)
        }
    }
}
