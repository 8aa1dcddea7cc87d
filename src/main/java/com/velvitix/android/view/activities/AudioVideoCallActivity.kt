/*
 * Runs a one-to-one random call over WebRTC: it finds a partner through a signalling socket, talks
 * by audio, can switch to video, and charges or credits coins each minute. After permission and
 * connectivity checks, onCreate calls startCallSetup, which prepares the renderers and receivers
 * and then checks the coin balance. With enough coins, initPeerConnection builds the peer
 * connection on an IO coroutine and only then connects signalling. Signalling events reach the
 * callEvents observer, which drives the exchange: the non-waiting side creates the offer and data
 * channel, and the other side answers. Once ICE connects, signalling is dropped and a
 * CountDownTimer runs billing, hints and the progress bar until endCall or endCallAndFinish tears
 * everything down. All of these steps share the boolean flags below and
 * ServiceLocator.sessionComponent.callData.
 */
package com.velvitix.android.view.activities

import android.Manifest
import android.app.Dialog
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.AudioManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.velvitix.android.R
import app.transactions.GiftCoinsResponse
import app.model.DeductChatCoinResponse
import com.velvitix.android.dataModels.audio_call.CallEndedRequest
import com.velvitix.android.dataModels.audio_call.CallMatchData
import com.velvitix.android.dataModels.audio_call.MyCandidateModel
import com.velvitix.android.dataModels.audio_call.MySDPModel
import com.velvitix.android.dataModels.audio_call.PayloadCandidate
import app.audio.request.AudioReportRequest
import app.audio.request.CallRequestStomp
import app.audio.request.PushMessageRequest
import app.audio.response.AudioCallResponse
import app.audio.response.AudioReportResponse
import com.velvitix.android.notification.AudioCallService
import com.velvitix.android.notification.BluetoothConnectionReceiver
import com.velvitix.android.utils_new.*
import com.velvitix.android.utils_new.chatevents.GenderPreference
import com.velvitix.android.utils_new.chatevents.SocketEvent
import app.audio.signalling.PeerConnectionObserver
import app.search.SearchState
import app.viewmodel.AudioCallViewModel
import app.viewmodel.CallSignalingViewModel
import app.viewmodel.ChatFragViewModel
import kotlinx.android.synthetic.main.activity_audio_video_call.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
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
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * Open so a subclass can override isVideoCall; every other member is private or final, so the call
 * flow itself stays the same for subclasses.
 */
open class AudioVideoCallActivity : BaseActivity() {

    /**
     * Set true when a match is found and false once ICE reports CONNECTED or FAILED; while it is
     * true and the call is not yet connected, the back button asks "stop connecting" and ends with
     * INTERRUPT_BY_USER.
     */
    private var isConnecting = false
    private var endChatDialog: Dialog? = null
    private var callTimer: CountDownTimer? = null
    private var peerConnectionFactory: PeerConnectionFactory? = null
    /**
     * Built on an IO coroutine in initPeerConnection and set to null by endCall and
     * endCallAndFinish; after that, every peerConnection?. call here quietly does nothing.
     */
    internal var peerConnection: PeerConnection? = null
    private var videoSource: VideoSource? = null
    /**
     * Sent as isReconnection in the connect request; it turns true only after the first request is
     * sent, so only later connects of the signalling socket carry true.
     */
    private var hasConnectedBefore = false
    /**
     * Mirrors BluetoothConnectionReceiver.scoConnected; while it is true, updateSpeakerState
     * leaves the audio route alone and only shows a toast.
     */
    private var isBluetoothConnected = false
    /**
     * Set in onCreate from chatCoinsData; it is 0 for subscribers or when no coin entry exists,
     * which makes deductCoinsPerMin return at once and lets the search check pass for any balance
     * of at least 0.
     */
    private var coinsPerMin = 0
    /**
     * Together with isAnswerHandled, lets only the first SDP offer or answer of this activity
     * reach the peer connection; later copies are dropped, and nothing in this class resets either
     * flag.
     */
    private var isOfferHandled = false
    private var isAnswerHandled = false
    /**
     * Worked out in setupCallUi(false): true when no remote video track has arrived or a
     * subscription is active; it hides the video request button and turns disabled-button messages
     * into toasts.
     */
    private var isVideoUnavailable = false
    /**
     * Set only by showLocalVideo; it stops the request-button countdown in onTick and keeps an
     * accepted request or gift from switching to video twice.
     */
    private var isLocalVideoShown = false
    /**
     * True only on the side that received a non-waiting match and created the offer;
     * startRtcAndTcp resets it. endCall reports TIMEOUT, INTERRUPT_BY_WEB_RTC and NOT_CONNECTED to
     * the server only when it is true.
     */
    private var isMatchFound = false
    private var isSpeakerOn = true
    private var isMuted = false
    /**
     * Set when the first coin check fails; the back button then finishes at once instead of asking
     * to stop searching.
     */
    private var isNotEnoughCoins = false
    /**
     * Becomes true on the first ICE CONNECTED, so dropping signalling, in-call audio mode, the
     * toast and the foreground service happen once; on ICE FAILED it chooses HANG_UP_BY_OTHER_USER
     * over INTERRUPT_BY_WEB_RTC.
     */
    private var isCallConnected = false
    /**
     * Lets the coin-fetch callback start the search at most once, even if fetchCoins calls back
     * more than once.
     */
    private var isSearchPending = true
    /**
     * Call length in seconds, default 60, replaced by callData.callTime when the call connects;
     * onTick subtracts the seconds left from it to get elapsedSeconds.
     */
    private var callDuration = 60
    /**
     * Seconds the call has run so far; sendCallEnded reports the smaller of this and the allowed
     * call time.
     */
    private var elapsedSeconds = 0
    /**
     * Ticks left before a disabled request button turns back into an enabled "TAP";
     * updateRequestButton sets it to 40 on disable and 0 on enable, and onTick counts it down once
     * a second.
     */
    private var tickCounter = 0
    private var dataChannel: DataChannel? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    private var localVideoTrack: VideoTrack? = null
    private var remoteVideoTrack: VideoTrack? = null
    private var videoCapturer: VideoCapturer? = null

    /**
     * One EGL context shared by both renderers, the codec factories and the capture
     * SurfaceTextureHelper; onDestroy releases it last because the others depend on it.
     */
    private val eglBase by lazy { EglBase.create() }
    /**
     * Carries the 300 ms setup delay, the 2 s search delay and the 10 s NOT_CONNECTED timeout;
     * removeCallbacksAndMessages(null) on ICE CONNECTED clears all of them, which is how that
     * timeout is cancelled.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Kept apart from mainHandler so that clearing mainHandler when the call connects does not
     * stop the rotating facts.
     */
    private val quoteHandler = Handler(Looper.getMainLooper())
    /**
     * Holds "matchId" and "matchUserId" from AUDIO_SCHEDULE_CALL; cancelSearch passes the whole
     * map to sendCallSkipped, and an empty map means there is nothing to skip.
     */
    private val callMatchMap = mutableMapOf<String, String>()

    // Initialize shared ViewModels at the Activity-scoped level
    internal val audioCallViewModel by lazy { ViewModelProvider(this)[AudioCallViewModel::class.java] }
    internal val chatFragViewModel by lazy { ViewModelProvider(this)[ChatFragViewModel::class.java] }
    internal val signalingViewModel by lazy { ViewModelProvider(this)[CallSignalingViewModel::class.java] }

    /**
     * True for the random video call (DummyVideoCallActivity): both videos show as soon as the
     * call connects, without the request and gift that switch an audio call to video.
     */
    protected open val isVideoCall = false

    /**
     * Why a call ended; sendCallEnded turns each value into the server string. SKIPPED is
     * endCall's default and skips the end-of-call event log.
     */
    enum class AudioVideoCallEndReason {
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
     * Handshake values for switching from audio to video, sent with logCallRequest and received on
     * CallSignalingManager.requestTypeLiveData: pending is a request, accepted and rejected are
     * the reply, and start tells the peer to show video.
     */
    enum class RequestType(val type: String) {
        REQUEST_PENDING("pending"),
        REQUEST_ACCEPTED("accepted"),
        REQUEST_REJECTED("rejected"),
        REQUEST_START("start")
    }

    //<editor-fold desc="Constraint Layout Progress">
    private val progressWidth by lazy {
        (getDisplayWidth() - resources.getDimension(R.dimen._40sdp)).toInt()
    }

    /**
     * Both sizes are in pixels. As an example, a 1080 px wide display with a 120 px margin gives a
     * full progress bar width of 960.
     */
    private val progressHeight by lazy {
        (resources.getDimension(R.dimen._50sdp)).toInt()
    }
    //</editor-fold>

