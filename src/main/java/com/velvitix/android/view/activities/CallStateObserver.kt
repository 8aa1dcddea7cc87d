package com.velvitix.android.view.activities

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.getSwitchCoins
import com.velvitix.android.utils_new.loadUserImageWithContext
import java.net.URLEncoder
import java.util.Calendar

/**
 * Drives the call screen from an Int state: 0 is ringing, 1 is accepted, and any other value,
 * including null, falls to the in-progress branch.
 */
class CallStateObserver(private val activity: ScheduleAudioVideoCallActivity) : Observer<Int> {

    override fun onChanged(state: Int?) {

        when (state) {
            // Scheduled call is ringing
            0 -> {
                activity.isConnecting = true
                activity.incomingTimerCount = 0
                activity.updateCallViews(durationLimit = 0)
                activity.findViewById<TextView>(R.id.velvitix_audio_call).text =
                    activity.getString(R.string.schedule_call)
                activity.findViewById<TextView>(R.id.incoming_tv_user_name).visibility = View.GONE
                // setOnClickListener replaces any earlier listener, so re-entering this state
                // never stacks handlers.
                activity.findViewById<AppCompatImageButton>(R.id.btn_end_incoming).setOnClickListener {
                    activity.cancelCall()
                }
                activity.findViewById<AppCompatImageButton>(R.id.btn_answer).setOnClickListener {
                    activity.answerCall()
                }
                // If the call is not answered within 30 s, it is cancelled. The later states
                // remove this callback when they clear mainHandler.
                activity.mainHandler.postDelayed({
                    activity.cancelCall()
                }, 30000L)

                val acceptRequest = ServiceLocator.sessionComponent.getAcceptCallRequest()
                if (acceptRequest != null) {
                    Glide.with(activity)
                        .loadUserImageWithContext(
                            activity.findViewById<AppCompatImageView>(R.id.incoming_image_audio_call_user),
                            "${ServiceLocator.sessionComponent.checkAppVersion?.getBlurPic25()}${
                                URLEncoder.encode(
                                    acceptRequest.getMatchUserId(),
                                    "UTF-8"
                                )
                            }", R.drawable.ic_placeholder_profile,
                            ServiceLocator.sessionComponent.getImageSuffix() ?: "c_t",
                            activity
                        )
                    Glide.with(activity)
                        .loadUserImageWithContext(
                            activity.findViewById<AppCompatImageView>(R.id.iv_background),
                            "${ServiceLocator.sessionComponent.checkAppVersion?.getBlurPic25()}${
                                URLEncoder.encode(
                                    acceptRequest.getMatchUserId(),
                                    "UTF-8"
                                )
                            }", R.drawable.ic_placeholder_profile,
                            ServiceLocator.sessionComponent.getImageSuffix() ?: "c_t",
                            activity
                        )
                }
            }
            // Scheduled call was accepted
            1 -> {
                activity.isConnecting = false

                ServiceLocator.appComponent.logEvent("stomp_schedule_audio_call_accepted", null)
                // The null token removes every pending callback and message on mainHandler,
                // including the 30 s auto-cancel posted while ringing. It also removes anything
                // else queued on that handler.
                activity.mainHandler.removeCallbacksAndMessages(null)
                activity.callTimerCount = 0
                activity.updateCallViews(disconnectType = 0)
                activity.checkPermissionsAndStart()

                val acceptRequest = ServiceLocator.sessionComponent.getAcceptCallRequest()
                if (acceptRequest != null) {
                    activity.isChatEnabled = true
                    Glide.with(activity)
                        .loadUserImageWithContext(
                            activity.findViewById<AppCompatImageView>(R.id.iv_connecting_img_videoCallFrag1),
                            "${ServiceLocator.sessionComponent.checkAppVersion?.getBlurPic25()}${
                                URLEncoder.encode(
                                    acceptRequest.getMatchUserId(),
                                    "UTF-8"
                                )
                            }", R.drawable.ic_placeholder_profile,
                            ServiceLocator.sessionComponent.getImageSuffix() ?: "c_t",
                            activity
                        )
                }
            }
            // Call is in progress
            else -> {
                // Clears the handler again, so the auto-cancel is also dropped if this state
                // follows ringing directly.
                activity.mainHandler.removeCallbacksAndMessages(null)
                activity.updateCallViews(goToBack = 0)
                val switchCoins = getSwitchCoins().toString()
                activity.findViewById<TextView>(R.id.tv_audio_to_video_coins).text = switchCoins
                activity.findViewById<TextView>(R.id.text_to_gift).text =
                    "Gift ${ServiceLocator.sessionComponent.getCallMatch()?.getName() ?: ""} $switchCoins coins " +
                            "and switch to video call."
                // The chat and gift icons share one visibility rule: both are hidden when coins
                // are hidden.
                activity.findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_chat).visibility =
                    if (ServiceLocator.sessionComponent.isCoinsHidden()) View.GONE else View.VISIBLE
                activity.findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_giftCoins).visibility =
                    if (ServiceLocator.sessionComponent.isCoinsHidden()) View.GONE else View.VISIBLE
                // This is the calendar year minus the year of birth, so it can be one higher than
                // the true age before the birthday.
                val userAge = Calendar.getInstance().get(Calendar.YEAR)
                    .minus(ServiceLocator.sessionComponent.getCallMatch()?.getYob() ?: 0)

                activity.findViewById<TextView>(R.id.text_to_gift).text =
                    "Gift ${ServiceLocator.sessionComponent.getCallMatch()?.getName() ?: ""} 100 coins " +
                            "and switch to video call."

                activity.setMuteState(activity.isCallReady)
                activity.setSpeakerState(activity.isTimerEnabled)

                activity.findViewById<ConstraintLayout>(R.id.layout_videoCallFrag_call_in_progress).visibility =
                    View.VISIBLE
                activity.findViewById<ConstraintLayout>(R.id.layout_videoCallFrag_connecting).visibility =
                    View.GONE
                activity.findViewById<TextView>(R.id.textView_videoCallFrag_userDetails).text =
                    "${ServiceLocator.sessionComponent.getCallMatch()?.getName()}" +
                            ", $userAge"

                // getCallTime() is in seconds and is converted to milliseconds, so 60 gives 60000.
                // With no call match, the countdown gets 2000 ms.
                val callTimer =
                    (ServiceLocator.sessionComponent.getCallMatch()?.getCallTime()?.toInt() ?: 2) * 1000
                activity.callTime = ServiceLocator.sessionComponent.getCallMatch()?.getCallTime() ?: 60
                // Video mode is on when no remote video track exists yet or coins are hidden. In
                // that mode, the video-start prompt and the request button are hidden.
                activity.isVideoMode =
                    activity.remoteVideoTrack == null || ServiceLocator.sessionComponent.isCoinsHidden()
                if (activity.isVideoMode) {
                    activity.findViewById<ConstraintLayout>(R.id.tv_video_start).visibility = View.GONE
                    activity.findViewById<AppCompatButton>(R.id.btn_tab_to_request).visibility = View.GONE

                }

                // Each emission of this state re-runs the branch, but this check means the
                // countdown is started only once.
                if (activity.countDownTimer == null) {
                    activity.startCountdown(callTimer)
                }

                // Listeners are rebound on every in-progress emission. Each one replaces the
                // previous listener rather than adding another.
                activity.findViewById<ConstraintLayout>(R.id.button_videoFrag_endCall).setOnClickListener {
                    activity.hangupClicked()
                }
                activity.findViewById<AppCompatButton>(R.id.btn_tab_to_request).setOnClickListener {
                    activity.getGiftCategories()
                }
                activity.findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_giftCoins)
                    .setOnClickListener {
                        activity.getGiftCategories()
                    }
                activity.findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_speaker).setOnClickListener {
                    activity.setSpeakerState(!activity.isTimerEnabled)
                }
                activity.findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_mute).setOnClickListener {
                    activity.setMuteState(!activity.isCallReady)
                }
                activity.findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_chat).setOnClickListener {
                    activity.sendChatRequest()
                }
                activity.findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_report).setOnClickListener {
                    activity.showReportContainer()
                }
            }
        }

    }
}
