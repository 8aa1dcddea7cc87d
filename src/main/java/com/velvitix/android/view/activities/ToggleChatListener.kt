/*
 * Toggles the clicked view's selected state and sends a mute request for the given user that
 * matches the new state. The current user and room ids come from the session.
 */
package com.velvitix.android.view.activities

import android.view.View
import app.room.request.MuteSpeakerRequest
import com.velvitix.android.utils_new.ServiceLocator

class ToggleChatListener(
	private val anchorView: View,
	private val activity: RoomActivity,
	firstFlag: Boolean,
	secondFlag: Boolean,
	private val muteUserId: String
) : View.OnClickListener {
	override fun onClick(view: View?) {
		// The flip happens before the request is built, so an unselected button sends mute true.
		// With a null view nothing flips and mute is sent as false.
		view?.isSelected = view?.isSelected != true
		activity.roomViewModel.sendMuteUser(
			MuteSpeakerRequest(
				mute = view?.isSelected == true,
				muteUserId = muteUserId,
				userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id,
				roomId = ServiceLocator.sessionComponent.getRoomsData()?.roomId
			)
		)
	}
}