    private val connectionListener = object : CallSignalingViewModel.ConnectionListener {
        // Builds the connect request from the onboarding profile. Birth year is the current year
        // minus the stored age, or 2000 without one; latitude is read from coordinates index 1 and
        // longitude from index 0, each defaulting to 0.0 and rounded to six decimals.
        override fun onConnected() {
            val birthYear = ServiceLocator.sessionComponent.onboardingData?.userData?.age?.let { Calendar.getInstance().get(Calendar.YEAR) - it } ?: 2000
            val latitude = ServiceLocator.sessionComponent.onboardingData?.userData?.location?.coordinates?.get(1) ?: 0.0
            val longitude = ServiceLocator.sessionComponent.onboardingData?.userData?.location?.coordinates?.get(0) ?: 0.0
            val gender = ServiceLocator.sessionComponent.onboardingData?.userData?.gender ?: "MALE"
            val yob = birthYear.toString()
            val callerLocale = Locale.getDefault().toString()
            val fbId = ServiceLocator.sessionComponent.userData?.userDetails?.fbId ?: ""
            val long = roundToSixDecimals(longitude)
            val lat = roundToSixDecimals(latitude)
            val requestCall =
                CallRequestStomp(1, gender, yob, callerLocale, "android", fbId, lat, long, isReconnection = hasConnectedBefore)
            // Only non-subscribers send a preferred gender, a coin count and the local hour, so
            // the server gets these fields for paying users only.
            if (!isSubscriptionActive()) {
                requestCall.preferGender = ServiceLocator.sessionComponent.chatCoinsData?.getLabel() ?: "ANYONE"
                requestCall.deductCoin = ServiceLocator.sessionComponent.chatCoinsData?.getCount() ?: 0
                // Local hour in 24-hour form parsed to an Int, for example "09" becomes 9.
                requestCall.currentHrs = SimpleDateFormat("HH", Locale.ENGLISH).format(Date()).toInt()
            }
            signalingViewModel.sendConnect(Gson().toJson(requestCall))
            // Set after sending, so the very first connect goes out with isReconnection = false.
            hasConnectedBefore = true
        }

        override fun onDisconnected() = Unit
    }

    /**
     * Signalling pushes CallingData into this LiveData, and the observer, tied to the activity's
     * lifecycle, handles each event on the main thread.
     */
    private val callEvents = MutableLiveData<CallSignalingViewModel.CallingData>().also { liveData ->
        liveData.observe(this, Observer { callingData ->
            when (callingData.callBacks) {
                // On a match the UI moves to the calling layout. Only a non-waiting match makes
                // this side create the data channel and offer; a waiting match waits for
                // SDP_OFFER.
                SocketEvent.MATCH_FOUND -> {
                    val matchData = callingData.data as CallMatchData?
                    runOnUiThread {
                        // Skips the scheduled match recorded in callMatchMap when the user found
                        // differs from it; an empty user id also counts as different.
                        cancelSearch(matchData?.userId ?: "")
                        dismissEndDialog()
                        isConnecting = true
                        if (matchData != null && !matchData.waitingUser) {
                            isMatchFound = true
                            createOfferAndChannel(matchData)
                        }
                        ServiceLocator.appComponent.logEvent("stomp_audio_match_found", null)
                        // If ICE has not connected within 10 s, the attempt ends as NOT_CONNECTED;
                        // the ICE CONNECTED and online FAILED paths clear this callback.
                        mainHandler.postDelayed({
                            endCall(AudioVideoCallEndReason.NOT_CONNECTED)
                        }, 10_000)
                        hideKeyboard(window.decorView)
                        setSearchLayout(callingVisibility = View.VISIBLE)
                        setupCallUi(true)
                    }
                }
                // The payload is base64-encoded JSON; only the first offer is applied, and
                // applying it also triggers createAnswer.
                SocketEvent.SDP_OFFER -> {
                    val offer = callingData.data as String
                    if (!isOfferHandled) {
                        isOfferHandled = true
                        offerReceived(offer)
                    }
                }
                SocketEvent.SDP_ANSWER -> {
                    val answer = callingData.data as String
                    if (!isAnswerHandled) {
                        isAnswerHandled = true
                        setRemoteDescription(answer)
                    }
                }
                // Every remote candidate is applied and none is deduplicated; before the peer
                // connection exists, addIceCandidate does nothing.
                SocketEvent.ICE_CANDIDATE -> {
                    addIceCandidate(callingData.data as String)
                }
                // The event carries the id of the skipped match; the call ends only when it
                // matches the current match id, and a payload that is not a String also ends the
                // call.
                SocketEvent.CALL_SKIP -> try {
                    val skippedMatchId = callingData.data as String
                    ServiceLocator.sessionComponent.callData?.matchId?.let { matchId ->
                        if (skippedMatchId == matchId) {
                            ServiceLocator.sessionComponent.callData = null
                            endCall()
                        }
                    }
                } catch (e: Exception) {
                    endCall()
                }
                // The pair is stored only when both match_user_id and match_id are present;
                // otherwise the map is left unchanged.
                SocketEvent.AUDIO_SCHEDULE_CALL -> {
                    val response = callingData.data as AudioCallResponse
                    response.match_user_id?.let { matchUserId ->
                        response.match_id?.let { matchId ->
                            callMatchMap["matchId"] = matchId
                            callMatchMap["matchUserId"] = matchUserId
                        }
                    }
                }
                else -> Unit
            }
        })
    }

