package com.velvitix.android.view.activities

import android.app.Dialog
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.velvitix.android.R
import app.transactions.GiftCoinsResponse
import com.velvitix.android.data.remote.coins.coins_data.CoinsEntry
import app.model.DeductChatCoinResponse
import app.audio.request.PushMessageRequest
import com.velvitix.android.dataModels.audio_call.CallEndedRequest
import com.velvitix.android.dataModels.audio_call.CallMatchData
import com.velvitix.android.dataModels.audio_call.MyCandidateModel
import com.velvitix.android.dataModels.audio_call.MySDPModel
import com.velvitix.android.dataModels.audio_call.PayloadCandidate
import com.velvitix.android.notification.AudioCallService
import com.velvitix.android.notification.BluetoothConnectionReceiver
import com.velvitix.android.notification.ScheduleAudioBackgroundService
import app.audio.signalling.PeerConnectionObserver
import com.velvitix.android.utils_new.chatevents.SocketEvent
import com.velvitix.android.utils_new.chatevents.GenderPreference
import com.velvitix.android.utils_new.CallAudioController
import com.velvitix.android.utils_new.CallSignalingManager
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.SdpObserverAdapter
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.cancelIncomingCallNotification
import com.velvitix.android.utils_new.getDisplayWidth
import com.velvitix.android.utils_new.getMinAge
import com.velvitix.android.utils_new.getSwitchCoins
import com.velvitix.android.utils_new.hasEnoughCoins
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.resetPlaybackSessions
import com.velvitix.android.utils_new.showGiftCoinsConfirmation
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.showToast
import app.viewmodel.AudioCallViewModel
import app.viewmodel.CallSignalingViewModel
import app.viewmodel.ChatFragViewModel
import org.webrtc.Camera1Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.velvitix.android.utils_new.loadUserImageWithContext
import com.velvitix.android.utils_new.isSubscriptionActive
import java.net.URLEncoder
import java.util.Calendar

class ScheduleAudioVideoCallActivity : BaseActivity() {
    /**
     * One EGL context is shared by both renderers, the video encoder and decoder factories and the
     * capture SurfaceTextureHelper, so onDestroy releases it only after all of those.
     */
    private val eglBase: EglBase by lazy { EglBase.create() }
    /**
     * All three view models are scoped to this activity through ViewModelProvider(this), so each
     * lazy property returns the same instance for the activity's life.
     */
    internal val callViewModel: AudioCallViewModel by lazy { ViewModelProvider(this)[AudioCallViewModel::class.java] }
    internal val balanceViewModel: ChatFragViewModel by lazy {
        ViewModelProvider(this)[ChatFragViewModel::class.java]
    }
    /**
     * Starts true and is re-applied through setSpeakerState when the call reaches the in-progress
     * state, so the call begins on the speakerphone unless Bluetooth SCO is connected.
     */
    internal var isSpeakerOn = true

    internal val webRtcViewModel: CallSignalingViewModel by lazy {
        ViewModelProvider(this)[CallSignalingViewModel::class.java]
    }
    /**
     * Width in pixels that the timer bar shrinks across, the display width less a 40sdp margin;
     * for example a 1080 px display with _40sdp resolving to 120 px gives 960.
     */
    private val progressBarWidth by lazy {
        (getDisplayWidth() - resources.getDimension(R.dimen._40sdp)).toInt()
    }
    private val progressBarHeight by lazy {
        (resources.getDimension(R.dimen._50sdp)).toInt()
    }
    /**
     * Holds at most the end-call dialog from showEndCallDialog; dismissCurrentPopup closes it and
     * clears the reference so a repeated dismiss does nothing.
     */
    private var popupDialog: Dialog? = null
    /**
     * Stays null until the first in-progress state, and the in-progress branch starts a timer only
     * while it is null.
     */
    private var countDownTimer: CountDownTimer? = null
    private var peerConnectionFactory: PeerConnectionFactory? = null
    internal var peerConnection: PeerConnection? = null
    private var videoSource: VideoSource? = null
    private var isBluetoothConnected = false
    /**
     * Only the first SDP_ANSWER is applied to the peer connection; later answers are dropped by
     * this flag.
     */
    private var isSdpAnswered = false
    /**
     * Set in the in-progress state; while true the tap-to-request button is hidden and
     * setActionButton reports disabled states as a toast instead of changing the button.
     */
    private var isVideoMode = false
    /**
     * Becomes true in enableVideoViews and keeps the switch-to-video gift and the REQUEST_START
     * log from running a second time.
     */
    private var isVideoStarted = false
    private var dataChannel: DataChannel? = null
    private var isConnectionAttempted = false
    internal var isMicrophoneMuted = false
    /**
     * Ticks left before the countdown re-enables the action button; setActionButton sets 40 when
     * disabling, each tick lowers it while above 1, so 39 ticks count it down to 1 and the 40th
     * tick calls setActionButton("TAP", true), which resets it to 0.
     */
    private var retryCount = 0
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    private var localVideoTrack: VideoTrack? = null
    private var remoteVideoTrack: VideoTrack? = null
    private var videoCapturer: VideoCapturer? = null
    /**
     * Elapsed seconds of the countdown, updated every tick; sendCallEnded never reports a duration
     * above it, so an ending before the countdown starts reports 0.
     */
    private var durationLimit = 0
    /**
     * Set on the first ICE CONNECTED; it picks the back-press dialog, how an incoming phone call
     * ends this call and which reason an ICE failure reports.
     */
    private var isCallInProgress = false
    private var isReconnecting = false
    /**
     * Countdown length in seconds, replaced by callData.callTime in the in-progress state; used to
     * turn remaining milliseconds into elapsed seconds.
     */
    private var callTimeoutSeconds = 60
    private var retryHandler = Handler(Looper.getMainLooper())
    /**
     * Drives CallStateObserver; onCreate posts the intent's status, the answer button posts 1 and
     * ICE CONNECTED posts 2.
     */
    internal val callStateLiveData = MutableLiveData<Int>()
    /**
     * True while ringing and false once answered; a back press while still true hangs up directly
     * without a dialog.
     */
    private var isConnecting = true
    /**
     * Carries the start steps (300 ms search, 3 s WebRTC) and every timeout (30 s ringing, 15 s
     * signaling, 10 s after a match); removeCallbacksAndMessages(null) clears all of them at once.
     */
    private var mainHandler = Handler(Looper.getMainLooper())
    private fun stopAudioService() {
        try {
            // Exceptions from stopService are swallowed so the teardown that calls this keeps
            // going.
            stopService(Intent(this, ScheduleAudioBackgroundService::class.java))
        } catch (_: Exception) {
        }
    }

    /**
     * Registered both on the channel this side creates in createOffer and on a channel the remote
     * peer opens through onDataChannel.
     */
    private val dataChannelObserver = object : DataChannel.Observer {
        override fun onBufferedAmountChange(l: Long) {}
        override fun onStateChange() {}
        override fun onMessage(buffer: DataChannel.Buffer) {
            // The buffer's data is valid only during this callback, so it is decoded here.
            val message = decodeBufferText(buffer.data)
            // Data channel callbacks arrive off the main thread, and endCall touches views, so the
            // check runs on the UI thread.
            runOnUiThread {
                val platform = ServiceLocator.sessionComponent.callData?.matchUserType
                // Only binary buffers count, matching the binary "hangup" that endCall sends; an
                // ios peer must send text containing "hangup" after trimming, an android peer ends
                // the call with any binary message, and an unknown or null platform is ignored.
                if (platform != null && buffer.binary) {
                    val isHangupMessage = when {
                        platform.equals("ios", ignoreCase = true) &&
                            message?.trim()?.contains("hangup") == true ->
                            true

                        platform.equals("android", ignoreCase = true) ->
                            true

                        else -> false
                    }

                    if (isHangupMessage) {
                        endCall(CallHangUpReason.HANG_UP_BY_OTHER_USER)
                    }
                }
            }
        }
    }

    private fun decodeBufferText(buffer: ByteBuffer): String? {
        return try {
            // An array-backed buffer is read in place from arrayOffset plus position for the
            // remaining bytes, which leaves the buffer's position untouched.
            if (buffer.hasArray()) {
                String(
                    buffer.array(),
                    buffer.arrayOffset() + buffer.position(),
                    buffer.remaining(),
                    Charsets.UTF_8
                )
            } else {
                // A direct buffer has no backing array, so its bytes are copied through a
                // duplicate, which reads without moving the original buffer's position.
                val bytes = ByteArray(buffer.remaining())
                buffer.duplicate().get(bytes)
                String(bytes, Charsets.UTF_8)
            }
        } catch (e: Exception) {
            e.stackTrace.toString()
        }
    }

    /**
     * Wraps the UTF-8 bytes without copying them again; "hangup" becomes a 6-byte buffer.
     */
    private fun encodeMessage(text: String) = ByteBuffer.wrap(text.toByteArray(Charsets.UTF_8))

