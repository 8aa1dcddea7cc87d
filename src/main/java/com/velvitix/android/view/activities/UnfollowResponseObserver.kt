/*
 * Mirrors FollowResponseObserver for unfollow replies. It restores the button that
 * FollowClickListener disabled and, when the reply reports success, records the user as not
 * followed in the stomp view model.
 */
package com.velvitix.android.view.activities

import android.view.View
import androidx.lifecycle.Observer
import app.follow.FollowResponse
import com.velvitix.android.data.remote.UserDetails.UserProfile
import com.velvitix.android.network.ApiResponse

class UnfollowResponseObserver(private val userProfile: UserProfile, private val clickListener: FollowClickListener, private val button:View):
    Observer<ApiResponse> {
    override fun onChanged(apiResponse: ApiResponse) {
        // Runs for every reply, so a failed unfollow still leaves the button usable.
        button.isEnabled = true
        button.alpha = 1f
        (apiResponse.response as FollowResponse?)?.also { followResponse ->
            if (followResponse.success) {
                NewRoomActivity.stompViewModel(clickListener.observer.activity).setFollowStatus(
                    userProfile.id ?: "",
                    false
                )
                NewRoomActivity.stompViewModel(clickListener.observer.activity).updateUserFollow(
                    false,
                    userProfile.id ?: ""
                )
            }
        }
    }
}