    /**
     * A selected speaker icon means the speaker is off. With Bluetooth SCO active, the route is
     * left unchanged and a toast shows, although the caller has already flipped isSpeakerOn.
     */
    private fun updateSpeakerState(isSpeakerOn: Boolean) {
        if (!isBluetoothConnected) {
            imageView_videoCallFrag_speaker.isSelected = !isSpeakerOn
            if (!isSpeakerOn) ServiceLocator.appComponent.logEvent("stomp_audio_speaker_mute", null)
            CallAudioController.setSpeakerphone(isSpeakerOn)
        } else this.runOnUiThread {
            Toast.makeText(
                this@AudioVideoCallActivity,
                "Connected with Bluetooth",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Used for the channel this side creates in createOfferAndChannel and for the one the peer
     * opens through onDataChannel.
     */
    private val dataChannelObserver = object : DataChannel.Observer {
        override fun onBufferedAmountChange(previousAmount: Long) = Unit

        override fun onStateChange() = Unit

        // Only binary messages count. From an iOS peer, the decoded text must contain "hangup";
        // from an Android peer, any binary message ends the call; other peer types and a null
        // callData or matchUserType change nothing.
        override fun onMessage(buffer: DataChannel.Buffer) {
            // The buffer's data is valid only during this callback, so it is decoded here.
            val message = bufferToString(buffer.data)
            this@AudioVideoCallActivity.runOnUiThread {
                ServiceLocator.sessionComponent.callData?.matchUserType?.let { os ->
                    var mCallEnd = false
                    if (buffer.binary) {
                        if (os.startsWith("ios", true)) {
                            if (message.trim().contains("hangup")) mCallEnd = true
                        }
                        if (mCallEnd || os.startsWith(prefix = "android", ignoreCase = true)) {
                            endCall(AudioVideoCallEndReason.HANG_UP_BY_OTHER_USER)
                        }
                    }
                }
            }
        }
    }

    /**
     * For an array-backed buffer, it reads the remaining bytes straight from the backing array at
     * arrayOffset + position. Otherwise it copies them from a duplicate so the original position
     * stays where it was. Both paths decode with the platform default charset.
     */
    private fun bufferToString(buffer: ByteBuffer): String {
        return try {
            if (buffer.hasArray()) {
                val bufferArray = buffer.array()
                val offset = buffer.arrayOffset()

                val start = offset + buffer.position()
                String(bufferArray, start, buffer.remaining())
            } else {
                val readBuffer = buffer.duplicate()
                val cloned = ByteArray(readBuffer.remaining())
                readBuffer.get(cloned)  // This does NOT modify original position
                String(cloned)
            }
        } catch (e: Exception) {
            e.stackTrace.toString()
        }
    }

    /**
     * Not cancellable, so the user must press a button. The right button runs result without
     * dismissing; the dialog closes when endCall or endCallAndFinish calls dismissEndDialog.
     * Keeping it in endChatDialog lets a match or a connection close it.
     */
    private fun showEndChatDialog(message: String, rightButton: String, leftButton: String, result: () -> Unit) {
        endChatDialog = Dialog(this).apply {
            setContentView(R.layout.end_chat_popup)
            setCancelable(false)
        }
        endChatDialog?.apply {
            findViewById<TextView>(R.id.textView_endChatPopup_title)?.text = message
            findViewById<Button>(R.id.button_endChatPopup_end)?.apply {
                text = rightButton
                setOnClickListener { result() }
            }
            findViewById<Button>(R.id.button_endChatPopup_cancel)?.apply {
                text = leftButton
                setOnClickListener {
                    endChatDialog?.dismiss()
                    endChatDialog = null
                }
            }
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            show()
        }
    }

    /**
     * onFinish is the total call length in ms, and ticks come once a second. Every check below
     * works on s = elapsed whole seconds = (onFinish - millisUntilFinished) / 1000; the finish
     * itself ends the call as TIMEOUT.
     */
    private fun startCallTimer(onFinish: Long) {
        callTimer = object : CountDownTimer(onFinish, 1000) {
            override fun onFinish() {
                endCall(AudioVideoCallEndReason.TIMEOUT)
            }

            override fun onTick(millisUntilFinished: Long) {
                try {
                    // True at s = 2, 62, 122 and so on; at s = 0 the Kotlin remainder is -2, so no
                    // charge is taken at the very start.
                    val shouldCoinDeductPerMin: Boolean = ((onFinish - millisUntilFinished) / 1000 - 2) % 60 == 0.toLong()
                    // The report hint fades in at s = 5, fades out at s = 9, and at s = 10 the
                    // icon and views are reset.
                    val showReportHint = ((onFinish - millisUntilFinished) / 1000).toInt() == 5
                    val hideReportHint = ((onFinish - millisUntilFinished) / 1000).toInt() == 9
                    val resetReport = ((onFinish - millisUntilFinished) / 1000).toInt() == 10
                    // Host credit time: s = 20, 80, 140 and so on.
                    val addCoins = ((onFinish - millisUntilFinished) / 1000 - 20) % 60 == 0L

                    // While video is neither shown nor unavailable, each tick takes one off
                    // tickCounter; at 1 or less the request button comes back as an enabled "TAP",
                    // about 40 s after a disable.
                    if (!isLocalVideoShown && !isVideoUnavailable)
                        if (tickCounter > 1) tickCounter -= 1 else updateRequestButton("TAP", true)

                    // At s = 17, a call flagged isFirst3Call ends as HANG_UP_BY_USER, unless that
                    // same tick is a charge tick.
                    val showCallAlert = ((onFinish - millisUntilFinished) / 1000).toInt() == 17 &&
                            ServiceLocator.sessionComponent.callData?.isFirst3Call == true

                    if (shouldCoinDeductPerMin) {
                        // Minute number sent as duration: s = 2 gives 0 / 60 + 1 = 1, and s = 62
                        // gives 60 / 60 + 1 = 2.
                        val coinCount = (((onFinish - millisUntilFinished) / 1000 - 2) / 60).toInt()
                        deductCoinsPerMin(coinCount + 1)
                    } else if (showCallAlert) {
                        endCall(AudioVideoCallEndReason.HANG_UP_BY_USER)
                    } else if (addCoins) {
                        // Same count for host credits: s = 20 gives 1, and s = 80 gives 2.
                        val coinCount = (((onFinish - millisUntilFinished) / 1000 - 20) / 60).toInt()
                        hostAddCoins(coinCount + 1)
                    }
                    if (showReportHint) showReportView(View.VISIBLE, true)
                    else if (hideReportHint) showReportView(View.GONE, false)
                    else if (resetReport) {
                        imageView_videoCallFrag_report.isSelected = false
                        tv_report.visibility = View.GONE
                        iv_down_arrow_video.visibility = View.GONE
                    }

                    // With callDuration 60 and 45 500 ms left, 45 500 / 1000 = 45, so
                    // elapsedSeconds = 15.
                    elapsedSeconds = (callDuration - (millisUntilFinished / 1000)).toInt()
                    // Fractions of the call still remaining. With 30 000 of 60 000 ms left,
                    // disTraveledPos is 0.5, so a 960 px bar is drawn 480 px wide.
                    val floatPos = (millisUntilFinished + 1000).toFloat() / onFinish
                    val disTraveledPos = (millisUntilFinished.toFloat()) / onFinish
                    // formatTime pads minutes and seconds, so 125 000 ms shows as "02:05".
                    tv_video_timer_for_call.text = getString(
                        R.string.ends_in,
                        formatTime((millisUntilFinished / (1000 * 60)) % 60) + ":" +
                                formatTime((millisUntilFinished / 1000) % 60)
                    )
                    view_progress.animate().apply {
                        translationXBy(progressWidth * floatPos)
                        translationX(progressWidth * disTraveledPos)
                        duration = 1000
                    }

                    view_progress.layoutParams = ConstraintLayout.LayoutParams(
                        (progressWidth * disTraveledPos).toInt(),
                        progressHeight
                    )

                    tv_video_timer_for_call.text = getString(
                        R.string.ends_in,
                        formatTime((millisUntilFinished / (1000 * 60)) % 60) + ":" +
                                formatTime((millisUntilFinished / 1000) % 60)
                    )
                } catch (e: IllegalStateException) {
                }
            }
        }.start()
    }

    /**
     * Shows one fact and then schedules the next on quoteHandler every 10 s, going back to index 0
     * after the last one; the loop runs until quoteHandler is cleared.
     */
    private fun showFact(quotes: ArrayList<String>, index: Int) {
        textView_quotes_video.text = quotes[index].capitalizeIfNotEmpty()
        quoteHandler.postDelayed({ showFact(quotes, if (index < quotes.lastIndex) index + 1 else 0) }, 10_000)
    }

    /**
     * Resets isMatchFound for this attempt and builds the peer connection on an IO coroutine so it
     * stays off the main thread.
     */
    private fun startRtcAndTcp() {
        isMatchFound = false
        CoroutineScope(Dispatchers.IO).launch {
            initPeerConnection()
        }
    }

    /**
     * Sets up the WebRTC factory with codecs bound to the shared EGL context, a local audio track,
     * and a peer connection using the view model's ICE servers with unified plan, continual
     * gathering and DTLS-SRTP. Signalling connects only after the tracks are added, so the offer
     * and answer events find a ready connection.
     */
    private fun initPeerConnection() {
        CallAudioController.setNormalMode()
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(this).createInitializationOptions())
        val options = PeerConnectionFactory.Options()
        peerConnectionFactory = PeerConnectionFactory.builder()
            .setOptions(options)
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(eglBase.eglBaseContext))
            .setVideoEncoderFactory(DefaultVideoEncoderFactory(eglBase.eglBaseContext, false, false))
            .createPeerConnectionFactory()

        val audioConstraints = MediaConstraints()
        val audioSource = peerConnectionFactory?.createAudioSource(audioConstraints)
        val audioTrack = peerConnectionFactory?.createAudioTrack("audio0", audioSource)
        val list = signalingViewModel.buildIceServers()
        val rtcConfig = PeerConnection.RTCConfiguration(list).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
            enableDtlsSrtp = true
        }
        peerConnection = peerConnectionFactory?.createPeerConnection(
            rtcConfig,
            peerObserver
        )
        // The camera track is created and capture starts at 1024 x 720, 30 fps, but nothing
        // renders it until showLocalVideo adds the local sink.
        peerConnectionFactory?.let {
            videoCapturer =
                findCapturer(Camera1Enumerator(false))
            videoCapturer?.let { cameraVideoCapturer ->
                surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.eglBaseContext)
                videoSource = it.createVideoSource(cameraVideoCapturer.isScreencast)
                videoSource?.let { source ->
                    cameraVideoCapturer.initialize(
                        surfaceTextureHelper,
                        this,
                        source.capturerObserver
                    )
                }
                localVideoTrack = it.createVideoTrack("video0", videoSource)
                cameraVideoCapturer.startCapture(1024, 720, 30)
            }
        }
        surfaceViewRenderer_videoCall_remoteVideoView.setMirror(true)
        surfaceViewRenderer_videoCallActivity_localVideoView.setMirror(true)
        peerConnection?.apply {
            addTrack(audioTrack)
            peerConnection?.addTrack(localVideoTrack)
            // Connecting signalling from here makes onConnected send the connect request, which
            // starts matching.
            CoroutineScope(Dispatchers.IO).launch {
                connectOrDisconnect(false)
            }
        }
    }

    /**
     * The default is disconnect; passing false connects with callEvents as the event sink and
     * connectionListener for the connect request.
     */
    private fun connectOrDisconnect(disconnect: Boolean = true) {
        if (disconnect) {
            signalingViewModel.disconnect()
        } else signalingViewModel.connect(
            this@AudioVideoCallActivity,
            callEvents,
            connectionListener
        )
    }

