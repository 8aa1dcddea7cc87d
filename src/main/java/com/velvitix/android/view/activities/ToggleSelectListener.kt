/*
 * Toggles the clicked view's selected state, then sends a mute request carrying that new state for
 * muteUserId, tagged with the current user id and room id from the session.
 */
package com.velvitix.android.view.activities

import android.view.View
import app.room.request.MuteSpeakerRequest
import com.velvitix.android.utils_new.ServiceLocator

internal class ToggleSelectListener(
    private val toggleView: View,
    private val activity: NewRoomActivity,
    isAdmin: Boolean,
    isModerator: Boolean,
    private val muteUserId: String?
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // The flip comes before the request so the new state is what gets sent: a view that was
        // unselected sends true. It acts on the clicked view v, not toggleView.
        v.isSelected = !v.isSelected
        NewRoomActivity.stompViewModel(activity).muteSpeaker(
            MuteSpeakerRequest(
                v.isSelected,
                muteUserId,
                userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id,
                ServiceLocator.sessionComponent.getRoomsData()?.roomId
            )
        )
    }
}
