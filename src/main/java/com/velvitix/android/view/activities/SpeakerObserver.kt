/*
 * Observer that fills a speaker-action bottom sheet from a user-details API result. On every
 * emission it hides the loader and shows the user block. When a response is present, it casts it
 * to GetUserDetailsResponse and writes the name, bio, age, profile picture, distance and follow
 * state into the dialog's views, and it gives the report and follow buttons listeners that receive
 * this observer. Response and error are checked separately, so a result that carries both fills
 * the sheet and also shows the error toast.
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
import java.util.Locale
import kotlin.math.roundToLong

/**
 * dialog and activity are public properties, so anything handed this observer, such as the report
 * and follow listeners, can read them.
 */
class SpeakerObserver(
    val dialog: BottomSheetDialog,
    private val view: View,
    val activity: NewRoomActivity,
    isSpeaker: Boolean,
    isAdmin: Boolean,
    userId: String
) : Observer<ApiResponse> {
    override fun onChanged(response: ApiResponse) {
        // The loader is hidden and the user block shown before the response is inspected, so an
        // error result still reveals the block with whatever text it already held.
        val loader = dialog.findViewById<ConstraintLayout>(R.id.layout_inviteSpeaker_loader)
        loader!!.visibility = View.GONE
        val layout_followers = dialog.findViewById<ConstraintLayout>(R.id.layout_roomList_user)
        layout_followers!!.visibility = View.VISIBLE
        if (response.response != null) {
            // The cast throws ClassCastException if the response holds any other type.
            val userDetailsResponse = response.response as GetUserDetailsResponse
            // A null isFollow counts as not following.
            val isfollow = userDetailsResponse.isFollow == true

            val user_first_name = userDetailsResponse.data?.name
            // A null name or bio leaves that view's existing text in place.
            if (user_first_name != null) {
                var tv_speakerAction_userName = dialog.findViewById<TextView>(R.id.tv_speakerAction_userName)
                tv_speakerAction_userName!!.text = user_first_name
            }
            val user_bio = userDetailsResponse.data?.aboutMe
            if (user_bio != null) {
                var tv_speakerAction_bio = dialog.findViewById<TextView>(R.id.tv_speakerAction_bio)
                tv_speakerAction_bio!!.text = user_bio
            }
            val userReport = dialog.findViewById<AppCompatImageView>(R.id.iv_speakerAction_report)
            userReport!!.setOnClickListener(ReportClickListener(userDetailsResponse, this))
            // The age is shown after conversion with toInt(); a missing age hides the label
            // instead.
            if (userDetailsResponse.data?.age != null) {
                var tv_speakerAction_age = dialog.findViewById<TextView>(R.id.tv_speakerAction_age)
                tv_speakerAction_age!!.visibility = View.VISIBLE
                tv_speakerAction_age!!.text = userDetailsResponse.data?.age!!.toInt().toString()
            } else {
                dialog.findViewById<TextView>(R.id.tv_speakerAction_age)!!.visibility = View.GONE
            }
            Glide.with(activity).loadImage(
                dialog.findViewById<AppCompatImageView>(R.id.iv_speakerAction_ProfilePic)!!,
                "${ServiceLocator.sessionComponent.checkAppVersion?.thumbnailImage512}${URLEncoder.encode(userDetailsResponse.data?.id, "UTF-8")}",
                R.drawable.default_user
            )
            try {
                // A target list with one entry passes this check but fails at index 1, and the
                // catch then hides the label.
                if (userDetailsResponse.data?.location?.coordinates != null && userDetailsResponse.data?.location?.coordinates!!.isNotEmpty() == true) {
                   var tv_speakerAction_location = dialog.findViewById<TextView>(R.id.tv_speakerAction_location)
                   tv_speakerAction_location!!.visibility=View.VISIBLE
                  // The country code comes from the dialog's context and is upper-cased with the
                  // default locale before the US comparison below.
                  val countryCode = dialog.context.getCountryCode().uppercase(Locale.getDefault())
                val currentCoordinates = ServiceLocator.sessionComponent.onboardingData?.userData?.location?.coordinates
                // With no current-user coordinates, reading them throws and the catch hides the label.
                val currentLat = currentCoordinates!![0]
                val currentLon = currentCoordinates[1]
                val targetLat = userDetailsResponse.data!!.location!!.coordinates!![0]
                val targetLon = userDetailsResponse.data!!.location!!.coordinates!![1]
                val distanceKm = distanceInKm(currentLat, currentLon, targetLat, targetLon)
                // US users see the distance in miles, everyone else in kilometres
                val locationStrings = if (countryCode == "US") {
                    // The kilometre value is rounded to a whole number before conversion: 12.4 km
                    // becomes 12, and times 0.621371 that gives about 7.46, which ceilToWhole and
                    // roundToLong then turn into the miles text.
                    val miles = ceilToWhole(distanceKm.roundToLong() * 1.0 * 0.621371).roundToLong().toString()
                    activity.getString(R.string.miles, miles)
                } else {
                    val kms = distanceKm.roundToLong().toString()
                    activity.getString(R.string.kms, kms)
                }
                tv_speakerAction_location!!.text = locationStrings
            }
            else{
                dialog.findViewById<TextView>(R.id.tv_speakerAction_location)!!.visibility=View.GONE
            }
            }
            catch (e: java.lang.Exception) {
                dialog.findViewById<TextView>(R.id.tv_speakerAction_location)!!.visibility=View.GONE
            }
            // Safe calls turn every follow step into a no-op if the button is absent, unlike the
            // !! lookups above, which throw.
            val followSpeakerAction =
                dialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_follow_in)
            followSpeakerAction?.isSelected = isfollow
            followSpeakerAction?.text = if (!isfollow) {
                "follow"
            } else {
                "unfollow"
            }
            // The listener receives the same word as the label, the action a click performs:
            // follow when not yet following, unfollow otherwise.
            followSpeakerAction?.setOnClickListener(
                FollowClickListener(
                    userDetailsResponse,
                    if (isfollow) {
                        "unfollow"
                    } else {
                        "follow"
                    },
                    this
                )
            )
        }
        // This check runs whether or not a response was handled above; a null error message falls
        // back to the cannot_fetch_userdetails string.
        val error = response.error
        if (error != null) {
            val msg = error.message ?: activity.getString(R.string.cannot_fetch_userdetails)
            activity.showToast(msg, duration = Toast.LENGTH_SHORT)
        }
    }
}
