/*
 * Toggles following of the profile shown in the speaker sheet, with the tapped view's selected
 * flag holding the current follow state. A tap flips that flag, relabels the sheet's follow
 * button, fades and disables the view, and sends a follow or unfollow request through the room
 * view model. The returned live data is observed by FollowResultObserver or
 * UnfollowResultObserver, which re-enable the view and record the new state. Until then the view
 * is disabled, so a second tap cannot start another request.
 */
package com.velvitix.android.view.activities

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import app.follow.FollowRequest
import app.res.id.ResourceIds
import com.velvitix.android.R
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.utils_new.ServiceLocator

internal class RoomFollowClickListener(
    private val userDetails: GetUserDetailsResponse,
    private val event: String,
    val observer: UserDetailsObserver,
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Without profile data there is nothing to follow, so the tap does nothing and the view
        // keeps its selected state.
        val profile = userDetails.data ?: return
        // Selected means currently followed, so this branch unfollows and the sheet's label goes
        // back to Follow.
        if (view.isSelected) {
            view.isSelected = false
            val btFollow = observer.dialog.findViewById<AppCompatButton>(ResourceIds.bt_speakerAction_follow_in)!!
            btFollow.text = observer.activity.getString(R.string.follow)
            // Disabled and faded until the result observer restores it, which keeps taps from
            // sending overlapping requests.
            view.isEnabled = false
            view.alpha = 0.2f
            // Missing names go out as empty strings. The event is the action this tap takes, not
            // the one the sheet opened with, so a second tap does not repeat the first.
            RoomActivity.getRoomViewModelFor(observer.activity)
                .followUser(
                    FollowRequest(
                        userId = profile.id ?: "",
                        userName = profile.name ?: "",
                        followUserName =
                            ServiceLocator.sessionComponent.onboardingData?.userData?.name
                                ?: "",
                        event = "unfollow"
                    )
                )
                .observe(observer.activity, UnfollowResultObserver(profile, this, view))
        } else {
            // Mirrors the branch above, with the Unfollow label, the "follow" event and
            // FollowResultObserver.
            view.isSelected = true
            val btFollow = observer.dialog.findViewById<AppCompatButton>(ResourceIds.bt_speakerAction_follow_in)!!
            btFollow.text = observer.activity.getString(R.string.unfollow)
            view.isEnabled = false
            view.alpha = 0.2f
            RoomActivity.getRoomViewModelFor(observer.activity)
                .followUser(
                    FollowRequest(
                        userId = profile.id ?: "",
                        userName = profile.name ?: "",
                        followUserName =
                            ServiceLocator.sessionComponent.onboardingData?.userData?.name
                                ?: "",
                        event = "follow"
                    )
                )
                .observe(observer.activity, FollowResultObserver(profile, this, view))
        }
    }
}