    /**
     * WebRTC calls these methods on its own threads, so UI work is moved to the main thread.
     */
    private val peerObserver = object : PeerConnectionObserver("localPeerCreation") {
        override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState?) {
            super.onIceConnectionChange(iceConnectionState)
            this@AudioVideoCallActivity.runOnUiThread {
                when (iceConnectionState) {
                    PeerConnection.IceConnectionState.CHECKING -> ServiceLocator.appComponent.logEvent("stomp_audio_searching_waiting", null)
                    // CONNECTED can be reported more than once; the isCallConnected guard runs the
                    // one-time steps only once. setupCallUi(false) runs each time, but it starts
                    // the timer only while callTimer is null.
                    PeerConnection.IceConnectionState.CONNECTED -> {
                        dismissEndDialog()
                        setupCallUi(false)
                        if (isVideoCall && !isLocalVideoShown) showLocalVideo()
                        ServiceLocator.appComponent.logEvent("stomp_audio_call_start", null)
                        mainHandler.removeCallbacksAndMessages(null)
                        if (!isCallConnected) {
                            // Once media flows, the signalling socket is closed; ICE still gathers
                            // continually over the existing peer connection.
                            connectOrDisconnect() //Caller disconnect signaling
                            CallAudioController.setInCallMode()
                            showToast("Connected", Toast.LENGTH_LONG)
                            startService(Intent(this@AudioVideoCallActivity, AudioCallService::class.java))
                        }
                        isCallConnected = true
                        isConnecting = false
                    }
                    // When online, a failure ends the call: as HANG_UP_BY_OTHER_USER if it had
                    // connected, otherwise as INTERRUPT_BY_WEB_RTC. When offline, only a snackbar
                    // shows, and the pending 10 s timeout is left in place.
                    PeerConnection.IceConnectionState.FAILED -> {
                        isConnecting = false
                        if (isOnline()) {
                            mainHandler.removeCallbacksAndMessages(null)
                            connectOrDisconnect() //Caller disconnect signaling
                            if (isCallConnected) endCall(AudioVideoCallEndReason.HANG_UP_BY_OTHER_USER)
                            else endCall(AudioVideoCallEndReason.INTERRUPT_BY_WEB_RTC)
                        } else {
                            constraintLayout_parent_videoCall.showSnackbar(getSnackbarText(), Snackbar.LENGTH_SHORT)
                        }
                    }
                    else -> Unit
                }
            }
        }

        // A remote video track gets its sink right away but starts disabled, so nothing shows
        // during the audio phase until showLocalVideo enables it. Its presence also clears
        // isVideoUnavailable.
        override fun onAddTrack(rtpReceiver: RtpReceiver?, streams: Array<out MediaStream>?) {
            super.onAddTrack(rtpReceiver, streams)
            val track = rtpReceiver?.track()
            if (track?.kind() == "video") {
                remoteVideoTrack = rtpReceiver?.track() as VideoTrack
                runOnUiThread {
                    try {
                        surfaceViewRenderer_videoCall_remoteVideoView.visibility = View.VISIBLE
                        remoteVideoTrack?.addSink(surfaceViewRenderer_videoCall_remoteVideoView)
                        remoteVideoTrack?.setEnabled(false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // The answering side gets the offerer's channel here and watches it with the same
        // observer, so a hangup works in both directions.
        override fun onDataChannel(channel: DataChannel?) {
            super.onDataChannel(channel)
            dataChannel = channel
            dataChannel?.registerObserver(dataChannelObserver)
        }

        // Each local candidate is encoded by encodeCandidate and pushed to the matched user under
        // the "ice" key; it is dropped while callData or its userId is null.
        override fun onIceCandidate(iceCandidate: IceCandidate?) {
            super.onIceCandidate(iceCandidate)
            iceCandidate?.let {
                ServiceLocator.sessionComponent.callData?.userId?.let { matchUserId ->

                    val payload = PayloadCandidate(it.sdp, it.sdpMLineIndex, it.sdpMid)

                    val json = audioCallViewModel.encodeCandidate(MyCandidateModel(payload, "IceCandidate"))

                    val message = mapOf("ice" to json)
                    val data = PushMessageRequest(matchUserId, message, SocketEvent.ICE_CANDIDATE.event)
                    signalingViewModel.sendMessage(data)
                }
            }
        }
    }

    /**
     * Default payload is "hangup", which an iOS peer's observer looks for and an Android peer
     * accepts as any binary message.
     */
    private fun toByteBuffer(message: String = "hangup"): ByteBuffer {
        val bytes = message.toByteArray()
        val byteBuffer = ByteBuffer.wrap(bytes)
        return byteBuffer
    }

    /**
     * A disabled button is drawn selected and starts the 40-tick countdown; enabling resets the
     * countdown to 0. When video is unavailable, the button is left alone and only disabled
     * messages appear, as centred toasts.
     */
    private fun updateRequestButton(message: String, enabled: Boolean) {
        if (!isVideoUnavailable) {
            btn_tab_to_request.visibility = View.VISIBLE
            btn_tab_to_request.isEnabled = enabled
            btn_tab_to_request.text = message
            btn_tab_to_request.isSelected = !enabled
            tickCounter = if (!enabled) 40 else 0
        } else if (!enabled) showToast(message, Toast.LENGTH_SHORT, Gravity.CENTER)
    }

    /**
     * Switches the screen to video: it enables the remote track that was muted in onAddTrack,
     * attaches the camera track, and hides the call-in-progress frame.
     */
    private fun showLocalVideo() {
        isLocalVideoShown = true
        remoteVideoTrack?.setEnabled(true)
        localVideoTrack?.addSink(surfaceViewRenderer_videoCallActivity_localVideoView)
        frameLayoutvideoCallFrag_call_in_progress.visibility = View.GONE
        surfaceViewRenderer_videoCallActivity_localVideoView.visibility = View.VISIBLE
        // A transparent background lets the video surfaces behind the layout show through.
        layout_videoCall_calling_parent.setBackgroundColor(Color.TRANSPARENT)
        surfaceViewRenderer_videoCall_remoteVideoView.visibility = View.VISIBLE
    }

    /**
     * unregisterReceiver throws when a receiver is not registered, so callers wrap this call;
     * endCall uses that exception to choose its second cleanup path.
     */
    private fun unregisterReceivers() {
        unregisterReceiver(incomingCallReceiver)
        unregisterReceiver(bluetoothReceiver)
        unregisterReceiver(coinsNotificationReceiver)
    }

    /**
     * Reports the end of the call only when callData and its matchId exist. Never-connected
     * reasons report 0 seconds; the rest report min(callTime, elapsedSeconds). For example,
     * callTime 60 and 37 s elapsed send "37". SKIPPED maps to an empty result.
     */
    private fun sendCallEnded(reason: AudioVideoCallEndReason) {
        val result = when (reason) {
            AudioVideoCallEndReason.REPORT -> "report"
            AudioVideoCallEndReason.TIMEOUT -> "timeout"
            AudioVideoCallEndReason.HANG_UP_BY_USER -> "hangupbyuser"
            AudioVideoCallEndReason.HANG_UP_BY_OTHER_USER -> "hangupbyotheruser"
            AudioVideoCallEndReason.INTERRUPT_BY_USER -> "interruptbyuser"
            AudioVideoCallEndReason.INTERRUPT_BY_WEB_RTC -> "interruptbywebrtc"
            AudioVideoCallEndReason.NOT_CONNECTED -> "notconnected"
            AudioVideoCallEndReason.RINGING -> "hangupbyuser"
            AudioVideoCallEndReason.COINS_OVER -> "hangupbyuser"
            else -> ""
        }

        val currentMatch = ServiceLocator.sessionComponent.callData ?: return
        val matchId = currentMatch.matchId ?: return

        val callTime = when (reason) {
            AudioVideoCallEndReason.INTERRUPT_BY_USER, AudioVideoCallEndReason.INTERRUPT_BY_WEB_RTC,
            AudioVideoCallEndReason.NOT_CONNECTED -> 0
            else -> ServiceLocator.sessionComponent.callData?.callTime ?: 60
        }

        val time: Int = if (callTime > elapsedSeconds) elapsedSeconds else callTime

        val requestData = CallEndedRequest(matchId, result, time.toString(), true)
        audioCallViewModel.sendCallEnded(requestData)
    }

    /**
     * Sends the skip only for a recorded scheduled match, either on an explicit "cancel_search" or
     * when the user found differs from the scheduled matchUserId.
     */
    private fun cancelSearch(status: String) {
        if (callMatchMap.isNotEmpty()) {
            if (status == "cancel_search" || status != callMatchMap["matchUserId"]) {
                audioCallViewModel.sendCallSkipped(callMatchMap)
            }
        }
    }

    /**
     * Leaves without reporting a call result; it is used while searching, when out of coins, or
     * when the phone rings before connecting. The finally block clears the handlers and finishes,
     * even if a teardown step throws partway through.
     */
    private fun endCallAndFinish() {
        cancelSearch("cancel_search")
        CallSignalingManager.stopCallSignalingListeners()
        CallAudioController.disableBluetoothSco()
        try {
            videoCapturer?.stopCapture()
            surfaceViewRenderer_videoCall_remoteVideoView.release()
            peerConnection?.close()
            peerConnection = null
            connectOrDisconnect(true)
            unregisterReceivers()
            stopService(Intent(this, AudioCallService::class.java))
        } catch (e: java.lang.Exception) {
        } finally {
            mainHandler.removeCallbacksAndMessages(null)
            quoteHandler.removeCallbacksAndMessages(null)
            dismissEndDialog()
            finish()
        }
    }

    /**
     * Returns a front camera if one exists, otherwise the first non-front one, and null on a
     * device with no cameras, in which case no local video track is made.
     */
    private fun findCapturer(enumerator: CameraEnumerator): VideoCapturer? {
        // Try to find a front facing camera
        for (deviceName in enumerator.deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                return enumerator.createCapturer(deviceName, null)
            }
        }

        // If no front facing camera was found, fall back to the back camera
        for (deviceName in enumerator.deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                return enumerator.createCapturer(deviceName, null)
            }
        }
        return null
    }

    /**
     * Gift picker sits at the bottom, offset 210sdp. If the match's gender starts with the FEMALE
     * value (ignoring case), it shows other gift images and sends the gift as an audio-to-video
     * switch. Each button calls cancel, so the cancel listener always clears the gift icon's
     * selection.
     */
    private fun showGiftDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_gift_coins)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        val attributes = dialog.window?.attributes
        attributes?.apply {
            y = resources.getDimension(R.dimen._210sdp).toInt()
            gravity = Gravity.BOTTOM
        }
        dialog.window?.attributes = attributes
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        val isMaleToFemale = ServiceLocator.sessionComponent.callData?.gender?.startsWith(GenderPreference.FEMALE.event, true) == true
        if (isMaleToFemale) {
            dialog.findViewById<ImageView>(R.id.iv_rose).setImageResource(R.drawable.gift_rose)
            dialog.findViewById<ImageView>(R.id.iv_teddy).setImageResource(R.drawable.gift_teddy)
            dialog.findViewById<ImageView>(R.id.iv_ring).setImageResource(R.drawable.gift_ring)
            dialog.findViewById<ImageView>(R.id.iv_palace).setImageResource(R.drawable.gift_palace)
        }
        dialog.findViewById<FrameLayout>(R.id.layout_btn_100).setOnClickListener {
            sendGift(100, isMaleToFemale)
            dialog.cancel()
        }
        dialog.findViewById<FrameLayout>(R.id.layout_btn_200).setOnClickListener {
            sendGift(200, isMaleToFemale)
            dialog.cancel()
        }
        dialog.findViewById<FrameLayout>(R.id.layout_btn_500).setOnClickListener {
            sendGift(500, isMaleToFemale)
            dialog.cancel()
        }
        dialog.findViewById<FrameLayout>(R.id.layout_btn_1000).setOnClickListener {
            sendGift(1000, isMaleToFemale)
            dialog.cancel()
        }
        dialog.setOnCancelListener {
            imageView_videoCallFrag_giftCoins.isSelected = false
        }
        dialog.show()
    }

