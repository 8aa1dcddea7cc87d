/*
 * Handles taps on the follow button in a speaker sheet and switches between follow and unfollow
 * based on the button's selected state. It updates the selection and the sheet's follow label
 * right away, disables and dims the button, and sends a FollowRequest through the room's stomp
 * view model. The LiveData result goes to FollowResponseObserver or UnfollowResponseObserver,
 * which re-enable the button and record the new status.
 */
package com.velvitix.android.view.activities

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import app.res.id.ResourceIds
import app.follow.FollowRequest
import com.velvitix.android.R
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.utils_new.ServiceLocator

class FollowClickListener(private val userDetails: GetUserDetailsResponse, private val event:String, val observer: SpeakerObserver):View.OnClickListener {
    override fun onClick(view: View?) {
        // If the fetched profile has no data, the tap does nothing; view must be non-null or the
        // !! throws.
        userDetails.data?.also { userProfile ->
            // Each branch sends the action it takes as the event, so a second tap in the same sheet
            // does not repeat the first one.
            if (view!!.isSelected) {
                view.isSelected = false
                observer.dialog.findViewById<AppCompatButton>(ResourceIds.bt_speakerAction_follow_in)!!.text = observer.activity.getString(R.string.follow)
                // The button stays disabled at 0.2 alpha until the response observer restores it,
                // so repeated taps cannot send overlapping requests.
                view.isEnabled = false
                view.alpha = 0.2f
                // Missing ids and names are sent as empty strings.
                NewRoomActivity.stompViewModel(observer.activity).followUser(
                    FollowRequest(
                        userProfile.id ?: "",
                        userProfile.name ?: "",
                        ServiceLocator.sessionComponent.onboardingData?.userData?.name ?: "",
                        "unfollow"
                    )
                ).observe(
                    observer.activity,
                    UnfollowResponseObserver(userProfile, this, view)
                )
            } else {
                view.isSelected = true
                observer.dialog.findViewById<AppCompatButton>(ResourceIds.bt_speakerAction_follow_in)!!.text = observer.activity.getString(R.string.unfollow)
                view.isEnabled = false
                view.alpha = 0.2f
                NewRoomActivity.stompViewModel(observer.activity).followUser(
                    FollowRequest(
                        userProfile.id ?: "",
                        userProfile.name ?: "",
                        ServiceLocator.sessionComponent.onboardingData?.userData?.name ?: "",
                        "follow"
                    )
                ).observe(
                    observer.activity,
                    FollowResponseObserver(userProfile, this, view)
                )
            }
        }
    }

}