    internal fun setActionButton(text: String, isEnabled: Boolean) {
        if (!isVideoMode) {
            // In audio mode a disabled button keeps the selected look as its greyed state and arms
            // retryCount so the countdown turns it back into "TAP" about 40 ticks later.
            findViewById<Button>(R.id.btn_tab_to_request).let {
                it.visibility = View.VISIBLE
                it.isEnabled = isEnabled
                it.isSelected = !isEnabled
                it.text = text
                retryCount = if(!isEnabled) 40 else 0
            }
        } else {
            // In video mode an enabled request needs no feedback, so only disabled messages are
            // shown.
            if (!isEnabled) showToast(text, Toast.LENGTH_SHORT, Gravity.CENTER)
        }

    }

    /**
     * The remote track arrives disabled from onAddTrack; this enables it, attaches the local
     * camera track to the small renderer, hides the in-progress overlay and makes the parent
     * transparent so both surfaces show through.
     */
    private fun enableVideoViews() {
        isVideoStarted = true
        remoteVideoTrack?.setEnabled(true)
        localVideoTrack?.addSink(findViewById(R.id.surfaceViewRenderer_videoCallActivity_localVideoView))
        findViewById<ConstraintLayout>(R.id.frameLayoutvideoCallFrag_call_in_progress).visibility =
            GONE
        findViewById<SurfaceViewRenderer>(R.id.surfaceViewRenderer_videoCallActivity_localVideoView).visibility =
            VISIBLE
        findViewById<FrameLayout>(R.id.layout_videoCall_calling_parent).setBackgroundColor(Color.TRANSPARENT)
        findViewById<SurfaceViewRenderer>(R.id.surfaceViewRenderer_videoCall_remoteVideoView).visibility =
            VISIBLE
    }

    /**
     * Undoes registerReceivers and stops the background audio service; it is reached from
     * endCallSession, endCall and onDestroy, and each caller wraps it in a try block.
     */
    private fun releaseCallResources() {
        stopAudioService()
        unregisterReceiver(incomingCallReceiver)
        unregisterReceiver(bluetoothReceiver)
        unregisterReceiver(coinsNotificationReceiver)
    }

    private val signalingConnectionListener = object : CallSignalingViewModel.ConnectionListener {
        // Runs when signaling connects; the stored accept request is marked accepted and sent as
        // JSON, and nothing is sent once MATCH_FOUND or CALL_SKIP has cleared acceptRequest.
        override fun onConnected() {
            val data = ServiceLocator.sessionComponent.acceptRequest
            if (data != null) {
                data.isAccept = true
                "data found and set${Gson().toJson(data)}"
                webRtcViewModel.sendConnect(Gson().toJson(data))
            }
        }

        override fun onDisconnected() {}
    }

    /**
     * Each reason maps to a server string in sendCallEnded and also decides in endCall whether
     * "hangup" goes over the data channel, whether the ending is reported and whether a non-host
     * opens AudioVideoCallActivity afterwards.
     */
    enum class CallHangUpReason {
        REPORT,
        HANG_UP_BY_USER,
        HANG_UP_BY_OTHER_USER,
        TIMEOUT,
        INTERRUPT_BY_USER,
        INTERRUPT_BY_WEB_RTC,
        NOT_CONNECTED,
        RINGING,
        COINS_OVER,
        SKIPPED
    }

    /**
     * The type strings exchanged through CallSignalingManager's request listener and logged by
     * webRtcViewModel.logCallRequest when a video request changes state.
     */
    enum class CallRequestType(val type: String) {
        REQUEST_PENDING("pending"),
        REQUEST_ACCEPTED("accepted"),
        REQUEST_REJECTED("rejected"),
        REQUEST_START("start")
    }

    /**
     * The observer is attached with the activity as owner when the field is built, so signaling
     * events posted by webRtcViewModel.connect are handled only while the activity is active, as
     * LiveData delivers only to active owners.
     */
    private val callStatusLiveData = MutableLiveData<CallSignalingViewModel.CallingData>().apply {
        observe(this@ScheduleAudioVideoCallActivity) { callingData ->
            when (callingData.callBacks) {
                SocketEvent.MATCH_FOUND -> {
                    val matchData = callingData.data as CallMatchData?
                    runOnUiThread {
                        // Clearing the accept request keeps the connect listener from sending the
                        // accept again if signaling reconnects.
                        ServiceLocator.sessionComponent.acceptRequest = null
                        dismissCurrentPopup()
                        createOffer(matchData)
                        ServiceLocator.appComponent.logEvent("stomp_schedule_audio_match_found", null)
                        // Every pending timeout, including the 15 s one armed in
                        // connectOrDisconnect, is replaced by a 10 s limit for ICE to connect; ICE
                        // CONNECTED clears it.
                        mainHandler.removeCallbacksAndMessages(null)
                        mainHandler.postDelayed({
                            ServiceLocator.appComponent
                                .logEvent("stomp_schedule_audio_call_failed_after", null)
                            endCall(CallHangUpReason.NOT_CONNECTED)
                        }, 10000)
                    }
                }

                SocketEvent.SDP_ANSWER -> {
                    val payload = callingData.data as String
                    // The flag is set before applying, so a repeated answer for the same offer
                    // never reaches setRemoteDescription.
                    if (!isSdpAnswered) {
                        isSdpAnswered = true
                        setRemoteDescription(payload)
                    }
                }

                SocketEvent.ICE_CANDIDATE -> {
                    val payload = callingData.data as String
                    // Candidates arriving before peerConnection exists are dropped by the safe
                    // call inside addIceCandidate.
                    addIceCandidate(payload)
                }

                // Only a skip for the current matchId ends the call, through the default SKIPPED
                // reason, which is neither reported nor sent as "hangup"; a payload that fails the
                // String cast ends the call as well.
                SocketEvent.CALL_SKIP -> try {
                    val skippedMatchId = callingData.data as String
                    ServiceLocator.sessionComponent.callData?.matchId?.let { matchId ->
                        if (skippedMatchId == matchId) {
                            "skip $matchId"
                            ServiceLocator.sessionComponent.acceptRequest = null
                            endCall()
                        }
                    }
                } catch (e: Exception) {
                    endCall()
                }

                else -> {}
            }
        }
    }