    /**
     * Three modes. Pending shows yes and no, answering accepted or rejected. Rejected shows only
     * OK and calls back with an empty string. Any other type uses the rejected text, and its no
     * button answers start with "Continue Audio-Call".
     */
    private fun showVideoRequestDialog(type: String, result: (String) -> Unit) {

        val dialog = Dialog(this)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_video_request_handling)

        val isCallIncoming = type == RequestType.REQUEST_PENDING.type
        val name = ServiceLocator.sessionComponent.callData?.name ?: ""
        val description: String = if (isCallIncoming) {
            "$name has requested you to switch to video call."
        } else "$name has rejected your video request, you can request again or continue voice call."
        dialog.apply {
            findViewById<Button>(R.id.button_yes).apply {
                if (type == RequestType.REQUEST_REJECTED.type) visibility = View.GONE else setOnClickListener {
                    updateRequestButton("Video-Call Beginning", false)
                    result.invoke(RequestType.REQUEST_ACCEPTED.type)
                    dismiss()
                }
            }
            findViewById<Button>(R.id.button_no).apply {
                if (type == RequestType.REQUEST_REJECTED.type) visibility = View.GONE else setOnClickListener {
                    if (isCallIncoming) {
                        updateRequestButton("Request Rejected", false)
                        result.invoke(RequestType.REQUEST_REJECTED.type)
                    } else {
                        updateRequestButton("Continue Audio-Call", false)
                        result.invoke(RequestType.REQUEST_START.type)
                    }
                    dismiss()
                }
            }
            findViewById<TextView>(R.id.tv_request_text).text = description
            findViewById<Button>(R.id.button_ok).apply {
                if (type == RequestType.REQUEST_REJECTED.type) {
                    setOnClickListener {
                        result.invoke("")
                        dismiss()
                    }
                } else visibility = View.GONE
            }
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            show()
        }
    }

    private fun dismissEndDialog() {
        endChatDialog?.dismiss()
        endChatDialog = null
    }

    /**
     * Needs the matched user's id for AnswerSdpObserver; without callData.userId no answer is
     * created.
     */
    private fun createAnswer() {
        val matchUserID = ServiceLocator.sessionComponent.callData?.userId ?: return
        peerConnection?.createAnswer(AnswerSdpObserver(matchUserID, "localCreateAns", this), MediaConstraints())
    }

    /**
     * Pads to two digits: 5 becomes "05", and 12 stays "12".
     */
    private fun formatTime(value: Long) = if (value < 10) "0$value" else value.toString()

    //<editor-fold desc="Give Gifts To opponent">
    private fun sendGift(quantity: Int, isMaleToFemale: Boolean) {
        // Checks the balance first, then asks for confirmation, and only a confirmed gift reaches
        // giftCoins.
        if (hasEnoughCoins(quantity)) {
            showGiftCoinsConfirmation(quantity, isMaleToFemale) {
                giftCoins(quantity, isMaleToFemale)
            }
        } else {
            showToast("Not enough coins to gift", Toast.LENGTH_SHORT, Gravity.CENTER)
        }
    }

    private fun giftCoins(coins: Int, isMaleToFemale: Boolean = false) {
        ServiceLocator.sessionComponent.callData?.let { match ->
            val sendTo = match.userId
            // "audio_to_video" marks a gift that pays for the video switch; plain gifts are sent
            // as "audio".
            val giftFor = if (isMaleToFemale) "audio_to_video" else "audio"
            val params = mapOf("send_to" to (sendTo ?: ""), "amount" to coins, "gift_for" to giftFor)
            val logMessage = if (isMaleToFemale) "Request Accepted.. Video-Call beginning" else getString(R.string.sending_coins)
            showToast(logMessage, Toast.LENGTH_SHORT, Gravity.CENTER)
            // Each call observes a new LiveData. A successful switch gift tells the peer to start
            // (REQUEST_START) and shows video here; an error re-enables the request button so the
            // user can retry.
            chatFragViewModel.giftCoins(params)?.observe(this, Observer { response ->
                response.response?.let { data ->
                    val giftResponse = data as GiftCoinsResponse
                    if (giftResponse.success) {
                        showToast(giftResponse.message.orEmpty(), Toast.LENGTH_SHORT, Gravity.CENTER)
                        if (isMaleToFemale && !isLocalVideoShown) {
                            signalingViewModel.logCallRequest(RequestType.REQUEST_START.type)
                            showLocalVideo()
                        }
                    } else {
                        showToast(giftResponse.message.orEmpty(), Toast.LENGTH_SHORT, Gravity.CENTER)
                    }
                }
                if (response.error != null) {
                    showToast(getString(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT, Gravity.CENTER)
                    if (isMaleToFemale && !isLocalVideoShown) updateRequestButton("TAP", true)
                }
            })
        }
    }
    //</editor-fold>

    private fun setupCallUi(isCallingLayout: Boolean) {
        // Match age is the current year minus callData.yob; without a yob it is the current year.
        val matchAge = Calendar.getInstance().get(Calendar.YEAR) - (ServiceLocator.sessionComponent.callData?.yob ?: 0)
        // The true branch shows the connecting layout with the matched user's avatar; the false
        // branch builds the in-call controls.
        if (isCallingLayout) {
            elapsedSeconds = 0
            layout_videoCallFrag_call_in_progress.visibility = View.GONE
            layout_videoCallFrag_connecting.visibility = View.VISIBLE
            surfaceViewRenderer_videoCallActivity_localVideoView.visibility = View.GONE

            ServiceLocator.sessionComponent.callData?.userId?.let {
                setChatEnabled(true)
                Glide.with(this).loadImage(
                    iv_connecting_img_videoCallFrag1,
                    ServiceLocator.sessionComponent.checkAppVersion?.avatarImage50 + URLEncoder.encode(it, "UTF-8"),
                    R.drawable.default_user
                )
                Glide.with(this).loadImage(
                    iv_connecting_img_videoCallFrag2,
                    ServiceLocator.sessionComponent.checkAppVersion?.avatarImage50 + URLEncoder.encode(it, "UTF-8"),
                    R.drawable.default_user
                )
            }
        } else {
            // Cost of switching to video, shown on the button and in the gift text, and checked
            // again when the request button is tapped.
            val maxValueForGender: String = getMaxValueForGender().toString()
            tv_audio_to_video_coins.text = maxValueForGender

            val to = ServiceLocator.sessionComponent.callData?.name ?: ""
            val description = "Gift $to $maxValueForGender coins and switch to video call."
            text_to_gift.text = description

            imageView_videoCallFrag_chat.visibility = if (isSubscriptionActive()) View.GONE else View.VISIBLE
            imageView_videoCallFrag_giftCoins.visibility = if (isSubscriptionActive()) View.GONE else View.VISIBLE
            setMuteState(isMuted)
            updateSpeakerState(isSpeakerOn)

            layout_videoCallFrag_call_in_progress.visibility = View.VISIBLE
            layout_videoCallFrag_connecting.visibility = View.GONE

            textView_videoCallFrag_userDetails.text = "${ServiceLocator.sessionComponent.callData?.name}, $matchAge"
            val callingDuration = (ServiceLocator.sessionComponent.callData?.callTime ?: 60) * 1000
            callDuration = ServiceLocator.sessionComponent.callData?.callTime ?: 60
            // Video counts as available only when a remote video track arrived and no subscription
            // is active.
            isVideoUnavailable = !(remoteVideoTrack != null && !isSubscriptionActive())
            if (isVideoUnavailable) {
                tv_video_start.visibility = View.GONE
                btn_tab_to_request.visibility = View.GONE
            }
            // The timer starts only once per activity, even though this branch runs on every ICE
            // CONNECTED.
            if (callTimer == null) startCallTimer(callingDuration.toLong())
            button_videoFrag_endCall.setOnClickListener {
                endCall(AudioVideoCallEndReason.HANG_UP_BY_USER)
            }
            btn_tab_to_request.setOnClickListener {
                // Sending a request needs enough coins for the switch cost; otherwise the button
                // locks with "Not Enough Coins" until the countdown frees it.
                if (hasEnoughCoins(getMaxValueForGender())) {
                    showToast("Please wait, while we sent request other person", Toast.LENGTH_SHORT, Gravity.CENTER)
                    signalingViewModel.logCallRequest(RequestType.REQUEST_PENDING.type)
                    updateRequestButton("Request Sent", false)
                } else {
                    showToast("Not enough coins to Gift", Toast.LENGTH_SHORT, Gravity.CENTER)
                    updateRequestButton("Not Enough Coins", false)
                }
            }
            imageView_videoCallFrag_giftCoins.setOnClickListener {
                it.isSelected = true
                showGiftDialog()
            }
        }

        // These listeners are set in both modes; setting them again replaces the earlier ones.
        imageView_videoCallFrag_speaker.setOnClickListener {
            isSpeakerOn = !isSpeakerOn
            updateSpeakerState(isSpeakerOn)
        }

        imageView_videoCallFrag_mute.setOnClickListener {
            isMuted = !isMuted
            setMuteState(isMuted)
        }
        imageView_videoCallFrag_chat.setOnClickListener(ChatRequestClick(this))
        // A report needs the reporter's fbId plus the matchId and matched userId; a successful
        // report ends the call as REPORT, and an error only shows a toast.
        imageView_videoCallFrag_report.setOnClickListener {
            showReportDialog(getString(R.string.report_chat)) { reportUserMessage ->
                val reporter = ServiceLocator.sessionComponent.userData?.userDetails?.fbId
                if (reporter != null) {
                    val matchId = ServiceLocator.sessionComponent.callData?.matchId
                    val matchUserId = ServiceLocator.sessionComponent.callData?.userId
                    if (matchId != null && matchUserId != null) {
                        val request = AudioReportRequest(matchId, reporter, matchUserId, reportUserMessage)
                        Toast.makeText(this, getString(R.string.reporting), Toast.LENGTH_SHORT).show()
                        audioCallViewModel.sendAudioCallReport(request).observe(this, Observer {
                            if (it != null) {
                                it.response?.let { data ->
                                    val reportResponse = data as AudioReportResponse
                                    if (reportResponse.success) {
                                        ServiceLocator.appComponent.logEvent("stomp_audio_report", null)
                                        Toast.makeText(this, reportResponse.message, Toast.LENGTH_LONG).show()
                                        endCall(AudioVideoCallEndReason.REPORT)
                                    }
                                }
                            }
                            if (it != null) {
                                it.error?.let { error ->
                                    Toast.makeText(this, error.message ?: "Something went Wrong", Toast.LENGTH_LONG).show()
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Must run before any track adds a sink; startCallSetup calls it before the peer connection is
     * built.
     */
    private fun initRenderers() {
        surfaceViewRenderer_videoCall_remoteVideoView.init(eglBase.eglBaseContext, null) // Sink where remote call will go.
        surfaceViewRenderer_videoCallActivity_localVideoView.init(eglBase.eglBaseContext, null) // Sink where local call will go.
        surfaceViewRenderer_videoCall_remoteVideoView.setZOrderMediaOverlay(true)
        surfaceViewRenderer_videoCallActivity_localVideoView.setZOrderMediaOverlay(true)
    }

    /**
     * Decodes base64 (NO_WRAP) into JSON for MySDPModel, and its payload type must be a WebRTC
     * canonical form such as "offer" or "answer".
     */
    private fun setRemoteDescription(sdp: String) {
        val sdpByteArray = Base64.decode(sdp, Base64.NO_WRAP)
        val decodedSdp: String = String(sdpByteArray)
        val sdpModel = Gson().fromJson(decodedSdp, MySDPModel::class.java)
        peerConnection?.setRemoteDescription(
            SdpObserverAdapter("localSetRemote"),
            SessionDescription(
                SessionDescription.Type.fromCanonicalForm(
                    sdpModel.payload.type
                ), sdpModel.payload.sdp
            )
        )
    }

    /**
     * Same base64-JSON format as SDP; IceCandidate takes sdpMid, then mLineIndex, then the
     * candidate line.
     */
    private fun addIceCandidate(candidate: String) {
        val candidateByteArray = Base64.decode(candidate, Base64.NO_WRAP)
        val candidateValue = String(candidateByteArray)
        val candidateModel = Gson().fromJson(candidateValue, MyCandidateModel::class.java)
        peerConnection?.addIceCandidate(
            IceCandidate(
                candidateModel.payload.sdpMid,
                candidateModel.payload.sdpMLineIndex,
                candidateModel.payload.sdp
            )
        )
    }

    /**
     * Applies the remote offer and then creates the answer right away, on the same peer
     * connection.
     */
    private fun offerReceived(offer: String) {
        val offerDByteArray = Base64.decode(offer, Base64.NO_WRAP)
        val offerValue = String(offerDByteArray)
        val offerModel = Gson().fromJson(offerValue, MySDPModel::class.java)

        /*Received offer string*/
        ServiceLocator.appComponent.logEvent("stomp_audio_offer_received", null)

        Gson().toJson(offerModel)
        peerConnection?.setRemoteDescription(
            SdpObserverAdapter("localSetRemote"),
            SessionDescription(
                SessionDescription.Type.fromCanonicalForm(
                    offerModel.payload.type
                ), offerModel.payload.sdp
            )
        )
        createAnswer()
    }

    /**
     * Marks a call as ongoing for the session and waits 300 ms before the coin check and request
     * listener start, all on mainHandler.
     */
    private fun startCallSetup() {
        initRenderers()
        ServiceLocator.sessionComponent.onGoingCall = true
        isCallConnected = false

        mainHandler.postDelayed({ observeMatchEvents() }, 300)
        registerReceivers()
    }

    //<editor-fold desc="Observe Incoming Calls & Gifts & Blutooth connection">
    //Detect incoming calls
    private val incomingCallReceiver = object : BroadcastReceiver() {
        // On ringing, a connected call ends as RINGING, which sends a hangup to the peer and does
        // not reopen the activity; before connecting, the activity simply finishes.
        override fun onReceive(context: Context?, intent: Intent?) {
            this@AudioVideoCallActivity.runOnUiThread {
                val extras = intent?.extras
                val state = extras?.getString(TelephonyManager.EXTRA_STATE)
                if (state == TelephonyManager.EXTRA_STATE_RINGING) {
                    if (isCallConnected) endCall(AudioVideoCallEndReason.RINGING) else endCallAndFinish()
                }
            }
        }
    }

    //Observe if gift arrived
    private val coinsNotificationReceiver = object : BroadcastReceiver() {
        // Shows the text in the "coin_count" extra; a missing extra shows an empty toast.
        override fun onReceive(context: Context?, intent: Intent?) {
            this@AudioVideoCallActivity.runOnUiThread {
                val message = intent?.getStringExtra("coin_count") ?: ""
                showToast(message, Toast.LENGTH_SHORT, Gravity.CENTER)
            }
        }
    }

    private val bluetoothReceiver = BluetoothConnectionReceiver()
    //</editor-fold>

    private fun registerReceivers() {
        // unregisterReceivers undoes exactly these three registrations.
        registerReceiver(incomingCallReceiver, IntentFilter().also { it.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED) })
        registerReceiver(coinsNotificationReceiver, IntentFilter("COINS_GIFTED_NOTIFICATION"))
        registerReceiver(bluetoothReceiver, IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED))
    }

    /**
     * Both views share one fade animation: they are visible while it plays, and the requested
     * visibility is applied when it ends.
     */
    private fun showReportView(visibility: Int, show: Boolean) {
        imageView_videoCallFrag_report.isSelected = show
        val anim = if (show) AnimationUtils.loadAnimation(
            this@AudioVideoCallActivity,
            R.anim.anim_fade_in
        ) else {
            AnimationUtils.loadAnimation(this@AudioVideoCallActivity, R.anim.anim_fade_out)
        }
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                tv_report.visibility = visibility
                iv_down_arrow_video.visibility = visibility
            }

            override fun onAnimationRepeat(animation: Animation?) = Unit

            override fun onAnimationStart(animation: Animation?) {
                tv_report.visibility = View.VISIBLE
                iv_down_arrow_video.visibility = View.VISIBLE
            }
        })
        tv_report.startAnimation(anim)
        iv_down_arrow_video.startAnimation(anim)
    }

    /**
     * A selected chat icon marks chat as disabled.
     */
    internal fun setChatEnabled(enable: Boolean) {

        imageView_videoCallFrag_chat.apply {
            isEnabled = enable
            isSelected = !enable
        }
    }

    /**
     * The data channel is created before createOffer so the offer SDP includes it; the constraint
     * asks to receive audio. Without a matched userId, nothing is created.
     */
    private fun createOfferAndChannel(matchData: CallMatchData?) {
        val matchUserId = matchData?.userId ?: return
        val constraints = MediaConstraints().apply {
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
        }
        dataChannel =
            peerConnection?.createDataChannel("I_am_connected", DataChannel.Init())
        dataChannel?.registerObserver(dataChannelObserver)
        peerConnection?.createOffer(
            OfferSdpObserver(
                matchUserId,
                "localCreateOffer",
                this
            ), constraints
        )
    }

    /**
     * Clears any earlier match before the search. Searching begins 2 s after the coin check
     * passes; otherwise the no-calls state and the coins-over popup appear.
     */
    private fun observeMatchEvents() {
        ServiceLocator.sessionComponent.callData = null

        CoinsRepository.fetchCoins(ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "") { getCoins ->
            if (isSearchPending) {
                isSearchPending = false
                if (coinsPerMin <= getCoins) {
                    showSearchState(SearchState(searchType = SearchState.SearchType.SEARCHING))
                    mainHandler.postDelayed({
                        startRtcAndTcp()
                        ServiceLocator.appComponent.logEvent("stomp_audio_searchingview", null)
                    }, 2000)
                } else {
                    isNotEnoughCoins = true
                    showSearchState(SearchState(searchType = SearchState.SearchType.NO_CALLS))
                    Toast.makeText(this@AudioVideoCallActivity, "Not Enough Coins", Toast.LENGTH_LONG).show()
                    showCoinsOverPopup(coinsPerMin)
                }
            }
        }

        BluetoothConnectionReceiver.scoConnected.observe(this, Observer {
            isBluetoothConnected = it
        })
        // observeRequestEvents
        CallSignalingManager.setRequestTypeLiveData(MutableLiveData())
        CallSignalingManager.startRequestListener()

        // A fresh LiveData is set and the listener started before observing, so this observer
        // attaches to the new instance. Accepted pays the switch cost through giftCoins, rejected
        // lets the requester try again, pending asks this user, and start shows video.
        CallSignalingManager.requestTypeLiveData.observe(this, Observer { type ->
            if (type == RequestType.REQUEST_ACCEPTED.type) {
                if (!isLocalVideoShown) {
                    updateRequestButton("Video-Call Beginning", false)
                    giftCoins(getMaxValueForGender(), true)
                }
            } else if (type == RequestType.REQUEST_REJECTED.type) {
                showVideoRequestDialog(type) {
                    updateRequestButton("TAP", true)
                }
            } else if (type == RequestType.REQUEST_PENDING.type) {
                // The dialog's answer, accepted or rejected, goes back to the peer through
                // logCallRequest.
                showVideoRequestDialog(type) {
                    signalingViewModel.logCallRequest(it)
                    showToast("Request Accepted Wait for Gift", Toast.LENGTH_LONG, Gravity.CENTER)
                }
            } else if (type == RequestType.REQUEST_START.type) showLocalVideo()
        })
    }

    /**
     * A selected mute icon means the microphone is muted.
     */
    private fun setMuteState(isMuted: Boolean) {
        imageView_videoCallFrag_mute.isSelected = isMuted
        if (isMuted) ServiceLocator.appComponent.logEvent("stomp_audio_mphone_mute", null)
        CallAudioController.muteMicrophone(isMuted)
    }

    //<editor-fold desc="Handling Coins Logic">
    fun deductCoinsPerMin(duration: Int) {
        // Does nothing without a per-minute price or local coin data. A low local balance, a
        // failed deduction or a network error each end the call as COINS_OVER.
        if (coinsPerMin == 0) return
        ServiceLocator.sessionComponent.userCoinsData?.let {
            if (it.coins_balance >= coinsPerMin) {
                ServiceLocator.sessionComponent.callData?.let { match ->
                    val params = mapOf(
                        "match_id" to (match.matchId ?: ""),
                        "amount" to coinsPerMin,
                        "action" to "audio_chat_per_min",
                        "duration" to duration
                    )
                    audioCallViewModel.sendCallMapRequest(params).observe(this, Observer { response ->
                        response.response?.let { data ->
                            if ((data as DeductChatCoinResponse).success) {
                                ServiceLocator.appComponent.logEvent("success_coin_deduct_per_min", null)
                            } else {
                                ServiceLocator.appComponent.logEvent("out_of_coins_at_call", null)
                                showToast(getString(R.string.oops_you_re_out_of_coins), Toast.LENGTH_SHORT, Gravity.CENTER)
                                endCall(AudioVideoCallEndReason.COINS_OVER)
                            }
                        }
                        if (response.error != null) {
                            ServiceLocator.appComponent.logEvent("connectivity_error", null)
                            showToast(getString(R.string.poor_internet_connectivity), Toast.LENGTH_SHORT, Gravity.CENTER)
                            endCall(AudioVideoCallEndReason.COINS_OVER)
                        }
                    })
                }
            } else {
                ServiceLocator.appComponent.logEvent("out_of_coins_at_call", null)
                showToast(getString(R.string.oops_you_re_out_of_coins), Toast.LENGTH_SHORT, Gravity.CENTER)
                endCall(AudioVideoCallEndReason.COINS_OVER)
            }
        }
    }

    fun hostAddCoins(duration: Int) {
        // Only subscribers earn credits; the amount comes from remote config, defaulting to 2, and
        // a failure or error ends the call as COINS_OVER.
        if (isSubscriptionActive()) {
            ServiceLocator.sessionComponent.callData?.let {
                val params = mapOf(
                    "match_id" to (it.matchId ?: ""),
                    "amount" to (ServiceLocator.sessionComponent.checkAppVersion?.hostCoinsOnAction?.audio ?: 2),
                    "action" to "host_audio_chat",
                    "duration" to duration
                )
                audioCallViewModel.sendCallMapUpdate(params).observe(this, Observer { response ->
                    response.response?.let { data ->
                        if ((data as DeductChatCoinResponse).success) {
                            ServiceLocator.appComponent.logEvent("success_coin_added_per_min", null)
                        } else {
                            showToast(getString(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT, Gravity.CENTER)
                            endCall(AudioVideoCallEndReason.COINS_OVER)
                        }
                    }
                    if (response.error != null) {
                        showToast(getString(R.string.poor_internet_connectivity), Toast.LENGTH_SHORT, Gravity.CENTER)
                        ServiceLocator.appComponent.logEvent("connectivity_error", null)
                        endCall(AudioVideoCallEndReason.COINS_OVER)
                    }
                })
            }
        }
    }
    //</editor-fold>

    fun endCall(hangUpReason: AudioVideoCallEndReason = AudioVideoCallEndReason.SKIPPED) {
        // SKIPPED, the default, logs no end event, and neither do the never-connected reasons;
        // INTERRUPT_BY_USER also logs its own event.
        if (hangUpReason != AudioVideoCallEndReason.SKIPPED) {
            if (hangUpReason != AudioVideoCallEndReason.INTERRUPT_BY_WEB_RTC &&
                hangUpReason != AudioVideoCallEndReason.INTERRUPT_BY_USER &&
                hangUpReason != AudioVideoCallEndReason.NOT_CONNECTED
            ) ServiceLocator.appComponent.logEvent("stomp_audio_call_end", null)
        }
        if (hangUpReason == AudioVideoCallEndReason.INTERRUPT_BY_USER) ServiceLocator.appComponent.logEvent("stomp_interruptbyuser", null)

        hideKeyboard(window.decorView)
        try {
            peerConnection?.let {
                // Only ends this user chose (hang-up, report, ringing) send the "hangup" message
                // over the data channel.
                if ((hangUpReason == AudioVideoCallEndReason.HANG_UP_BY_USER)
                    || hangUpReason == AudioVideoCallEndReason.REPORT
                    || hangUpReason == AudioVideoCallEndReason.RINGING
                ) dataChannel?.send(DataChannel.Buffer(toByteBuffer(), true))

                // Server reporting always happens for report, hang-ups and user interrupts;
                // timeout, WebRTC failure and not-connected are reported only when this side
                // created the offer.
                if (((hangUpReason == AudioVideoCallEndReason.REPORT) || (hangUpReason == AudioVideoCallEndReason.HANG_UP_BY_USER) ||
                            (hangUpReason == AudioVideoCallEndReason.HANG_UP_BY_OTHER_USER) || (hangUpReason == AudioVideoCallEndReason.TIMEOUT && isMatchFound)) ||
                    (hangUpReason == AudioVideoCallEndReason.INTERRUPT_BY_USER) ||
                    (hangUpReason == AudioVideoCallEndReason.INTERRUPT_BY_WEB_RTC && isMatchFound) ||
                    (hangUpReason == AudioVideoCallEndReason.NOT_CONNECTED && isMatchFound)
                ) sendCallEnded(hangUpReason)
                peerConnection?.close()
                connectOrDisconnect()
            }
            peerConnection = null
            // Both branches below do the same restore: normal audio, no ongoing call, finish, and
            // reopen this activity for a new search unless the reason was RINGING or COINS_OVER.
            // The isFinishing checks keep a second endCall from reopening it twice.
            callTimer?.cancel()
            try {
                unregisterReceivers()
                stopService(Intent(this, AudioCallService::class.java))
            } catch (e: java.lang.Exception) {
                if (!isFinishing) {
                    CallAudioController.setNormalMode()
                    ServiceLocator.sessionComponent.onGoingCall = false
                    CallSignalingManager.stopAudioLogsSecondListener()
                    // Reuses the launching intent with "isCreated" set to false for the new
                    // search.
                    val returnIntent = intent
                    returnIntent.putExtra("isCreated", false)
                    dismissEndDialog()
                    finish()
                    if (hangUpReason != AudioVideoCallEndReason.RINGING && hangUpReason != AudioVideoCallEndReason.COINS_OVER) startActivity(returnIntent)
                    CallAudioController.setSpeakerphone(false)
                    CallAudioController.muteMicrophone(false)
                }
                return
            }
            if (isFinishing) return
            CallAudioController.setNormalMode()
            ServiceLocator.sessionComponent.onGoingCall = false
            CallSignalingManager.stopAudioLogsSecondListener()
            val returnIntent = intent
            returnIntent.putExtra("isCreated", false)
            dismissEndDialog()
            finish()
            if (hangUpReason != AudioVideoCallEndReason.RINGING && hangUpReason != AudioVideoCallEndReason.COINS_OVER) startActivity(returnIntent)
            CallAudioController.setSpeakerphone(false)
            CallAudioController.muteMicrophone(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Closes any open dialog and resets call and audio state, then picks one path by priority:
     * connected asks to end, connecting asks to stop, no coins leaves at once, and searching asks
     * to stop.
     */
    override fun onBackPressed() {
        dismissEndDialog()
        ServiceLocator.sessionComponent.onGoingCall = false
        CallAudioController.setNormalMode()
        if (isCallConnected) {
            val message = getString(R.string.do_you_really_want_to_end_the_call)
            val right = getString(R.string.end)
            val left = getString(R.string.no)
            showEndChatDialog(message, right, left) {
                endCall(AudioVideoCallEndReason.HANG_UP_BY_USER)
            }
        } else if (isConnecting) {
            val message = getString(R.string.are_you_sure_to_stop_connecting)
            val right = getString(R.string.stop)
            val left = getString(R.string.no)
            showEndChatDialog(message, right, left) {
                endCall(AudioVideoCallEndReason.INTERRUPT_BY_USER)
            }
        } else if (isNotEnoughCoins) {
            endCallAndFinish()
        } else {
            val message = getString(R.string.are_you_sure_to_stop_searching)
            val right = getString(R.string.stop)
            val left = getString(R.string.no)
            showEndChatDialog(message, right, left) {
                endCallAndFinish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LocaleWrapper().wrapWithLocale(this, ServiceLocator.sessionComponent.language)
        setContentView(R.layout.activity_audio_video_call)

        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

        // Leave when the device is locked
        if (keyguardManager.isKeyguardLocked) {
            finishAndRemoveTask()
            ServiceLocator.sessionComponent.onGoingCall = false
        }
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val coinsEntry = ServiceLocator.sessionComponent.chatCoinsData
        // Subscribers pay nothing per minute; a missing count also gives 0.
        coinsPerMin = if (!isSubscriptionActive() && coinsEntry != null) coinsEntry.getCount() ?: 0 else 0
        CallAudioController.enableBluetoothSco()
        button_videoFrag_endCall.clipToOutline = true
        setSearchLayout(View.VISIBLE, View.GONE)
        // Setup waits until record-audio, phone-state and camera permissions are all granted;
        // request code 420 leads to onRequestPermissionsResult, and without a network only a
        // snackbar appears.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
        ) ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA),
            420
        ) else {
            if (isOnline()) startCallSetup() else {
                constraintLayout_parent_videoCall.showSnackbar(getSnackbarText(), Snackbar.LENGTH_SHORT)
            }
        }
    }

    private fun getSnackbarText() = getString(R.string.no_internet_found_check_your_connection_or_try_again)

    /**
     * Teardown order ends with the factory and then the EGL context, which the renderers, capturer
     * and helper depend on; the nested try keeps an unregister failure from skipping the rest.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            dismissEndDialog()
            mainHandler.removeCallbacksAndMessages(null)
            quoteHandler.removeCallbacksAndMessages(null)
            connectOrDisconnect()
            try {
                unregisterReceivers()
            } catch (e: java.lang.Exception) {
            }
            stopService(Intent(this, AudioCallService::class.java))
            peerConnection?.close()
            videoCapturer?.stopCapture()
            surfaceViewRenderer_videoCall_remoteVideoView.release()
            surfaceViewRenderer_videoCallActivity_localVideoView.release()
            videoCapturer?.dispose()
            surfaceTextureHelper?.dispose()
            peerConnectionFactory?.dispose()
            eglBase.release()
        } catch (e: java.lang.Exception) {
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Checks the results in request order (audio, phone state, camera); anything short of all
        // granted shows the explanation, sets result 401 and finishes.
        if (requestCode == 420 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED
        ) startCallSetup() else {
            Toast.makeText(baseContext, getString(R.string.audio_permission_explanation), Toast.LENGTH_LONG).show()
            setResult(401, Intent())
            finish()
        }
    }

    //<editor-fold desc="Searching ui and loader">
    private fun setSearchLayout(searchVisibility: Int = View.GONE, callingVisibility: Int = View.GONE) {
        // Cancels the call timer whenever the layout switches, before changing either view.
        callTimer?.cancel()
        layout_videoCall_Search_parent.visibility = searchVisibility
        layout_videoCall_calling_parent.visibility = callingVisibility
    }

    /**
     * Only SEARCHING shows the back button and the shuffled fact loop; without configured facts
     * the fact panel is hidden, and PROGRESS and NO_CALLS hide both.
     */
    private fun showSearchState(searchState: SearchState) {
        fun setButtonBackVisibility(visibility: Int) {
            button_videoCall_callSearchingLayout_back.visibility = visibility
            layout_did_you_know_video.visibility = visibility
        }
        when (searchState.searchType) {
            SearchState.SearchType.PROGRESS, SearchState.SearchType.NO_CALLS -> setButtonBackVisibility(View.GONE)
            SearchState.SearchType.SEARCHING -> {
                setButtonBackVisibility(View.VISIBLE)
                textView_quotes_video.text = ""
                ServiceLocator.sessionComponent.checkAppVersion?.randomFacts?.let {
                    val quoteList = it.toCollection(ArrayList())
                    layout_did_you_know_video.visibility = View.VISIBLE
                    quoteList.shuffle()
                    showFact(quoteList, 0)
                } ?: run { layout_did_you_know_video.visibility = View.GONE }
                button_videoCall_callSearchingLayout_back.setOnClickListener {
                    ServiceLocator.appComponent.logEvent("stomp_stop_audio_searching", null)
                    onBackPressed()
                }
            }
            else -> Unit
        }
    }
    //</editor-fold>
}
