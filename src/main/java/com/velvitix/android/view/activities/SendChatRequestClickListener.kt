/*
 * Sends a paid chat request for a room match and reports the outcome through toasts. requiredCoins
 * is checked against the user's balance first and is then sent as the request price. The request
 * takes the user and room ids from the session and goes to the room view model. The returned
 * LiveData is observed with the activity as lifecycle owner, so results stop arriving once the
 * activity is destroyed.
 */
package com.velvitix.android.view.activities

import android.view.View
import android.widget.Toast
import com.velvitix.android.R
import g.b.a.d.b.feedreply.Message as ChatMessage
import app.audio.response.AudioMatchResponse as AudioCallChatReqResponse
import app.model.room.request.SendRoomMessageRequest
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.requiredCoins
import com.velvitix.android.utils_new.showToast

class SendChatRequestClickListener(
	private val anchorView: View,
	private val activity: RoomActivity,
	isAdmin: Boolean,
	isSpeaker: Boolean,
	private val roomMatchId: String
) : View.OnClickListener {
	override fun onClick(view: View) {
		val hasEnoughCoins = com.velvitix.android.utils_new.hasEnoughCoins(
			coins = requiredCoins()
		)
		if (hasEnoughCoins) {
			activity.showToast(
				message = activity.getString(R.string.requesting),
				duration = Toast.LENGTH_SHORT
			)
			// The request carries an empty message list, because only the chat request itself is
			// being sent.
			val noList = ArrayList<ChatMessage>()
			// A missing session user id is sent as "-1", while a missing room id is passed on as
			// null.
			activity.roomViewModel.sendRoomChat(
				SendRoomMessageRequest(
					userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "-1",
					message = noList,
					roomMatchId = roomMatchId,
					roomId = ServiceLocator.sessionComponent.getRoomsData()?.roomId,
					price = requiredCoins()
				)
			).observe(activity) {
				// Success and error are checked separately, so a result that holds both shows two
				// toasts.
				if (it?.response != null) {
					val response = it.response as AudioCallChatReqResponse
					ServiceLocator.appComponent.logEvent(
						eventName = "send_chat_request_by_rooms",
						params = null
					)
					Toast.makeText(
						activity, response.message, Toast.LENGTH_LONG
					).show()
				}
				// The error's own message is shown when present, otherwise a generic string
				// resource.
				if (it?.error != null) {
					Toast.makeText(
						activity,
						it.error?.message ?: activity.getString(R.string.oops_something_went_wrong),
						Toast.LENGTH_LONG
					).show()
				}
			}
		} else {
			activity.showToast(
				message = activity.getString(R.string.oops_you_re_out_of_coins),
				duration = Toast.LENGTH_LONG
			)
		}
	}
}
