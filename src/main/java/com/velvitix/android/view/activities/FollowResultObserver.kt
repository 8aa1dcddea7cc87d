/*
 * Handles the reply to a follow request sent by RoomFollowClickListener, restoring the tapped
 * button and, on success only, marking the profile as followed in the room view model.
 */
package com.velvitix.android.view.activities

import android.view.View
import androidx.lifecycle.Observer
import app.follow.FollowResponse
import com.velvitix.android.data.remote.UserDetails.UserProfile
import com.velvitix.android.network.ApiResponse

internal class FollowResultObserver(
    private val userProfile: UserProfile,
    private val listener: RoomFollowClickListener,
    private val button: View,
) : Observer<ApiResponse> {
    override fun onChanged(t: ApiResponse?) {
        // Runs before the early return, so the button is freed even when the reply holds no
        // FollowResponse.
        button.isEnabled = true
        button.alpha = 1f
        val response = t!!.response as FollowResponse? ?: return
        if (response.success) {
            RoomActivity.getRoomViewModelFor(listener.observer.activity)
                .setFollowStatus(userProfile.id ?: "", true)

            RoomActivity.getRoomViewModelFor(listener.observer.activity)
                .setFollowState(true, userProfile.id ?: "")
        }
    }
}
