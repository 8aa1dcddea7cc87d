/*
 * Fills a user's bottom sheet when a user-details ApiResponse arrives. On every change it swaps
 * the loader for the user layout. If the response carries a GetUserDetailsResponse, it fills in
 * the name, bio, age, photo, distance and follow state, and wires the report and follow buttons to
 * listeners that receive this observer. If the response carries an error, it shows a toast. Both
 * branches run when both parts are set.
 */
package com.velvitix.android.view.activities

import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvitix.android.R
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.ceilToWhole
import com.velvitix.android.utils_new.distanceInKm
import com.velvitix.android.utils_new.getCountryCode
import com.velvitix.android.utils_new.loadImage
import com.velvitix.android.utils_new.showToast
import java.net.URLEncoder
import kotlin.math.roundToInt

/**
 * dialog and activity are public, unlike the other fields, so the report and follow listeners that
 * are handed this observer can read them.
 */
internal class UserDetailsObserver(
    val dialog: BottomSheetDialog,
    private val view: View,
    val activity: RoomActivity,
    private val isAdmin: Boolean,
    private val isHand: Boolean,
    private val userId: String
) :
    Observer<ApiResponse> {
    override fun onChanged(response: ApiResponse) {
        // The loader is hidden even when the response holds only an error.
        dialog.findViewById<ConstraintLayout>(R.id.layout_inviteSpeaker_loader)!!.visibility =
            View.GONE
        dialog.findViewById<ConstraintLayout>(R.id.layout_roomList_user)!!.visibility = View.VISIBLE
        response.response?.let {
            // The payload must be a GetUserDetailsResponse; any other type makes this cast throw.
            val userDetailReponse = it as GetUserDetailsResponse
            // A null isFollow counts as not following.
            val following = (userDetailReponse.isFollow == true)
            val userName = userDetailReponse.data?.name
            // A null name or bio leaves the view's existing text in place.
            if (userName != null) {
                dialog.findViewById<TextView>(R.id.tv_speakerAction_userName)!!.text = userName
            }
            val aboutMe = userDetailReponse.data?.aboutMe
            if (aboutMe != null) {
                dialog.findViewById<TextView>(R.id.tv_speakerAction_bio)!!.text = aboutMe
            }
            dialog.findViewById<AppCompatImageView>(R.id.iv_speakerAction_report)!!
                .setOnClickListener(RoomReportClickListener(userDetailReponse, this))
            val age = userDetailReponse.data?.age
            val ageView = dialog.findViewById<TextView>(R.id.tv_speakerAction_age)
            // The age row is hidden when age is null.
            ageView!!.visibility = if (age != null) View.VISIBLE else View.GONE
            if (age != null) {
                ageView.text = age.toString()
            }
            val requestManager = Glide.with(activity)
            val profilePic = dialog.findViewById<AppCompatImageView>(R.id.iv_speakerAction_ProfilePic)!!
            val sessionData = ServiceLocator.sessionComponent.checkAppVersion
            // The URL is the session's thumbnailImage512 prefix followed by the URL-encoded user
            // id, so with a prefix of p/ the id a b becomes p/a+b.
            val imageUrl =
                "${sessionData?.thumbnailImage512}${URLEncoder.encode(userDetailReponse.data?.id, "UTF-8")}"
            requestManager.loadImage(
                profilePic,
                imageUrl,
                R.drawable.default_user
            )
            val locationText = dialog.findViewById<TextView>(R.id.tv_speakerAction_location)
            try {
                val coordinates = userDetailReponse.data?.location?.coordinates
                // A list with only one entry passes this check, but indexing [1] then throws, and
                // the catch hides the row.
                if (coordinates != null && coordinates.isNotEmpty()) {
                    locationText!!.visibility = View.VISIBLE
                    // Upper-casing the country code lets a lowercase us still select the miles
                    // branch.
                    val locale = dialog.context.getCountryCode().toUpperCase()
                    val userCoordinates =
                        ServiceLocator.sessionComponent.onboardingData?.userData?.location?.coordinates
                    // When the current user has no coordinates, reading them throws and the catch
                    // hides the row.
                    val userFirst = userCoordinates!![0]
                    val userSecond = userCoordinates[1]
                    val otherFirst = coordinates[0]
                    val otherSecond = coordinates[1]
                    // The kilometres are rounded before scaling: a rounded distance of 10 becomes
                    // 6.21371 before ceilToWhole.
                    locationText.text = if (locale == "US") {
                        // 0.621371 converts kilometres to miles
                        activity.getString(
                            R.string.miles,
                            ceilToWhole(
                                distanceInKm(
                                    userFirst,
                                    userSecond,
                                    otherFirst,
                                    otherSecond
                                ).roundToInt() * 0.621371
                                ).roundToInt().toString()
                        )
                    } else
                        activity.getString(
                            R.string.kms,
                            distanceInKm(userFirst, userSecond, otherFirst, otherSecond).roundToInt().toString()
                        )
                } else {
                    locationText!!.visibility = View.GONE
                }
            } catch (e: Exception) {
                // Any failure during the distance work, such as a short coordinate list, hides the
                // row instead of showing a partial value.
                locationText!!.visibility = View.GONE
            }
            val followBtn = dialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_follow_in)
            // The button's selected state mirrors the follow state. Its label is a literal follow
            // or unfollow string, not a string resource.
            followBtn?.isSelected = following
            val text = if (following) "unfollow" else "follow"
            followBtn?.text = text
            // The follow listener gets the same label that the button shows, so both reflect the
            // follow state at the time of the response.
            followBtn?.setOnClickListener(RoomFollowClickListener(userDetailReponse, "$text", this))
        }

        response.error?.let {
            // With no error message, the toast falls back to the cannot_fetch_userdetails string.
            activity.showToast(it.message ?: activity.getString(R.string.cannot_fetch_userdetails), Toast.LENGTH_SHORT)
        }
    }
}