    private fun checkPermissions() {
        // Bluetooth SCO is enabled before the permission check so audio can route to a headset as
        // soon as the call starts.
        CallAudioController.enableBluetoothSco()
        if (ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // With all three permissions held the call starts only when online; offline shows a
            // snackbar and leaves the connecting panel up.
            if (isOnline()) {
                startLocalCall()
            } else {
                findViewById<View>(R.id.constraintLayout_parent_videoCall).showSnackbar(
                    getString(R.string.no_internet_found_check_your_connection_or_try_again),
                    Snackbar.LENGTH_SHORT
                )
            }
        } else {
            // Request code 420 is matched in onRequestPermissionsResult, which starts the call or
            // closes the screen.
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    android.Manifest.permission.RECORD_AUDIO,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.CAMERA
                ), 420
            )
        }
    }


    private fun sendCallEnded(hangUpReason: CallHangUpReason) {
        var reasonType = ""
        // COINS_OVER and RINGING are reported under the same string as the user's own hang-up; a
        // reason without a branch leaves the string empty.
        when (hangUpReason) {
            CallHangUpReason.REPORT -> reasonType = "report"
            CallHangUpReason.HANG_UP_BY_USER, CallHangUpReason.COINS_OVER, CallHangUpReason.RINGING -> reasonType =
                "hangupbyuser"

            CallHangUpReason.HANG_UP_BY_OTHER_USER -> reasonType = "hangupbyotheruser"
            CallHangUpReason.TIMEOUT -> reasonType = "timeout"
            CallHangUpReason.INTERRUPT_BY_USER -> reasonType = "interruptbyuser"
            CallHangUpReason.INTERRUPT_BY_WEB_RTC -> reasonType = "interruptbywebrtc"
            CallHangUpReason.NOT_CONNECTED -> reasonType = "notconnected"
            else -> {}
        }
        // Nothing is sent without callData and a matchId. Interrupts and NOT_CONNECTED report 0
        // seconds, and the others report callTime (60 when missing) capped by durationLimit: a 300
        // s call ended 95 s in reports 95.
        ServiceLocator.sessionComponent.callData?.let {
            it.matchId?.let { matchId ->
                val duration =
                    if (hangUpReason == CallHangUpReason.INTERRUPT_BY_USER || hangUpReason == CallHangUpReason.INTERRUPT_BY_WEB_RTC
                        || hangUpReason == CallHangUpReason.NOT_CONNECTED
                    ) 0
                    else
                        ServiceLocator.sessionComponent.callData?.callTime
                            ?: 60

                // Use the smaller value between duration and durationLimit
                val finalDuration = if (duration > durationLimit) durationLimit else duration


                // The last argument is passed as true for every ending sent from here.
                val callEndedRequest = CallEndedRequest(
                    matchId,
                    reasonType,
                    finalDuration.toString(),
                    true
                )
                callViewModel.sendCallEnded(callEndedRequest)
            }
        }
    }

    /**
     * Tears down the call without reporting it to the server, for declines, late answers and phone
     * calls that ring before connecting; capture stops before the remote renderer is released and
     * the peer closes before signaling disconnects.
     */
    private fun endCallSession() {
        CallAudioController.stopPlayerIfPlaying()
        try {
            videoCapturer?.stopCapture()
            findViewById<SurfaceViewRenderer>(R.id.surfaceViewRenderer_videoCall_remoteVideoView).release()
            peerConnection?.close()
            peerConnection = null
            connectOrDisconnect()
            releaseCallResources()
            stopService(Intent(this, AudioCallService::class.java))
        } catch (_: Exception) {
            // Whether a step throws or not, the finally block clears every pending timeout and
            // finishes the task, so the screen always closes.
            finishAndRemoveTask()
        } finally {
            mainHandler.removeCallbacksAndMessages(null)
            finishAndRemoveTask()
        }
    }

    /**
     * Prefers the first front-facing camera, falls back to the first other camera, and returns
     * null with no cameras, in which case initializeWebRtc adds only the audio track.
     */
    private fun createCapturer(enumerator: CameraEnumerator): VideoCapturer? {
        val deviceNames = enumerator.deviceNames
        for (deviceName in deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                return enumerator.createCapturer(deviceName, null)
            }
        }
        for (deviceName in deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                return enumerator.createCapturer(deviceName, null)
            }
        }
        return null
    }

    /**
     * For a pending request, Yes answers "accepted" and No answers "rejected". A
     * rejected request shows only OK, which just dismisses.
     */
    private fun showRequestDialog(type: String?, retryOrSkipRequest: (String) -> Unit) {
        // Not cancelable, so the user has to choose a button. For any type other than rejected,
        // including null, Yes and No are shown and OK is hidden; only a pending type gets the
        // "requested" text, every other type the "rejected" text.
        val dialog = Dialog(this)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_video_request_handling)

        val isRequestPending = type == CallRequestType.REQUEST_PENDING.type
        val dialogText = if (isRequestPending) {
            "${
                ServiceLocator.sessionComponent.callData?.name.orEmpty()
            } has requested you to switch to video call."
        } else {
            "${
                ServiceLocator.sessionComponent.callData?.name.orEmpty()
            } has rejected your video request, you can request again or continue voice call."
        }

        dialog.findViewById<Button>(R.id.button_yes).apply {
            if (type == CallRequestType.REQUEST_REJECTED.type) {
                visibility = GONE
            } else {
                setOnClickListener {
                    // The action button is disabled before the answer goes out, which also arms
                    // the 40-tick re-enable in case the switch never completes.
                    setActionButton("Video-Call Beginning", false)
                    retryOrSkipRequest.invoke(CallRequestType.REQUEST_ACCEPTED.type)
                    dialog.dismiss()
                }
            }
        }

        dialog.findViewById<Button>(R.id.button_no).apply {
            if (type == CallRequestType.REQUEST_REJECTED.type) {
                visibility = GONE
            } else {
                setOnClickListener {
                    retryOrSkipRequest.invoke(CallRequestType.REQUEST_REJECTED.type)
                    dialog.dismiss()
                }
            }
        }

        dialog.findViewById<TextView>(R.id.tv_request_text).text = dialogText

        dialog.findViewById<Button>(R.id.button_ok).apply {
            if (type != CallRequestType.REQUEST_REJECTED.type) {
                visibility = GONE
            } else {
                setOnClickListener {
                    dialog.dismiss()
                }
            }
        }

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
    }

    internal fun hangUpCall(text: String, isMissed: Boolean = false) {
        // Stops the skip listener first so a late skip event cannot end the closing screen again
        // through the missed-call path.
        callViewModel.stopCallSkippedListener()
        CallAudioController.stopPlayer()
        showToast(text, gravity = Gravity.NO_GRAVITY)
        // endCallSession finishes the task; the host preferences reset and the missed-call start
        // of MainActivity with is_missed run after it.
        endCallSession()
        if (ServiceLocator.sessionComponent.isHost) balanceViewModel.setDefaultPreferences()
        if (isMissed) {
            if (ServiceLocator.sessionComponent.isHost) {
            }
            ServiceLocator.appComponent.logEvent("stomp_schedule_audio_call_missed", null)
            startActivity(Intent(this, MainActivity::class.java).putExtra("is_missed", true))
        } else {
            ServiceLocator.appComponent.logEvent("stomp_schedule_audio_call_decline", null)
        }
    }

    private fun dismissCurrentPopup() {
        // Safe to call with no dialog open; several endings call it before closing the screen.
        popupDialog?.dismiss()
        popupDialog = null
    }

    private fun showEndCallDialog(
        message: String,
        buttonTextEnd: String,
        buttonTextCancel: String,
        onEndClicked: () -> Unit
    ) {
        // The reference is replaced without dismissing an earlier dialog; onBackPressed dismisses
        // first. The End button only runs onEndClicked, and endCall later closes the dialog
        // through dismissCurrentPopup.
        popupDialog = Dialog(this)
        popupDialog!!.setContentView(R.layout.end_chat_popup)
        popupDialog?.setCancelable(false)
        popupDialog?.findViewById<TextView>(R.id.textView_endChatPopup_title)?.text = message
        popupDialog?.findViewById<Button>(R.id.button_endChatPopup_end)?.apply {
            text = buttonTextEnd
            setOnClickListener { onEndClicked() }
        }

        popupDialog?.findViewById<Button>(R.id.button_endChatPopup_cancel)?.apply {
            text = buttonTextCancel
            setOnClickListener {
                popupDialog?.dismiss()
                popupDialog = null
            }
        }

        popupDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        popupDialog?.show()
    }

    /**
     * Pads to two digits for the timer text: 7 gives "07" and 12 stays "12".
     */
    private fun formatTwoDigits(value: Long): String = if (value < 10) "0$value" else "$value"

    private fun startCountdownTimer(millisInFuture: Long) {
        // Ticks once a second; each tick turns the remaining time into elapsed whole seconds,
        // (millisInFuture - millisUntilFinished) / 1000, and keys every timed event off that
        // number.
        countDownTimer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                try {

                    val isFiveSeconds =
                        (millisInFuture - millisUntilFinished) / 1000 == 5L
                    val isNineSeconds =
                        (millisInFuture - millisUntilFinished) / 1000 == 9L
                    val isTenSeconds =
                        (millisInFuture - millisUntilFinished) / 1000 == 10L
                    // True at elapsed 20, 80, 140 and so on; below 20 the Kotlin remainder is
                    // negative (5 - 20 gives -15), so no charge falls before the twentieth second.
                    val isMinuteInterval =
                        (((millisInFuture - millisUntilFinished) / 1000) - 20) % 60 == 0L
                    // A call flagged isFirst3Call ends itself as the user's own hang-up at 18
                    // seconds elapsed.
                    val isHangUp =
                        ((millisInFuture - millisUntilFinished) / 1000 == 18L) && (ServiceLocator.sessionComponent
                            .callData?.isFirst3Call == true)
                    if (isHangUp) {
                        endCall(CallHangUpReason.HANG_UP_BY_USER)
                    } else if (isMinuteInterval) {
                        // Minute number charged: elapsed 20 gives (0 / 60) + 1 = 1 and elapsed 80
                        // gives 2, passed to deductCoinsPerMinute as duration.
                        val minutesElapsed =
                            (((millisInFuture - millisUntilFinished) / 1000) - 20) / 60 + 1
                        deductCoinsPerMinute(minutesElapsed.toInt())
                    }
                    // The report hint fades in at 5 s, fades out at 9 s and is forced hidden with
                    // the icon deselected at 10 s.
                    if (isFiveSeconds) {
                        animateReportView(View.VISIBLE, true)
                    }else if(isNineSeconds){
                        animateReportView(View.GONE, false)
                    }
                    else if (isTenSeconds) {
                        findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_report).isSelected =
                            false
                        findViewById<TextView>(R.id.tv_report).visibility = View.GONE
                        findViewById<AppCompatImageView>(R.id.iv_down_arrow_video).visibility = View.GONE
                    }
                    // Until video starts in audio mode, each tick counts retryCount down and then
                    // keeps the request button enabled as "TAP".
                    if (!isVideoStarted) {
                        if (isVideoMode.not()) {
                            if(retryCount>1)retryCount--
                            else setActionButton("TAP", true)
                        }
                    }
                    // Elapsed seconds against the configured length: with callTimeoutSeconds 60
                    // and 45500 ms left, 60 - 45 gives 15.
                    val timerElapsed =
                        (callTimeoutSeconds - (millisUntilFinished / 1000)).toInt()
                    durationLimit = timerElapsed
                    // Fractions of the whole countdown; maxProgress is one second ahead of
                    // progressLeft, so the bar animates from the previous width toward the current
                    // one.
                    val maxProgress = (millisUntilFinished + 1000).toFloat() / millisInFuture
                    val progressLeft = millisUntilFinished.toFloat() / millisInFuture
                    val progressChanged = (callTimeoutSeconds - (millisUntilFinished / 1000)).toInt()
                    durationLimit = progressChanged

                    findViewById<TextView>(R.id.tv_video_timer_for_call).text = getString(
                        R.string.ends_in,
                        "${formatTwoDigits((millisUntilFinished / 1000 / 60) % 60)}:${
                            formatTwoDigits((millisUntilFinished / 1000 % 60))
                        }"
                    )

                    val xTo = maxProgress * progressBarWidth.toFloat()
                    val xFrom = progressLeft * progressBarWidth.toFloat()

                    // Update progress bar
                    findViewById<View>(R.id.view_progress).animate().translationXBy(xTo)
                        .translationX(xFrom).duration = 1000
                    // Width follows the remaining fraction: 30000 ms left of 60000 on a 960 px bar
                    // gives 480 px.
                    findViewById<View>(R.id.view_progress).layoutParams =
                        ConstraintLayout.LayoutParams(xFrom.toInt(), progressBarHeight)
                    findViewById<TextView>(R.id.tv_video_timer_for_call).text =
                        getString(
                            R.string.ends_in,
                            "${formatTwoDigits((millisUntilFinished / 1000 / 60) % 60)}:${
                                formatTwoDigits((millisUntilFinished / 1000 % 60))
                            }"
                        )
                } catch (_: IllegalStateException) {
                }
            }

            override fun onFinish() {
                // TIMEOUT is reported to the server only if a connection was attempted, and a
                // non-host then opens AudioVideoCallActivity.
                endCall(CallHangUpReason.TIMEOUT)
            }
        }.start()
    }

    internal fun setMuteState(isMuted: Boolean) {
        // Stores the flag so the in-progress state can re-apply it; only muting is logged, not
        // unmuting.
        isMicrophoneMuted = isMuted
        findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_mute).isSelected = isMuted
        if (isMuted) ServiceLocator.appComponent.logEvent("stomp_schedule_audio_mphone_mute", null)
        CallAudioController.muteMicrophone(isMuted)
    }

    internal fun setSpeakerState(isSpeaker: Boolean) {
        // While Bluetooth SCO is connected the speaker cannot be toggled, and the stored flag and
        // icon stay as they were.
        if (!isBluetoothConnected) {
            isSpeakerOn = isSpeaker
            // The icon is selected when the speaker is off.
            findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_speaker).isSelected =
                !isSpeaker
            if (!isSpeaker) ServiceLocator.appComponent.logEvent(
                "stomp_schedule_audio_speaker_mute",
                null
            )
            CallAudioController.setSpeakerphone(isSpeaker)
        } else runOnUiThread {
            Toast.makeText(
                this@ScheduleAudioVideoCallActivity, "Connected with Bluetooth", Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun startCallFlow(callingStatus: Int) {
        ServiceLocator.appEventsLogger.logEvent("switch_to_schedule_call")
        ServiceLocator.appComponent.logEvent("switch_to_schedule_call", null)
        // A skip reported for the stored matchId before the call connects ends the screen as a
        // missed call.
        callViewModel.callSkipped.observe(this@ScheduleAudioVideoCallActivity) {
            if (it) {
                hangUpCall(
                    getString(
                        R.string.call_missed
                    ), isMissed = true
                )
            }
        }
        // The value is set before observing, so the new observer receives it once the activity is
        // active and the first state runs without another post.
        callStateLiveData.value = callingStatus
        findViewById<ConstraintLayout>(R.id.button_videoFrag_endCall).clipToOutline = true
        // Each value posted to callStateLiveData moves the screen on: 0 ringing, 1 answered, any
        // other value connected, which starts the countdown once.
        callStateLiveData.observe(this@ScheduleAudioVideoCallActivity, CallStateObserver(this@ScheduleAudioVideoCallActivity))
    }

    /**
     * Every panel defaults to GONE, so a caller names only the panel to show and the others are
     * hidden in the same call.
     */
    private fun updateViewVisibility(
        incomingVisibility: Int = View.GONE,
        connectingVisibility: Int = View.GONE,
        callInProgressVisibility: Int = View.GONE
    ) {
        findViewById<View>(R.id.incoming_call).visibility = incomingVisibility
        findViewById<ConstraintLayout>(R.id.layout_videoCallFrag_call_in_progress).visibility =
            callInProgressVisibility
        findViewById<ConstraintLayout>(R.id.layout_videoCallFrag_connecting).visibility =
            connectingVisibility
    }

    /**
     * Both renderers need the shared EGL context before any track is attached as a sink; media
     * overlay ordering keeps both surfaces above the rest of the layout.
     */
    private fun initLocalRenderers() {
        findViewById<SurfaceViewRenderer>(R.id.surfaceViewRenderer_videoCall_remoteVideoView)
            .init(eglBase.eglBaseContext, null)
        findViewById<SurfaceViewRenderer>(R.id.surfaceViewRenderer_videoCallActivity_localVideoView)
            .init(eglBase.eglBaseContext, null)
        findViewById<SurfaceViewRenderer>(R.id.surfaceViewRenderer_videoCall_remoteVideoView)
            .setZOrderMediaOverlay(true)
        findViewById<SurfaceViewRenderer>(R.id.surfaceViewRenderer_videoCallActivity_localVideoView)
            .setZOrderMediaOverlay(true)
    }

    private fun setRemoteDescription(payload: String) {
        // The payload is Base64 without line wrapping around JSON for MySDPModel, and its type
        // string is mapped to a SessionDescription type through its canonical form.
        val decodedString = Base64.decode(payload, Base64.NO_WRAP)
        val sdp = Gson().fromJson(String(decodedString), MySDPModel::class.java)

        peerConnection?.setRemoteDescription(
            SdpObserverAdapter("localSetRemote"),
            SessionDescription(
                SessionDescription.Type.fromCanonicalForm(sdp.payload.type),
                sdp.payload.sdp
            )
        )
    }

    private fun addIceCandidate(payload: String) {
        // Candidates use the same Base64 JSON wrapping as SDP, decoded into MyCandidateModel
        // before building the IceCandidate.
        val decodedString = Base64.decode(payload, Base64.NO_WRAP)
        val iceCandidate = Gson().fromJson(String(decodedString), MyCandidateModel::class.java)

        peerConnection?.addIceCandidate(
            IceCandidate(
                iceCandidate.payload.sdpMid,
                iceCandidate.payload.sdpMLineIndex,
                iceCandidate.payload.sdp
            )
        )
    }

    private fun startLocalCall() {
        initLocalRenderers()
        // Marks a call as ongoing for the session; endCall and onBackPressed set it back to false.
        ServiceLocator.sessionComponent.onGoingCall = (true)
        isCallInProgress = false
        cancelIncomingCallNotification()
        // Searching starts 300 ms later, and registering the receivers right after means a phone
        // call or Bluetooth change during setup is already caught.
        mainHandler.postDelayed({
            startSearching()
        }, 300)
        registerReceivers()
    }

    private fun registerReceivers() {
        // Phone state changes, coin gift broadcasts and SCO audio state changes each get a
        // receiver; releaseCallResources unregisters the same three.
        val filter = IntentFilter()
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        registerReceiver(incomingCallReceiver, filter)
        val filterNot = IntentFilter("COINS_GIFTED_NOTIFICATION")
        registerReceiver(coinsNotificationReceiver, filterNot)
        val filterBluetooth =
            IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
        registerReceiver(bluetoothReceiver, filterBluetooth)
    }

    private fun animateReportView(visibility: Int, isAnimatingIn: Boolean) {
        // The report icon's selected state follows the direction of the fade.
        findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_report).isSelected =
            isAnimatingIn
        val animation: Animation = if (isAnimatingIn) {
            AnimationUtils.loadAnimation(this, R.anim.anim_fade_in)
        } else {
            AnimationUtils.loadAnimation(this, R.anim.anim_fade_out)
        }
        animation.setAnimationListener(object : Animation.AnimationListener {
            // Both views are shown when either fade starts and take the requested visibility when
            // it ends, so a fade-out actually hides them only at the end.
            override fun onAnimationStart(animation: Animation) {
                findViewById<TextView>(R.id.tv_report).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_down_arrow_video).visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<TextView>(R.id.tv_report).visibility = visibility
                findViewById<AppCompatImageView>(R.id.iv_down_arrow_video).visibility = visibility
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        findViewById<TextView>(R.id.tv_report).startAnimation(animation)
        findViewById<AppCompatImageView>(R.id.iv_down_arrow_video).startAnimation(animation)
    }

    internal fun setChatButtonState(isEnabled: Boolean) {
        // A disabled chat button is drawn selected, the same inverted look as the action button.
        findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_chat).isEnabled = isEnabled
        findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_chat).isSelected = !isEnabled
    }

    internal fun showGiftDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_gift_coins)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // Placed at the bottom, lifted by 210sdp, full width.
        dialog.window?.attributes?.apply {
            y = resources.getDimension(R.dimen._210sdp).toInt()
            gravity = Gravity.BOTTOM
        }?.let { dialog.window?.attributes = it }
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        // A female callee swaps the gift artwork, and the same flag is passed as isVideoMode, so
        // gifts from this dialog request the video switch only in that case.
        val isFemale = ServiceLocator.sessionComponent.callData
            ?.gender?.equals(GenderPreference.FEMALE.event, true) == true

        if (isFemale) {
            dialog.findViewById<ImageView>(R.id.iv_rose).setImageResource(R.drawable.gift_rose)
            dialog.findViewById<ImageView>(R.id.iv_teddy).setImageResource(R.drawable.gift_teddy)
            dialog.findViewById<ImageView>(R.id.iv_ring).setImageResource(R.drawable.gift_ring)
            dialog.findViewById<ImageView>(R.id.iv_palace).setImageResource(R.drawable.gift_palace)
        }

        dialog.findViewById<FrameLayout>(R.id.layout_btn_100).setOnClickListener {
            tryGiftCoins(
                100, isVideoMode = isFemale
            )
            dialog.cancel()
        }
        dialog.findViewById<FrameLayout>(R.id.layout_btn_200).setOnClickListener {
            tryGiftCoins(
                200, isVideoMode = isFemale
            )
            dialog.cancel()
        }
        dialog.findViewById<FrameLayout>(R.id.layout_btn_500).setOnClickListener {
            tryGiftCoins(
                500, isVideoMode = isFemale
            )
            dialog.cancel()
        }
        dialog.findViewById<FrameLayout>(R.id.layout_btn_1000).setOnClickListener {
            tryGiftCoins(
                1000, isVideoMode = isFemale
            )
            dialog.cancel()
        }
        // Every amount calls cancel rather than dismiss, so this listener also runs after a gift
        // and always deselects the gift icon.
        dialog.setOnCancelListener {
            findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_giftCoins).isSelected =
                false
        }
        dialog.show()
    }

    private fun tryGiftCoins(amount: Int, isVideoMode: Boolean) {
        // The local balance check comes first; only then does the confirmation appear, and
        // sendGiftCoins runs only from its confirm action.
        if (hasEnoughCoins(amount)) {
            showGiftCoinsConfirmation(amount, isVideoMode) {
                sendGiftCoins(amount, isVideoMode)
            }
        } else {
            showToast(
                "Not enough coins to gift",
                Toast.LENGTH_SHORT,
                Gravity.CENTER
            )
        }
    }
    private fun sendGiftCoins(amount: Int, isVideoMode: Boolean) {

        // Nothing is sent without callData. The request names the receiver, the amount and whether
        // the gift is plain or an audio-to-video switch.
        ServiceLocator.sessionComponent.callData?.let { matchData ->
            val data = mapOf(
                "send_to" to matchData.matchUserId.orEmpty(),
                "amount" to amount,
                "gift_for" to if (isVideoMode) "audio_to_video" else "audio"
            )
            showToast(if(isVideoMode) "Request Accepted.. Video-Call beginning" else getString(R.string.sending_coins), Toast.LENGTH_SHORT, Gravity.CENTER)

            // Each gift observes its own LiveData from giftCoins, so several gifts in flight each
            // report their own result.
            balanceViewModel.giftCoins(data).observe(this) { response ->
                response.response?.let {
                    val giftResponse = it as GiftCoinsResponse
                    if (giftResponse.success) {
                        showToast(giftResponse.message.orEmpty(), Toast.LENGTH_SHORT, Gravity.CENTER)
                        // A successful switch gift logs REQUEST_START, which the peer receives as
                        // a start request, and turns on the local video views right away.
                        if (isVideoMode && !isVideoStarted) {
                            webRtcViewModel.logCallRequest(CallRequestType.REQUEST_START.type)
                            enableVideoViews()
                        }
                    } else
                        showToast(giftResponse.message.orEmpty(), Toast.LENGTH_SHORT, Gravity.CENTER)
                }
                if (response.error != null) {
                    showToast(
                        getString(R.string.oops_something_went_wrong),
                        Toast.LENGTH_SHORT,
                        Gravity.CENTER
                    )
                    // A failed switch gift re-enables the request button so the user can try
                    // again.
                    if (isVideoMode && !isVideoStarted) setActionButton("TAP", true)
                }
            }
        }
    }
    private fun createOffer(matchData: CallMatchData?) {
        // Nothing happens without a matchUserId, which becomes the offer's destination.
        matchData?.matchUserId?.let { destination ->
            val constraints = MediaConstraints()
            constraints.mandatory.add(
                MediaConstraints.KeyValuePair(
                    "OfferToReceiveAudio", "true"
                )
            )
            // The data channel is created before the offer so it is negotiated in the same SDP and
            // can carry "hangup" later.
            dataChannel = peerConnection?.createDataChannel(
                "I_am_connected", DataChannel.Init()
            )
            dataChannel?.registerObserver(dataChannelObserver)
            peerConnection?.createOffer(
                SdpOfferObserver(
                    destination, "localCreateOffer", this
                ), constraints
            )
        }
    }

    /**
     * WebRTC starts 3 s later; the pending accept stays for the connect listener until a match is found.
     * requestTypeLiveData is replaced before the listener starts, so values from an earlier call
     * are not replayed.
     */
    private fun startSearching() {
        mainHandler.postDelayed({
            startRtcAndTcpTask()
            ServiceLocator.appComponent.logEvent("stomp_schedule_audio_searchingview", null)
        }, 3000)

        // Keeps isBluetoothConnected in step with SCO state for setSpeakerState.
        BluetoothConnectionReceiver.scoConnected.observe(this) {
            isBluetoothConnected = it
        }
        CallSignalingManager.setRequestTypeLiveData(MutableLiveData())
        CallSignalingManager.startRequestListener()
        // Accepted sends the switch gift unless video has started, rejected shows the rejected
        // dialog, pending lets the user answer and logs the answer, and start turns on the video
        // views.
        CallSignalingManager.requestTypeLiveData.observe(this) { requestType ->
            if (requestType == CallRequestType.REQUEST_ACCEPTED.type) {
                if (!isVideoStarted) {
                    setActionButton("Video-Call Beginning", false)
                    sendGiftCoins(getSwitchCoins(), true)
                }
            } else if (requestType == CallRequestType.REQUEST_REJECTED.type) {
                showRequestDialog(requestType) {
                    setActionButton("TAP", true)
                }
            } else if (requestType == CallRequestType.REQUEST_PENDING.type) {
                showRequestDialog(requestType) {
                    webRtcViewModel.logCallRequest(it)
                    if (it == CallRequestType.REQUEST_ACCEPTED.type) showToast("Request Accepted Wait for Gift", gravity = Gravity.CENTER)
                }
            } else if (requestType == CallRequestType.REQUEST_START.type) {
                enableVideoViews()
            }
        }
    }

    /**
     * Callbacks arrive on WebRTC threads, so view work inside them goes through runOnUiThread.
     */
    private val peerObserver = object : PeerConnectionObserver("localPeerCreation") {

        override fun onAddTrack(
            receiver: RtpReceiver?, streams: Array<out MediaStream>?
        ) {
            super.onAddTrack(receiver, streams)
            // A remote video track is attached to its renderer but left disabled until
            // enableVideoViews; its presence also makes the in-progress state pick audio mode with
            // the request button.
            if (receiver?.track()?.kind() == "video") {
                remoteVideoTrack = receiver.track() as VideoTrack
                runOnUiThread {
                    try {
                        findViewById<SurfaceViewRenderer>(R.id.surfaceViewRenderer_videoCall_remoteVideoView).visibility =
                            VISIBLE
                        remoteVideoTrack?.addSink(
                            findViewById(
                                R.id.surfaceViewRenderer_videoCall_remoteVideoView
                            )
                        )
                        remoteVideoTrack?.setEnabled(false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        override fun onDataChannel(dataChannel: DataChannel?) {
            super.onDataChannel(dataChannel)
            // A channel opened by the remote peer replaces the stored reference, so "hangup" is
            // sent on the most recent channel.
            this@ScheduleAudioVideoCallActivity.dataChannel = dataChannel
            this@ScheduleAudioVideoCallActivity.dataChannel?.registerObserver(dataChannelObserver)
        }

        override fun onIceCandidate(iceCandidate: IceCandidate?) {
            super.onIceCandidate(iceCandidate)
            // Each local candidate is wrapped as an "IceCandidate" model, encoded by callViewModel
            // and pushed to the matched user as an ICE_CANDIDATE message under the "ice" key;
            // without callData or matchUserId it is dropped.
            if (iceCandidate != null) {
                ServiceLocator.sessionComponent.callData?.let { matchData ->
                    matchData.matchUserId?.let {
                        val candidateModel = PayloadCandidate(
                            iceCandidate.sdp,
                            iceCandidate.sdpMLineIndex,
                            iceCandidate.sdpMid
                        )
                        val messageModel = callViewModel.encodeCandidate(
                            MyCandidateModel(
                                candidateModel, "IceCandidate"
                            )
                        )
                        val pushMessageRequest = PushMessageRequest(
                            sendToUserId = it,
                            data = mapOf("ice" to messageModel),
                            type = SocketEvent.ICE_CANDIDATE.event
                        )
                        webRtcViewModel.sendMessage(pushMessageRequest)
                    }
                }
            }
        }

        override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState?) {
            super.onIceConnectionChange(newState)
            runOnUiThread {
                when (newState) {
                    PeerConnection.IceConnectionState.CHECKING -> {
                        ServiceLocator.appComponent.logEvent(
                            "stomp_schedule_audio_searching_waiting", null
                        )
                    }

                    // Clears every pending timeout, including the 10 s NOT_CONNECTED limit; only
                    // the first connect disconnects signaling, posts state 2, starts the
                    // background service with is_calling 1 and switches audio to in-call mode, and
                    // later connects only update the flags.
                    PeerConnection.IceConnectionState.CONNECTED -> {
                        dismissCurrentPopup()
                        ServiceLocator.appComponent.logEvent(
                            "stomp_schedule_audio_call_start", null
                        )
                        mainHandler.removeCallbacksAndMessages(null)
                        if (!isCallInProgress) {
                            connectOrDisconnect()
                            callStateLiveData.setValue(2)
                            startAudioBackgroundService(1)
                            CallAudioController.setInCallMode()
                            showToast("Connected", gravity = Gravity.CENTER_HORIZONTAL)
                        }
                        isCallInProgress = true
                        isReconnecting = false
                    }

                    // Online, a failure after connecting counts as the other user hanging up, and
                    // one before connecting as a WebRTC interruption; offline only a snackbar is
                    // shown and the call is left to recover.
                    PeerConnection.IceConnectionState.FAILED -> {
                        isReconnecting = false
                        if (isOnline()) {
                            mainHandler.removeCallbacksAndMessages(null)
                            connectOrDisconnect()
                            if (isCallInProgress) endCall(CallHangUpReason.HANG_UP_BY_OTHER_USER)
                            else endCall(CallHangUpReason.INTERRUPT_BY_WEB_RTC)
                        } else {
                            findViewById<View>(R.id.constraintLayout_parent_videoCall).showSnackbar(
                                getString(R.string.no_internet_found_check_your_connection_or_try_again),
                                Snackbar.LENGTH_SHORT
                            )
                        }
                    }

                    else -> Unit
                }
            }
        }

    }

    /**
     * isConnectionAttempted is set when each attempt starts. It gates whether TIMEOUT,
     * INTERRUPT_BY_WEB_RTC and NOT_CONNECTED endings are reported.
     */
    private fun startRtcAndTcpTask() {
        isConnectionAttempted = true
        // WebRTC setup runs on the Default dispatcher so the main thread is not blocked while the
        // factory and camera start.
        CoroutineScope(Dispatchers.Default).launch {
            initializeWebRtc()
        }
    }

    private fun openAudioVideoCall() {
        // Gender defaults to MALE when schedule data has none; the entry is left in the session
        // for AudioVideoCallActivity.
        val gender = ServiceLocator.sessionComponent.scheduleData?.gender
            ?: GenderPreference.MALE.event
        ServiceLocator.sessionComponent.chatCoinsData = (
            CoinsEntry(gender, getMinAge())
        )
        startActivity(Intent(this, AudioVideoCallActivity::class.java))
    }

    private fun initializeWebRtc() {
        // Audio is put in normal mode during setup; in-call mode is set only once ICE connects.
        CallAudioController.setNormalMode()
        // Initialize PeerConnectionFactory globals.
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(this).createInitializationOptions()
        )
        // Create a new PeerConnectionFactory instance.
        val options = PeerConnectionFactory.Options()
        // Both codec factories share the EGL context so hardware video frames can be encoded and
        // decoded.
        val defaultVideoEncoderFactory =
            DefaultVideoEncoderFactory(
                eglBase.eglBaseContext, false,  /* enableIntelVp8Encoder */
                false
            )
        val defaultVideoDecoderFactory = DefaultVideoDecoderFactory(eglBase.eglBaseContext)
        peerConnectionFactory = PeerConnectionFactory.builder().setOptions(options)
            .setVideoDecoderFactory(defaultVideoDecoderFactory)
            .setVideoEncoderFactory(defaultVideoEncoderFactory).createPeerConnectionFactory()

        // Now create a AudioTrack
        val audioConstraints = MediaConstraints()
        val audioSource = peerConnectionFactory?.createAudioSource(audioConstraints)
        val localAudioTrack = peerConnectionFactory?.createAudioTrack("audio0", audioSource)

        // Unified plan matches the per-track addTrack calls below, continual gathering keeps
        // collecting candidates after the first set, and DTLS-SRTP encrypts the media.
        val iceServers = webRtcViewModel.buildIceServers()
        val rtcConfig = PeerConnection.RTCConfiguration(iceServers)
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        rtcConfig.enableDtlsSrtp = true

        // The peer uses peerObserver, so every ICE, track and data channel event comes back to
        // this activity.
        peerConnection = peerConnectionFactory?.createPeerConnection(rtcConfig, peerObserver)
        peerConnectionFactory?.let {
            videoCapturer = createCapturer(Camera1Enumerator(false))
            // Without a camera no video source or track is created; otherwise capture starts at
            // 1024 by 720 at 30 fps on the CaptureThread helper.
            videoCapturer?.let { capturer ->
                surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.eglBaseContext)
                videoSource = it.createVideoSource(capturer.isScreencast)
                videoSource?.let { videoSource -> capturer.initialize(surfaceTextureHelper, this, videoSource.capturerObserver) }
                localVideoTrack = it.createVideoTrack("video0", videoSource)
                capturer.startCapture(1024, 720, 30)
            }

        }
        findViewById<SurfaceViewRenderer>(R.id.surfaceViewRenderer_videoCall_remoteVideoView).setMirror(
            true
        )
        findViewById<SurfaceViewRenderer>(R.id.surfaceViewRenderer_videoCallActivity_localVideoView).setMirror(
            true
        )
        // Tracks are added before signaling connects, so a MATCH_FOUND that arrives later finds
        // the peer ready for createOffer.
        peerConnection?.let {
            peerConnection?.addTrack(localAudioTrack)
            localVideoTrack?.let { track -> peerConnection?.addTrack(track) }
            CoroutineScope(Dispatchers.Default).launch {
                connectOrDisconnect(false)
            }
        }
    }

    private fun connectOrDisconnect(disconnect: Boolean = true) {

        // Called with no argument it disconnects signaling, as every teardown and ICE CONNECTED
        // do.
        if (disconnect) {
            webRtcViewModel.disconnect()
        } else {
            // Connecting passes callStatusLiveData for events and the listener for the accept
            // request, and arms 15 s for a match; MATCH_FOUND or ICE CONNECTED clear that timer.
            webRtcViewModel.connect(this, callStatusLiveData, signalingConnectionListener)
            mainHandler.postDelayed({
                ServiceLocator.appComponent.logEvent(
                    "stomp_schedule_audio_call_failed_before",
                    null
                )
                endCall(CallHangUpReason.NOT_CONNECTED)
            }, 15000)
        }
    }

    fun deductCoinsPerMinute(duration: Int) {
        // Only the host is charged. The amount comes from hostCoinsOnAction.audio, defaulting to
        // 3, and duration is the minute number from the countdown, such as 2 at 80 s elapsed.
        if (ServiceLocator.sessionComponent.isHost) {
            ServiceLocator.sessionComponent.callData?.let { matchData ->
                val data = mapOf(
                    "match_id" to (matchData.matchId.orEmpty()),
                    "amount" to (ServiceLocator.sessionComponent.checkAppVersion?.hostCoinsOnAction
                        ?.audio ?: 3),
                    "action" to "host_audio_chat",
                    "duration" to duration
                )
                callViewModel.sendCallMapUpdate(data).observe(
                    this
                ) { response ->
                    response.response?.let { res ->
                        val coinResponse = res as DeductChatCoinResponse
                        // A refused charge or a network error ends the call as COINS_OVER, which
                        // endCall does not report and which skips the host preferences reset.
                        if (coinResponse.success) {
                            ServiceLocator.appComponent.logEvent(
                                "success_coin_added_per_min",
                                null
                            )
                        } else {
                            showToast(
                                getString(R.string.oops_something_went_wrong),
                                Toast.LENGTH_SHORT,
                                Gravity.CENTER
                            )
                            endCall(CallHangUpReason.COINS_OVER)
                        }
                    }
                    if (response.error != null) {
                        showToast(
                            getString(R.string.poor_internet_connectivity),
                            Toast.LENGTH_SHORT,
                            Gravity.CENTER
                        )
                        ServiceLocator.appComponent.logEvent("connectivity_error", null)
                        endCall(CallHangUpReason.COINS_OVER)
                    }
                }
            }
        }
    }

    private fun startAudioBackgroundService(isCalling: Int) {
        try {
            // is_calling is 1 when called from ICE CONNECTED; start failures are swallowed so the
            // call carries on.
            val intent = Intent(this, ScheduleAudioBackgroundService::class.java)
            intent.putExtra("is_calling", isCalling)
            startService(intent)
        } catch (_: Exception) {
        }
    }

    fun endCall(hangUpReason: CallHangUpReason = CallHangUpReason.SKIPPED) {
        // The end event is logged for every reason except skips, both interrupts and
        // NOT_CONNECTED.
        if (hangUpReason != CallHangUpReason.SKIPPED && hangUpReason != CallHangUpReason.INTERRUPT_BY_WEB_RTC && hangUpReason != CallHangUpReason.INTERRUPT_BY_USER && hangUpReason != CallHangUpReason.NOT_CONNECTED) {
            ServiceLocator.appComponent.logEvent("stomp_schedule_audio_call_end", null)
        }
        if (hangUpReason == CallHangUpReason.INTERRUPT_BY_USER) {
            ServiceLocator.appComponent.logEvent("stomp_interruptbyuser", null)
        }
        cancelIncomingCallNotification()
        try {
            // With peerConnection already null, from an earlier endCall or before WebRTC started,
            // no hangup, report or close happens and only the local cleanup runs, so a second
            // endCall does not report twice.
            if (peerConnection != null) {
                // Only endings that start on this side send "hangup" as a binary message, which
                // the peer's data channel observer turns into its own HANG_UP_BY_OTHER_USER.
                if (hangUpReason == CallHangUpReason.HANG_UP_BY_USER || hangUpReason == CallHangUpReason.REPORT || hangUpReason == CallHangUpReason.RINGING) {
                    val message = "hangup"
                    val buffer = encodeMessage(message)
                    val dataBuffer = DataChannel.Buffer(buffer, true)
                    dataChannel?.send(dataBuffer)
                }
                // && binds tighter than ||, so only TIMEOUT, INTERRUPT_BY_WEB_RTC and
                // NOT_CONNECTED depend on isConnectionAttempted; REPORT, both hang-ups and
                // INTERRUPT_BY_USER are always reported, and SKIPPED, COINS_OVER and RINGING are
                // not.
                if (hangUpReason == CallHangUpReason.REPORT || hangUpReason == CallHangUpReason.HANG_UP_BY_USER || hangUpReason == CallHangUpReason.HANG_UP_BY_OTHER_USER || hangUpReason == CallHangUpReason.TIMEOUT && isConnectionAttempted || hangUpReason == CallHangUpReason.INTERRUPT_BY_USER || hangUpReason == CallHangUpReason.INTERRUPT_BY_WEB_RTC && isConnectionAttempted || hangUpReason == CallHangUpReason.NOT_CONNECTED && isConnectionAttempted
                ) {
                    sendCallEnded(hangUpReason)
                }
                if (hangUpReason != CallHangUpReason.COINS_OVER && ServiceLocator.sessionComponent.isHost) balanceViewModel.setDefaultPreferences()
                // Close the peerConnection
                peerConnection?.close()
                connectOrDisconnect()
            }
            peerConnection = null
            // Cancelling the countdown stops further ticks, so no coin charge or TIMEOUT follows
            // an ending.
            countDownTimer?.cancel()
            // Audio is put back to unmuted, earpiece and normal mode before the receivers are
            // released.
            try {
                CallAudioController.muteMicrophone(false)
                CallAudioController.setSpeakerphone(false)
                CallAudioController.setNormalMode()
                releaseCallResources()
            } catch (e: Exception) {
            } finally {
                // The finishing check makes the final steps run once; an endCall arriving after
                // the screen began finishing skips them.
                if (!isFinishing) {
                    CallAudioController.setNormalMode()
                    ServiceLocator.sessionComponent.onGoingCall = (false)
                    CallSignalingManager.stopAudioLogsSecondListener()
                    intent.putExtra("isCreated", false)
                    dismissCurrentPopup()
                    finishAndRemoveTask()
                    // A non-host whose call ended by either side's hang-up or by timeout is sent
                    // to AudioVideoCallActivity.
                    if (ServiceLocator.sessionComponent.isHost.not()) {
                        if (hangUpReason == CallHangUpReason.HANG_UP_BY_OTHER_USER || hangUpReason == CallHangUpReason.HANG_UP_BY_USER || hangUpReason == CallHangUpReason.TIMEOUT) {
                            openAudioVideoCall()
                        }
                    }
                }
            }
        }catch(e:Exception){ e.printStackTrace() }
    }

    override fun onBackPressed() {
        dismissCurrentPopup()
        // The ongoing flag is cleared at once, even if the user then cancels the dialog.
        ServiceLocator.sessionComponent.onGoingCall = (false)
        // Connected calls ask before a HANG_UP_BY_USER ending, ringing screens hang up directly,
        // and a call still connecting asks before an INTERRUPT_BY_USER ending.
        if (isCallInProgress) {
            val message = getString(R.string.do_you_really_want_to_end_the_call)
            val buttonTextEnd = getString(R.string.end)
            val buttonTextCancel = getString(R.string.no)
            showEndCallDialog(message, buttonTextEnd, buttonTextCancel) {
                endCall(CallHangUpReason.HANG_UP_BY_USER)
            }
        } else {
            if (isConnecting) {
                val message = getString(R.string.call_disconnected)
                hangUpCall(message , isMissed = false)
            } else {
                val message = getString(R.string.are_you_sure_to_stop_connecting)
                val buttonTextEnd = getString(R.string.stop)
                val buttonTextCancel = getString(R.string.no)
                showEndCallDialog(message, buttonTextEnd, buttonTextCancel) {
                    endCall(CallHangUpReason.INTERRUPT_BY_USER)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The locale is applied before the layout is inflated so every string loads in the session
        // language.
        LocaleWrapper().wrapWithLocale(this, ServiceLocator.sessionComponent.language)
        CallAudioController.cancelCallNotification()
        setContentView(R.layout.activty_schedule_video_call)
        // callTime here is read as epoch milliseconds; an accept older than 45 s ends as missed,
        // so a request stamped 50000 ms ago is missed while one 40000 ms ago rings.
        ServiceLocator.sessionComponent.acceptRequest?.let {
            it.callTime?.let { requestTime ->
                if (System.currentTimeMillis() - requestTime.toLong() > 45000) {
                    hangUpCall(getString(R.string.call_missed), isMissed = true)
                }
            }
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        resetPlaybackSessions()
        // Above API 26 the activity methods turn on the screen and show it over the lock screen;
        // older versions use the window flags instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            setTurnScreenOn(true)
            setShowWhenLocked(true)
            val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )
        }
        findViewById<ConstraintLayout>(R.id.button_videoFrag_endCall).clipToOutline = true
        ServiceLocator.sessionComponent.acceptRequest?.let {
            // Skips are watched for the stored matchId from the start, and startCallFlow observes
            // the result.
            callViewModel.listenForCallSkipped(it.matchId)
        }

        // A call_status of -1 ends the screen at once. Any other value becomes the countdown
        // length passed through callStateLiveData.
        val status = intent.getIntExtra("call_status", 0)
        // The status picks the first screen state through callStateLiveData: a missing extra gives
        // 0, ringing; 1 goes straight to answered; any other value except -1 opens the in-progress
        // panel.
        if (status == -1) {
            val message = getString(R.string.call_disconnected)
            hangUpCall(message, isMissed = false)
        } else startCallFlow(status)
    }

    override fun onDestroy() {
        // Teardown runs in two try blocks, so disposal still happens when closing the peer or
        // renderer throws.
        super.onDestroy()
        try {
            dismissCurrentPopup()
            mainHandler.removeCallbacksAndMessages(null)
            connectOrDisconnect()
            try {
                releaseCallResources()
            } catch (_: Exception) {
            }
            stopService(Intent(this, AudioCallService::class.java))
            peerConnection?.close()
            videoCapturer?.stopCapture()
            findViewById<SurfaceViewRenderer>(R.id.surfaceViewRenderer_videoCall_remoteVideoView).release()
        } catch (_: Exception) {
        }
        try {
            // Capture objects and the factory are disposed before the EGL context they were built
            // on is released.
            videoCapturer?.dispose()
            videoSource?.dispose()
            surfaceTextureHelper?.dispose()
            findViewById<SurfaceViewRenderer>(R.id.surfaceViewRenderer_videoCallActivity_localVideoView).release()
            peerConnectionFactory?.dispose()
            eglBase.release()
        } catch (_: Exception) {
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // All three permissions asked for under code 420 must be granted to start; otherwise the
        // screen closes with result 401 after explaining why.
        if (requestCode == 420 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            startLocalCall()
        } else {
            Toast.makeText(
                baseContext, getString(R.string.audio_permission_explanation), Toast.LENGTH_LONG
            ).show()
            setResult(401, Intent())
            finishAndRemoveTask()
        }
    }

    private val incomingCallReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            runOnUiThread {
                val extra = intent?.extras
                val state = extra?.getString(TelephonyManager.EXTRA_STATE)
                // Only the ringing state of a phone call matters: a connected call ends as
                // RINGING, which sends "hangup" to the peer but is not reported, and an
                // unconnected one is torn down locally.
                if (state == TelephonyManager.EXTRA_STATE_RINGING) {
                    if (isCallInProgress) {
                        endCall(CallHangUpReason.RINGING)
                    } else {
                        endCallSession()
                    }
                }
            }
        }
    }

    private val bluetoothReceiver = BluetoothConnectionReceiver()

    private val coinsNotificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            runOnUiThread {
                // The gift notice is shown as received, and a missing coin_count shows an empty
                // toast.
                val coinCount = intent?.getStringExtra("coin_count") ?: ""
                showToast(
                    coinCount, Toast.LENGTH_SHORT, Gravity.CENTER
                )
            }
        }
    }


    /**
     * Holds the activity so it can reach its views and state; each posted value replaces the whole
     * visible panel.
     */
    class CallStateObserver(val activity: ScheduleAudioVideoCallActivity) : Observer<Int> {

        override fun onChanged(state: Int?) {

            when (state) {
                // Scheduled call is ringing
                0 -> {
                    activity.isConnecting = true
                    activity.updateViewVisibility(incomingVisibility = View.VISIBLE)
                    activity.findViewById<TextView>(R.id.velvitix_audio_call).text =
                        activity.getString(R.string.schedule_call)
                    activity.findViewById<TextView>(R.id.incoming_tv_user_name).visibility = View.GONE
                    activity.findViewById<AppCompatImageButton>(R.id.btn_end_incoming).setOnClickListener {
                        activity.hangUpCall(activity.getString(R.string.call_disconnected))
                    }
                    activity.findViewById<AppCompatImageButton>(R.id.btn_answer).setOnClickListener {
                        activity.callStateLiveData.value = 1
                    }
                    // An unanswered ring hangs up after 30 s; answering clears this through
                    // removeCallbacksAndMessages in state 1.
                    activity.mainHandler.postDelayed({
                        activity.hangUpCall(activity.getString(R.string.call_disconnected))
                    }, 30000L)

                    val acceptRequest = ServiceLocator.sessionComponent.acceptRequest
                    if (acceptRequest != null) {
                        // Both images load the blurred profile from the blurPic25 prefix followed
                        // by the URL-encoded matchUserId, using the session's glide signature or
                        // "c_t".
                        Glide.with(activity)
                            .loadUserImageWithContext(
                                activity.findViewById<AppCompatImageView>(R.id.incoming_image_audio_call_user),
                                "${ServiceLocator.sessionComponent.checkAppVersion?.blurPic25}${
                                    URLEncoder.encode(
                                        acceptRequest.matchUserId,
                                        "UTF-8"
                                    )
                                }", R.drawable.ic_placeholder_profile,
                                ServiceLocator.sessionComponent.glideSignature ?: "c_t",
                                activity
                            )
                        Glide.with(activity)
                            .loadUserImageWithContext(
                                activity.findViewById<AppCompatImageView>(R.id.iv_background),
                                "${ServiceLocator.sessionComponent.checkAppVersion?.blurPic25}${
                                    URLEncoder.encode(
                                        acceptRequest.matchUserId,
                                        "UTF-8"
                                    )
                                }", R.drawable.ic_placeholder_profile,
                                ServiceLocator.sessionComponent.glideSignature ?: "c_t",
                                activity
                            )
                    }
                }
                // Scheduled call was accepted
                1 -> {
                    activity.isConnecting = false

                    ServiceLocator.appComponent.logEvent("stomp_schedule_audio_call_accepted", null)
                    // Clears the ringing timeout before checkPermissions, which can start the 300
                    // ms search step afterwards.
                    activity.mainHandler.removeCallbacksAndMessages(null)
                    activity.updateViewVisibility(connectingVisibility = View.VISIBLE)
                    activity.checkPermissions()

                    val acceptRequest = ServiceLocator.sessionComponent.acceptRequest
                    if (acceptRequest != null) {
                        activity.setChatButtonState(true)
                        Glide.with(activity)
                            .loadUserImageWithContext(
                                activity.findViewById<AppCompatImageView>(R.id.iv_connecting_img_videoCallFrag1),
                                "${ServiceLocator.sessionComponent.checkAppVersion?.blurPic25}${
                                    URLEncoder.encode(
                                        acceptRequest.matchUserId,
                                        "UTF-8"
                                    )
                                }", R.drawable.ic_placeholder_profile,
                                ServiceLocator.sessionComponent.glideSignature ?: "c_t",
                                activity
                            )
                    }
                }
                // Call is in progress
                else -> {
                    // Clears any connection timeouts still pending when the in-progress panel
                    // appears.
                    activity.mainHandler.removeCallbacksAndMessages(null)
                    activity.updateViewVisibility(callInProgressVisibility = View.VISIBLE)
                    val switchCoins = getSwitchCoins().toString()
                    activity.findViewById<TextView>(R.id.tv_audio_to_video_coins).text = switchCoins
                    activity.findViewById<TextView>(R.id.text_to_gift).text =
                        "Gift ${ServiceLocator.sessionComponent.callData?.name ?: ""} $switchCoins coins " +
                                "and switch to video call."
                    // Chat and gift buttons are hidden while a subscription is active.
                    activity.findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_chat).visibility =
                        if (isSubscriptionActive()) View.GONE else View.VISIBLE
                    activity.findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_giftCoins).visibility =
                        if (isSubscriptionActive()) View.GONE else View.VISIBLE
                    // The age shown is the current calendar year minus callData.yob.
                    val userAge = Calendar.getInstance().get(Calendar.YEAR)
                        .minus(ServiceLocator.sessionComponent.callData?.yob ?: 0)

                    activity.findViewById<TextView>(R.id.text_to_gift).text =
                        "Gift ${ServiceLocator.sessionComponent.callData?.name ?: ""} $switchCoins coins " +
                                "and switch to video call."

                    // Re-applies the stored mute and speaker flags after ICE CONNECTED has
                    // switched audio to in-call mode.
                    activity.setMuteState(activity.isMicrophoneMuted)
                    activity.setSpeakerState(activity.isSpeakerOn)

                    activity.findViewById<ConstraintLayout>(R.id.layout_videoCallFrag_call_in_progress).visibility =
                        View.VISIBLE
                    activity.findViewById<ConstraintLayout>(R.id.layout_videoCallFrag_connecting).visibility =
                        View.GONE
                    activity.findViewById<TextView>(R.id.textView_videoCallFrag_userDetails).text =
                        "${ServiceLocator.sessionComponent.callData?.name}" +
                                ", $userAge"

                    // getCallTime() is in seconds and is converted to milliseconds, so 60 gives 60000.
                    // With no call match, the countdown gets 60000 ms.
                    val callTimer =
                        (ServiceLocator.sessionComponent.callData?.callTime ?: 60) * 1000
                    activity.callTimeoutSeconds = ServiceLocator.sessionComponent.callData?.callTime ?: 60
                    // Video mode means no remote video track has arrived yet or a subscription is
                    // active; either way the video request UI is hidden.
                    activity.isVideoMode =
                        activity.remoteVideoTrack == null || isSubscriptionActive()
                    if (activity.isVideoMode) {
                        activity.findViewById<ConstraintLayout>(R.id.tv_video_start).visibility = View.GONE
                        activity.findViewById<AppCompatButton>(R.id.btn_tab_to_request).visibility = View.GONE

                    }

                    // Only the first time this state runs starts a countdown, so a repeated post
                    // of 2 does not start a second timer.
                    if (activity.countDownTimer == null) {
                        activity.startCountdownTimer(callTimer.toLong())
                    }

                    // The end button goes through onBackPressed so a connected call asks for
                    // confirmation first.
                    activity.findViewById<ConstraintLayout>(R.id.button_videoFrag_endCall).setOnClickListener {
                        activity.onBackPressed()
                    }
                    activity.findViewById<AppCompatButton>(R.id.btn_tab_to_request).setOnClickListener {
                        activity.showGiftDialog()
                    }
                    activity.findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_giftCoins)
                        .setOnClickListener {
                            activity.showGiftDialog()
                        }
                    activity.findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_speaker).setOnClickListener {
                        activity.setSpeakerState(!activity.isSpeakerOn)
                    }
                    activity.findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_mute).setOnClickListener {
                        activity.setMuteState(!activity.isMicrophoneMuted)
                    }
                    activity.findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_chat).setOnClickListener {
                        ScheduleChatRequestClickListener(this).onClick(it)
                    }
                    activity.findViewById<AppCompatImageView>(R.id.imageView_videoCallFrag_report).setOnClickListener {
                        ReportChatClickListener(this).onClick(it)
                    }
                }
            }

        }
    }
}
