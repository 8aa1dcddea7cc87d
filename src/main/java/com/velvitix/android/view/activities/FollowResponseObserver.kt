/*
 * Receives the reply to a follow request sent by FollowClickListener. It restores the button that
 * the listener disabled and, on success, marks the user as followed in the stomp view model.
 */
package com.velvitix.android.view.activities

import android.view.View
import androidx.lifecycle.Observer
import app.follow.FollowResponse
import com.velvitix.android.data.remote.UserDetails.UserProfile
import com.velvitix.android.network.ApiResponse

class FollowResponseObserver(private val userProfile: UserProfile,private val clickListener: FollowClickListener, private val button:View):
    Observer<ApiResponse> {
    override fun onChanged(apiResponse: ApiResponse) {
       // Restored on every reply, whether the follow succeeded or not.
       button.isEnabled = true
        button.alpha = 1f
        (apiResponse.response as FollowResponse?)?.also { followResponse ->
            if (followResponse.success) {
                // Both calls key on the profile id, or an empty string when it is null.
                NewRoomActivity.stompViewModel(clickListener.observer.activity).setFollowStatus(
                    userProfile.id ?: "",
                    true
                )
                NewRoomActivity.stompViewModel(clickListener.observer.activity).updateUserFollow(
                    true,
                    userProfile.id ?: ""
                )
            }
        }
    }
}
