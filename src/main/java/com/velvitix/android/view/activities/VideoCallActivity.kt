/*
 * Runs a one-to-one video call screen: it waits for a match over a socket, builds a WebRTC peer
 * connection with camera and microphone tracks, runs a timed call that charges or credits coins
 * each minute, and tears everything down on hang-up. Control starts in onCreate, goes through
 * startCall and, 700 ms later, observeCallEvents, which builds the media on an IO coroutine,
 * checks the coin balance and, 5 s later, creates the peer connection and connects the socket.
 * Socket messages pick a match, and offers, answers and ICE candidates then arrive through
 * CallSignalingManager LiveData. The ICE CONNECTED state starts the call timer, and hangUp or
 * releaseCall end it. The flags connected, searching, matched and balanceLow, and the match stored
 * in ServiceLocator.sessionComponent.audioMatchData, are shared by all of these steps and decide
 * which end path runs.
 */
package com.velvitix.android.view.activities

import android.Manifest
import android.app.Dialog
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
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.velvitix.android.R
import com.velvitix.android.dataModels.audio_call.AudioMatchData
import com.velvitix.android.dataModels.audio_call.CallEndedRequest
import com.velvitix.android.dataModels.audio_call.MyCandidateModel
import com.velvitix.android.dataModels.audio_call.MySDPModel
import com.velvitix.android.dataModels.audio_call.Payload
import com.velvitix.android.dataModels.audio_call.PayloadCandidate
import com.velvitix.android.notification.AudioCallService
import com.velvitix.android.notification.BluetoothConnectionReceiver
import com.velvitix.android.utils_new.CallAudioController
import com.velvitix.android.utils_new.CallSignalingManager
import com.velvitix.android.utils_new.CoinsRepository
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.SdpObserverAdapter
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.SocketClient
import com.velvitix.android.utils_new.messages.MessageType
import com.velvitix.android.utils_new.capitalizeIfNotEmpty
import com.velvitix.android.utils_new.getDisplayWidth
import com.velvitix.android.utils_new.hasEnoughCoins
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.loadImage
import com.velvitix.android.utils_new.showCoinsOverPopup
import com.velvitix.android.utils_new.showGiftCoinsConfirmation
import com.velvitix.android.utils_new.isSubscriptionActive
import com.velvitix.android.utils_new.showReportDialog
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.showToast
import com.velvitix.android.utils_new.vibrateDevice

import app.audio.signalling.PeerConnectionObserver
import app.audio.signalling.SignallingSocket
import app.search.SearchState
import app.model.DeductChatCoinResponse
import app.audio.request.AudioReportRequest
import app.audio.response.AudioCallResponse
import app.audio.response.AudioReportResponse
import app.videocall.VideoCallRequest
import app.viewmodel.AudioCallViewModel
import app.viewmodel.ChatFragViewModel

import kotlinx.android.synthetic.main.activty_video_call.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.net.URLEncoder
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Locale

import org.webrtc.AudioTrack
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
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * videoWidth is the display width minus _40sdp and is the full length of the shrinking progress
 * bar. It is lazy because resources and the display are only available once the activity is
 * attached.
 */
class VideoCallActivity : BaseActivity() {    private val videoWidth by lazy { (getDisplayWidth() - resources.getDimension(R.dimen._40sdp)).toInt() }
    /**
     * progressWidth is passed as the height argument of the progress view's layout params, while
     * the width shrinks with the remaining time.
     */
    private val progressWidth by lazy { resources.getDimension(R.dimen._50sdp).toInt() }

    /**
     * Shows one fact, then posts itself again on quoteHandler every 10 s and wraps from the last
     * index back to 0. For example, with 3 facts the order is 0, 1, 2, 0. The loop only stops when
     * quoteHandler's callbacks are removed, which releaseCall and onDestroy do. The caller must
     * pass a non-empty list.
     */
    private fun showFact(list: ArrayList<String>, position: Int) {
        textView_quotes_video.text = list[position].capitalizeIfNotEmpty()
        quoteHandler.postDelayed({
            val nextIndex = if(position<list.size-1) position+1 else 0
            showFact(list, nextIndex)
        }, 10000)
    }
    /**
     * Reacts to phone-state broadcasts. Only a "state" extra equal to the ringing state has an
     * effect: a connected call ends with RINGING, which tells the peer and does not restart the
     * screen, and a call that has not connected yet is only released locally.
     */
    private val phoneStateReceiver = object  : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = runOnUiThread {
            val state = if(intent != null && intent.extras != null)  intent.extras?.getString("state") else null
            if (state?.compareTo(TelephonyManager.EXTRA_STATE_RINGING) == 0) {
                if(connected)
                    hangUp(HangUpReason.RINGING)
                else
                    releaseCall()
            }
        }
    }

    private val bluetoothReceiver = BluetoothConnectionReceiver()
    /**
     * speakerOn and muted keep the user's toggle choices. They are applied again each time the
     * in-call layout is shown.
     */
    private var speakerOn: Boolean = true
    private val chatViewModel: ChatFragViewModel by lazy {
        ViewModelProvider(this@VideoCallActivity)[ChatFragViewModel::class.java] }
    /**
     * bluetoothConnected mirrors BluetoothConnectionReceiver.scoConnected. While it is true,
     * setSpeakerOn leaves the audio route alone.
     */
    private var bluetoothConnected = false
    private var peerConnection: PeerConnection? = null

    /**
     * coinsPerMinute is read from chatCoinsData in onCreate. Zero means no per-minute deduction,
     * and in that case the balance check in observeCallEvents always passes.
     */
    private var coinsPerMinute = 0

    private  val eglBase: EglBase by lazy{
        EglBase.create()
    }
    /**
     * timeoutHandler carries the 700 ms start delay, the 5 s delay before the peer connection is
     * created and the 10 s NOT_CONNECTED timeout. Every removeCallbacksAndMessages(null) call
     * cancels all three at once. Both handlers are bound to the main looper because the fields are
     * built on the main thread.
     */
    private var timeoutHandler = Handler()
    private var quoteHandler = Handler()

    private var dialog: Dialog? = null
    /**
     * callTimer stays null until the in-call layout is first shown. showCallState checks it so
     * that a repeated CONNECTED state does not start a second timer.
     */
    private var callTimer: CountDownTimer? = null
    /**
     * callTime is in seconds and is replaced by the match's call_time before the timer starts.
     * elapsedSeconds is derived from it on each tick.
     */
    private var callTime = 60
    /**
     * iceServers is filled by initIceServers and read when createPeerConnection builds the RTC
     * configuration.
     */
    private val iceServers = ArrayList<PeerConnection.IceServer>()

    /**
     * candidateCount counts every local ICE candidate passed to sendIceCandidate. Only the call
     * that raises it to 1 is forwarded to the room.
     */
    private var candidateCount = 0
    private var balanceLow = false

    /**
     * remoteCandidates holds the Base64 strings as received, so createAnswer can apply them again
     * after the local answer is set.
     */
    private var remoteCandidates: ArrayList<String> = ArrayList()
    private var dataChannel:DataChannel? = null
    private var muted: Boolean = false
    private var peerConnectionFactory: PeerConnectionFactory? = null
    private var videoCapturer: VideoCapturer? = null
    private var surfaceHelper: SurfaceTextureHelper? = null
    private var videoSource: VideoSource? = null
    private var videoTrack: VideoTrack? = null
    private var audioTrack: AudioTrack? = null
    private var audioManager: AudioManager? = null
    /**
     * searchActive makes the coin-balance callback act only once, even if fetchCoins reports more
     * than once.
     */
    private var searchActive = true
    /**
     * matched is set by the socket MATCH message and cleared in startRtcAndTcp. It decides whether
     * the match observer joins the room, whether candidates also go through sendSelfDetails, and
     * whether TIMEOUT, INTERRUPT_BY_WEB_RTC and NOT_CONNECTED report a call-ended event.
     */
    private var matched = false
    /**
     * offerHandled and answerHandled let only the first offer and the first answer delivered by
     * the LiveData be applied, so a replayed value cannot reset the remote description.
     */
    private var offerHandled = false
    private var answerHandled = false
    private var callHelper: SignallingSocket? = null
    private var elapsedSeconds = 0
    /**
     * connected turns true on the first ICE CONNECTED state. An ICE failure after that counts as
     * the other user hanging up, and the back button asks before ending the call.
     */
    private var connected = false
    /**
     * searching is true from the moment match data arrives until ICE connects or fails. While it
     * is true, the back button interrupts the call instead of stopping the search.
     */
    private var searching = false
    internal val callViewModel: AudioCallViewModel by lazy {
        ViewModelProvider(this@VideoCallActivity)[AudioCallViewModel::class.java] }
    /**
     * The same observer is registered on the channel this side creates in createOffer and on the
     * channel handed over by onDataChannel, so either role reacts to a remote hang-up.
     */
    private val dataChannelObserver:DataChannel.Observer = object: DataChannel.Observer {
        override fun onBufferedAmountChange(previousAmount: Long) {}
        override fun onStateChange() = Unit
        // Only binary buffers are considered. From an "ios" peer the payload must contain
        // "hangup". From an "android" peer any binary message ends the call. When match_user_type
        // is null the message is ignored. The buffer's data is valid only during this callback, so
        // it is decoded before the post.
        override fun onMessage(buffer: DataChannel.Buffer) {
            val message = bufferToString(buffer.data)
            runOnUiThread {
            // Without stored match data the message is dropped, because the peer's platform type
            // is taken from that match.
            ServiceLocator.sessionComponent.audioMatchData?.apply {
                val text = match_user_type?:return@runOnUiThread
                if(!buffer.binary) return@runOnUiThread
                val isIOSHangup = if(text.equals("ios", true))
                    message.trim().contains("hangup") else false
                if(isIOSHangup || text.equals("android", true))
                    hangUp(HangUpReason.HANG_UP_BY_OTHER_USER)
            }
            }
        }
    }
    /**
     * Forwards every text frame from SocketClient to onSocketMessage. The listener is installed by
     * connectOrDisconnect(false) before the socket connects.
     */
    private val socketListener = object : SocketClient.MessageListener {
        override fun onMessage(message: String) {
            message?.let { onSocketMessage(it) }
        }
    }

    /**
     * Counts down callInterval ms in 1 s ticks, with start as the number of seconds the video
     * stays hidden. Each tick handles charging, the report hint, the video reveal and the timer
     * text. When the timer finishes the call ends with TIMEOUT.
     */
    private fun startCallTimer(callInterval:Long, start: Int) {
        callTimer = object : CountDownTimer(callInterval, 1000) {
            override fun onFinish() {
                hangUp(HangUpReason.TIMEOUT)
            }

            override fun onTick(millisUntilFinished: Long) {
                try {
                    // reportMillis is the time elapsed so far. For example, with callInterval
                    // 60000 and millisUntilFinished 58000 it is 2000.
                    val reportMillis = callInterval - millisUntilFinished
                    // Charge coins at the 2nd second and then once every minute.
                    val shouldCharge = (reportMillis / 1000 - 2) % 60 == 0L
                    //Show report button after 5th sec
                    val showReport = ((callInterval - millisUntilFinished) / 1000).toInt() == 5
                    // The report label fades in at second 5 and fades out at second 9. At second
                    // 10 the button is unselected and both views are forced gone, whatever the
                    // animation left behind.
                    val hideReport = ((callInterval - millisUntilFinished) / 1000).toInt() == 9
                    val fullyHide =  ((callInterval - millisUntilFinished) / 1000).toInt() == 10
                    // At seconds 0 and 1 the expression gives -2 and -1, and Kotlin's remainder
                    // keeps that sign, so nothing is charged. At second 2 the result is 0, and so
                    // it is at 62, 122 and so on.
                    if(shouldCharge) {
                        // Converts the elapsed time into a 1-based minute number. Second 2 gives
                        // elapsedMinutes 0 and charges minute 1, and second 62 gives 1 and charges
                        // minute 2.
                        val elapsedMinutes = ((reportMillis / 1000 - 2) / 60).toInt()
                        chargeCoinsPerMinute(elapsedMinutes + 1)
                    }
                    if(showReport) {
                        showReportButton(View.VISIBLE, true)
                    } else if(hideReport) {
                        showReportButton(View.GONE, false)
                    } else if (fullyHide) {
                        imageView_videoCallFrag_report.isSelected = false
                        tv_report.visibility = View.GONE
                        iv_down_arrow_video.visibility = View.GONE
                    }
                    // elapsedSeconds uses callTime in seconds, which is set from the same
                    // call_time as callInterval. For example, callTime 60 and millisUntilFinished
                    // 45000 give 15.
                    elapsedSeconds = (callTime - millisUntilFinished / 1000).toInt()
                    // The reveal runs on either of two ticks, so the videos still appear if only
                    // one of them is reached. It hides the "in progress" overlay, shows both
                    // renderers and clears the calling background.
                    if(elapsedSeconds == start || elapsedSeconds == start + 2) {
                        frameLayoutvideoCallFrag_call_in_progress.visibility = View.GONE
                        surfaceViewRenderer_videoCallActivity_localVideoView.visibility = View.VISIBLE
                        layout_videoCall_calling_parent.setBackgroundColor(Color.TRANSPARENT)
                        surfaceViewRenderer_videoCall_remoteVideoView.visibility = View.VISIBLE
                    }
                    if (elapsedSeconds > start) {
                        // The bar length is the remaining share of the whole interval times
                        // videoWidth. With videoWidth 1000 and 30000 of 60000 ms left, translateBy
                        // is 500. fromX is the same value one second earlier, 516.7 in this
                        // example.
                        val fromX = ((millisUntilFinished  + 1000) / callInterval.toFloat()) * videoWidth
                        val translateBy = (millisUntilFinished  / callInterval.toFloat()) * videoWidth

                        // Formats the remaining time as minutes and seconds. For example, 95000 ms
                        // gives "01:35".
                        tv_video_timer_for_call.text = getString(R.string.ends_in, "${((millisUntilFinished / (1000 * 60)) % 60).twoDigitsLong()}:${((millisUntilFinished / 1000) % 60).twoDigitsLong()}")
                        view_progress.animate().
                            translationXBy(fromX)
                            .translationX(translateBy)
                            .setDuration(1000)
                        view_progress.layoutParams = ConstraintLayout.LayoutParams(translateBy.toInt(), progressWidth)
                        tv_video_timer_for_call.text = getString(R.string.ends_in, "${((millisUntilFinished / (1000 * 60)) % 60).twoDigitsLong()}:${((millisUntilFinished / 1000) % 60).twoDigitsLong()}")
                    } else {
                        // During the hidden phase the screen shows the seconds left until the
                        // reveal. With start 30 and elapsedSeconds 25 it shows "05".
                        tv_video_start_time.text = (start - elapsedSeconds).twoDigits()
                        tv_video_timer_for_call.text = getString(R.string.end)
                    }
                }catch (ex: IllegalStateException){
                }
            }
        }.start()
    }

    /**
     * Both views stay visible while the fade runs, and the requested visibility is applied only
     * when the animation ends. The button's selected state follows show right away.
     */
    private fun showReportButton(visibility: Int, show: Boolean) {
        imageView_videoCallFrag_report.isSelected = show
        val animation = if (show)
            AnimationUtils.loadAnimation(this, R.anim.anim_fade_in)
        else
            AnimationUtils.loadAnimation(this, R.anim.anim_fade_out)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                tv_report.visibility = visibility
                iv_down_arrow_video.visibility = visibility
            }

            override fun onAnimationStart(animation: Animation?) {
                tv_report.visibility = View.VISIBLE
                iv_down_arrow_video.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        tv_report.startAnimation(animation)
        iv_down_arrow_video.startAnimation(animation)
    }

    /**
     * Marks the user as "Engaged" through the view model and builds the media objects off the main
     * thread. matched is reset so that no earlier match affects the new session.
     */
    private fun startRtcAndTcp(){
        matched = false
        callViewModel.setAudioCallUserState("Engaged")
        CoroutineScope(Dispatchers.IO).launch {
            initPeerConnection()
        }
    }

    /**
     * Runs on an IO coroutine. It fills iceServers, builds the PeerConnectionFactory, opens a
     * camera (front-facing if one exists) and creates the local video and audio tracks. The peer
     * connection itself is only created later by createPeerConnection, which uses the factory set
     * here. The renderers must already have been set up by initVideoViews, which startCall calls
     * first.
     */
    private fun initPeerConnection(){
        initIceServers()
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        // The audio mode stays normal during the search. setSpeakerOn switches it to
        // in-communication once the call is shown.
        audioManager?.mode = AudioManager.MODE_NORMAL

        // PeerConnectionFactory.initialize must run before the builder is used.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(this@VideoCallActivity).createInitializationOptions())
        val options = PeerConnectionFactory.Options()
        // The encoder and decoder share eglBase's context with the renderers. The two false flags
        // turn off the Intel VP8 encoder and the H.264 High Profile options.
        val videoEncoderFactory = DefaultVideoEncoderFactory(
            eglBase.eglBaseContext, false, false
        )
        peerConnectionFactory = PeerConnectionFactory.builder()
            .setOptions(options)
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(eglBase.eglBaseContext))
            .setVideoEncoderFactory(videoEncoderFactory)
            .createPeerConnectionFactory()

        // If no camera is found, videoCapturer stays null and no video track exists, but the audio
        // track is still created below.
        peerConnectionFactory?.let { factory ->
            val cfg = Camera1Enumerator(false)
            videoCapturer = createFrontCamera(cfg)
            videoCapturer?.let {
                // The capture thread renders into a texture in the same EGL context, so frames can
                // reach the renderers directly.
                surfaceHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.eglBaseContext)
                videoSource = factory.createVideoSource(it.isScreencast)
                videoSource?.let { source ->
                    it.initialize(surfaceHelper, this@VideoCallActivity, source.capturerObserver)
                }
                videoTrack = factory.createVideoTrack("video0", videoSource)
                // Asks the camera for 1024×720 frames at 30 fps.
                it.startCapture(1024, 720, 30)
            }
        }
        // A view change is posted to the UI thread because this method runs on an IO thread.
        runOnUiThread { surfaceViewRenderer_videoCall_localVideoView.visibility = View.VISIBLE }
        // The same local track feeds both local renderers: one is the preview while connecting,
        // the other the self-view during the call.
        videoTrack?.addSink(surfaceViewRenderer_videoCall_localVideoView)
        videoTrack?.addSink(surfaceViewRenderer_videoCallActivity_localVideoView)

        surfaceViewRenderer_videoCall_localVideoView.setMirror(true)
        // The remote renderer is mirrored as well, the same as both local views.
        surfaceViewRenderer_videoCall_remoteVideoView.setMirror(true)
        surfaceViewRenderer_videoCallActivity_localVideoView.setMirror(true)
        val audioConstraints = MediaConstraints()

        /**
         * We are creating the AudioSource using PeerConnectionFactory.createAudioSource(
         * audioConstraints )
         * and then we are creating our local audio track using the audioSource  */
        val audioSource = peerConnectionFactory?.createAudioSource(audioConstraints)

        /**
         * Finally we are instantiating our audio track  */
        audioTrack = peerConnectionFactory?.createAudioTrack("audio0", audioSource)
    }

    /**
     * Passing true (the default) disconnects the socket. Passing false registers socketListener
     * and connects.
     */
    private fun connectOrDisconnect(disconnect: Boolean = true) {
        if(disconnect) {
            SocketClient.disconnect()
        } else {
            // The listener is set before connect so that the server's CONNECTED message already
            // reaches onSocketMessage.
            SocketClient.setListener(socketListener)
            SocketClient.connect()
        }
    }

    /**
     * Uses the first two entries of the configured iceServerDetails and falls back to fixed URLs
     * when the list is missing or shorter. Both servers get the same username and password. Each
     * call appends two entries to iceServers.
     */
    private fun initIceServers() {
        val iceServerUrl = ServiceLocator.sessionComponent.checkAppVersion?.iceServerDetails?.getOrNull(0) ?: "stun:203.0.113.10:3478"
        val server = PeerConnection.IceServer.builder(iceServerUrl)
                .setUsername("TURN_USERNAME")
                .setPassword("TURN_PASSWORD")
                .createIceServer()
        val url = ServiceLocator.sessionComponent.checkAppVersion?.iceServerDetails?.getOrNull(1) ?: "turn:203.0.113.10:3478"
        val server2 = PeerConnection.IceServer.builder(url)
                .setUsername("TURN_USERNAME")
                .setPassword("TURN_PASSWORD")
                .createIceServer()

        iceServers.add(server)
        iceServers.add(server2)
    }

    /**
     * Produces the UTF-8 bytes of "hangup" by default. hangUp sends them as a binary message, and
     * the peer's data-channel observer looks for that text.
     */
    private fun encodeToBuffer(s: String = "hangup"): ByteBuffer {
        val msgBytes: ByteArray = s.toByteArray(Charsets.UTF_8)
        return ByteBuffer.wrap(msgBytes)
    }

    /**
     * Puts the audio and video tracks into one local stream with id "102" and attaches it. This
     * happens right after the peer connection is built, so the tracks are part of any later offer
     * or answer. If the factory or the connection is null, nothing happens.
     */
    private fun addLocalStream() {
        val stream = peerConnectionFactory?.createLocalMediaStream("102")
        stream?.addTrack(audioTrack)
        stream?.addTrack(videoTrack)
        peerConnection?.addStream(stream)
    }

    /**
     * Decodes the readable bytes as UTF-8 without moving the buffer's position. For a heap buffer
     * it reads the backing array from arrayOffset plus position for remaining bytes. For a direct
     * buffer it copies through a duplicate. If anything throws, the result is the string form of
     * the stack-trace array, which never contains "hangup".
     */
    private fun bufferToString(inputBuffer: ByteBuffer): String {
        return try {
            if(inputBuffer.hasArray()){
                val bytes = inputBuffer.array()
                val arrayOffset = inputBuffer.arrayOffset() + inputBuffer.position()

                val infoLength = inputBuffer.remaining()

                String(bytes, arrayOffset, infoLength, Charsets.UTF_8)
            }else {
                val bytes = ByteArray(inputBuffer.remaining())
                val duplicate: ByteBuffer = inputBuffer.duplicate()
                duplicate.get(bytes)
                String(bytes, Charsets.UTF_8)
            }
        } catch (ex: Exception) {
            ex.stackTrace.toString()
        }
    }

    private fun onSocketMessage(message: String) {
        // Every frame is first parsed as AudioCallResponse to read its type. A null parse result
        // is ignored, and so is any type not listed below.
        val response = Gson().fromJson(message, AudioCallResponse::class.java) ?: return
        when (response.type) {
            MessageType.CONNECTED.value -> {
                // Answers the server's CONNECTED message with a VideoCallRequest. The age is the
                // current year minus the onboarding age field, and it falls back to 2000 when that
                // field is absent. Coordinate index 1 is taken as latitude and index 0 as
                // longitude, each defaulting to 0.0.
                val currentYear = Calendar.getInstance().get(Calendar.YEAR)
                val age = ServiceLocator.sessionComponent.onboardingData?.userData?.age?.let { currentYear - it } ?: 2000
                val latitude = ServiceLocator.sessionComponent.onboardingData?.userData?.location?.coordinates?.get(1) ?: 0.0
                val longitude = ServiceLocator.sessionComponent.onboardingData?.userData?.location?.coordinates?.get(0) ?: 0.0
                val gender = ServiceLocator.sessionComponent.onboardingData?.userData?.gender ?: "MALE"
                val userId = ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: ""
                val request = VideoCallRequest(2, gender, age.toString(), Locale.getDefault().toString(), "android", userId, latitude, longitude)
                // Only users without an active subscription send a gender preference and the coin
                // amount to deduct.
                if (!isSubscriptionActive()) {
                    request.preferGender = ServiceLocator.sessionComponent.chatCoinsData?.getLabel() ?: "ANYONE"
                    request.deductCoin = ServiceLocator.sessionComponent.chatCoinsData?.getCount() ?: 0
                }
                SocketClient.send(Gson().toJson(request))
            }
            MessageType.PING.value -> {
                SocketClient.send(Gson().toJson(AudioCallResponse("pong", true, "pong")))
            }
            // A MATCH makes this side the offerer: it joins the room named by audio_match_id (the
            // !! throws if that id is null), creates the offer, then posts the match to matchData
            // for the observer in observeCallEvents.
            MessageType.MATCH.value -> {
                matched = true
                val data = Gson().fromJson(message, AudioMatchData::class.java)
                if (data != null) {
                    callHelper?.joinRoom(data.audio_match_id!!)
                    createOffer(data)
                    callViewModel.matchData.postValue(data)
                    data.toString()
                }
            }
            MessageType.ADDTOQUEUE.value -> {
                // Waiting in the match queue; nothing to update yet.
                runOnUiThread { }
            }
            // The server reports too few coins. The screen shows the same no-calls state and popup
            // as the local balance check in observeCallEvents, and balanceLow lets the back button
            // release at once.
            MessageType.BALANCELOW.value -> {
                balanceLow = true
                updateSearchStateTo(SearchState(searchType = SearchState.SearchType.NO_CALLS))
                Toast.makeText(this, "Not Enough Coins", Toast.LENGTH_LONG).show()
                showCoinsOverPopup(coinsPerMinute)
            }
        }
    }

    private fun sendCallEnded(reason: HangUpReason) {
        // SKIPPED falls into the else branch and maps to an empty reason. COINS_OVER and RINGING
        // are reported as a user hang-up.
        val reasonName = when(reason) {
            HangUpReason.REPORT -> "report"
            HangUpReason.TIMEOUT -> "timeout"
            HangUpReason.HANG_UP_BY_OTHER_USER -> "hangupbyotheruser"
            HangUpReason.HANG_UP_BY_USER,HangUpReason.COINS_OVER,HangUpReason.RINGING -> "hangupbyuser"
            HangUpReason.INTERRUPT_BY_USER -> "interruptbyuser"
            HangUpReason.INTERRUPT_BY_WEB_RTC -> "interruptbywebrtc"
            HangUpReason.NOT_CONNECTED -> "notconnected"
            else -> ""
        }

        ServiceLocator.sessionComponent.audioMatchData?.apply {
            // Interrupt and not-connected reasons report a duration of 0. The others report
            // elapsedSeconds capped at call_time, which defaults to 60. For example, call_time 120
            // with 45 s elapsed gives "45", and with 130 s elapsed gives "120".
            val calltime = if(reason == HangUpReason.INTERRUPT_BY_USER ||
                reason == HangUpReason.INTERRUPT_BY_WEB_RTC ||
                reason == HangUpReason.NOT_CONNECTED)
                0
            else {
                ServiceLocator.sessionComponent.audioMatchData?.call_time ?: 60
            }

            val duration = if (calltime > elapsedSeconds)
                elapsedSeconds
            else
                calltime
            // Without a match id nothing is sent.
            audio_match_id?.let {
                val callEndedRequest = CallEndedRequest(it, reasonName, duration.toString(), true)
                callViewModel.sendCallEnded(callEndedRequest)
            }
        }
    }

    /**
     * Ends a search, or a call that has not connected, without reporting a call-ended event. If
     * any step in the try throws, for example unregistering a receiver that is not registered, the
     * remaining steps are skipped. The finally block still clears both handlers, closes the dialog
     * and finishes the activity.
     */
    private fun releaseCall() {
        callHelper?.leaveRoom()
        CallSignalingManager.stopCallSignalingListeners()
        CallAudioController.disableBluetoothSco()
        callViewModel.clearMatch()
        try {
            videoCapturer?.stopCapture()
            surfaceViewRenderer_videoCall_localVideoView.release()
            surfaceViewRenderer_videoCall_remoteVideoView.release()
            peerConnection?.close()
            peerConnection = null
            connectOrDisconnect(true)
            unregisterReceiver(phoneStateReceiver)
            unregisterReceiver(bluetoothReceiver)
            stopService(Intent(this, AudioCallService::class.java))
        } catch (ex: Exception) {

        } finally {
            timeoutHandler.removeCallbacksAndMessages(null)
            quoteHandler.removeCallbacksAndMessages(null)
            dismissDialog()
            finish()
        }
    }

    /**
     * Returns a capturer for the first front-facing device, otherwise one for the first other
     * device, and null when the enumerator lists no devices.
     */
    private fun createFrontCamera(cfg: CameraEnumerator):VideoCapturer? {
        for (deviceName in cfg.deviceNames) {
            if (cfg.isFrontFacing(deviceName)) {
                val capturer = cfg.createCapturer(deviceName, null)
                return capturer
            }
        }
        for (deviceName in cfg.deviceNames) {
            if (!cfg.isFrontFacing(deviceName)) {
                val capturer = cfg.createCapturer(deviceName, null)
                capturer.let {
                    return capturer
                }
            }
        }
        return null
    }

    /*
    * As the first Step, we are creating the PeerConnection
    * */
    private fun createPeerConnection() {
        // Candidates keep being gathered after the first round, and DTLS-SRTP is enabled for the
        // media. If the factory is not built yet, peerConnection stays null and every later call
        // on it does nothing.
        val configuration = PeerConnection.RTCConfiguration(iceServers)
        configuration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        configuration.enableDtlsSrtp = true
        peerConnection = peerConnectionFactory?.createPeerConnection(configuration, object :PeerConnectionObserver("localPeerCreation") {

            override fun onAddStream(p0: MediaStream?) {
                super.onAddStream(p0)
                p0?.let {
                    showRemoteStream(it)
                }
            }

            // The answering side receives the offerer's channel here and registers the shared
            // observer on it, so hangUp can send through it as well.
            override fun onDataChannel(dataChannel: DataChannel?) {
                super.onDataChannel(dataChannel)
                this@VideoCallActivity.dataChannel = dataChannel
                this@VideoCallActivity.dataChannel?.registerObserver(dataChannelObserver)
            }
            override fun onIceCandidate(iceCandidate: IceCandidate?) {
                super.onIceCandidate(iceCandidate)
                /*
                * we have received ice candidate. We can set it to the other peer.
                * */

                iceCandidate?.let {
                    // Every local candidate is uploaded through the view model. sendIceCandidate
                    // forwards only the first one through the room.
                    callViewModel.uploadCandidate(
                            MyCandidateModel(
                                    PayloadCandidate(it.sdp, it.sdpMLineIndex, it.sdpMid),
                                    "IceCandidate")
                    )
                    val myCandidateModel = MyCandidateModel(
                            PayloadCandidate(it.sdp, it.sdpMLineIndex, it.sdpMid),
                            "IceCandidate")
                    sendIceCandidate(myCandidateModel)
                }
            }

            override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
                super.onIceConnectionChange(state)
                runOnUiThread {
                    when (state) {
                        // CHECKING shows the connecting layout with the matched user's avatar.
                        PeerConnection.IceConnectionState.CHECKING -> {
                            ServiceLocator.appComponent.logEvent("stomp_video_searching_waiting", null)
                            showCallState(true)
                        }
                        // CONNECTED cancels all pending handler work, including the 10 s
                        // NOT_CONNECTED timeout, and shows the in-call layout, which starts the
                        // call timer.
                        PeerConnection.IceConnectionState.CONNECTED -> {
                            dismissDialog()
                            showCallState(false)
                            ServiceLocator.appComponent.logEvent("stomp_video_call_start", null)
                            timeoutHandler.removeCallbacksAndMessages(null)
                            // The connected flag limits leaving the room, the toast and the
                            // foreground service to the first CONNECTED state.
                            if (!connected) {
                                callHelper?.leaveRoom()
                                Toast.makeText(baseContext, "Connected", Toast.LENGTH_SHORT).show()
                                startService(Intent(this@VideoCallActivity, AudioCallService::class.java))
                            }
                            connected = true
                            searching = false
                        }
                        // When the device is online, a failure after connecting counts as the
                        // other user hanging up, and a failure before connecting counts as a
                        // WebRTC interruption. When offline, only a snackbar is shown and the call
                        // is left as it is.
                        PeerConnection.IceConnectionState.FAILED -> {
                            searching = false
                            if(isOnline()) {
                                timeoutHandler.removeCallbacksAndMessages(null)
                                connectOrDisconnect(true)
                                if (connected) {
                                    hangUp(HangUpReason.HANG_UP_BY_OTHER_USER)
                                } else {
                                    hangUp(HangUpReason.INTERRUPT_BY_WEB_RTC)
                                }
                            } else {
                                constraintLayout_parent_videoCall.showSnackbar(getString(R.string.no_internet_found_check_your_connection_or_try_again), Snackbar.LENGTH_SHORT)
                            }
                        }
                        else -> {}
                    }
                }
            }
        })

        // The local stream is attached first. Then the matchmaking socket is connected on an IO
        // coroutine, which starts the server exchange in onSocketMessage.
        addLocalStream()
        CoroutineScope(Dispatchers.IO).launch {
            connectOrDisconnect(false)
        }
    }

    /**
     * Clearing the field means a later call does nothing instead of dismissing the same dialog
     * twice.
     */
    private fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    private fun createAnswer() {
        val constraints = MediaConstraints()
        // The answer is created only after handleOfferAndAnswer has set the remote offer.
        peerConnection?.createAnswer(object: SdpObserverAdapter("localCreateAns") {
            override fun onCreateSuccess(sessionDescription: SessionDescription) {
                super.onCreateSuccess(sessionDescription)
                peerConnection?.setLocalDescription(SdpObserverAdapter("localSetLocal"), sessionDescription)
                callViewModel.uploadSessionDescription(sessionDescription)
                sendSessionDescription(sessionDescription)
                // remoteCandidates holds the encoded candidates collected from candidateLiveData.
                // Each one was already added on arrival, and is applied again here once the local
                // answer is set.
                for (candidate in remoteCandidates) {
                    addRemoteCandidate(candidate)
                }
            }
        }, constraints)
    }

    /**
     * Pads a value below 10 with a leading zero. For example, 7 gives "07" and 12 gives "12".
     */
    private fun Int.twoDigits() = if(this < 10) "0$this" else "$this"
    private fun Long.twoDigitsLong() = if(this < 10) "0$this" else "$this"

    /**
     * The default back behaviour is not called, so back never finishes the screen directly. The
     * ongoing-call flag and the audio mode are reset before the dialog appears, even if the user
     * then cancels. A connected call asks and ends with HANG_UP_BY_USER. A match that is still
     * connecting asks and ends with INTERRUPT_BY_USER. A low balance releases at once. A plain
     * search asks and then releases.
     */
    override fun onBackPressed() {
        dismissDialog()
        ServiceLocator.sessionComponent.onGoingCall = (false)
        audioManager?.mode = AudioManager.MODE_NORMAL
        if (connected)
            showEndDialog(getString(R.string.do_you_really_want_to_end_the_call), getString(R.string.end), getString(R.string.no)) {
                hangUp(HangUpReason.HANG_UP_BY_USER)
            } else if (searching)
            showEndDialog(getString(R.string.are_you_sure_to_stop_connecting), getString(R.string.stop), getString(R.string.no)) {
                hangUp(HangUpReason.INTERRUPT_BY_USER)
            } else if(balanceLow) {
                releaseCall()
            } else {
                showEndDialog(getString(R.string.are_you_sure_to_stop_searching), getString(R.string.stop), getString(R.string.no)) {
                    releaseCall()
                }
            }
    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back. It is stored in the
     * dialog field so that dismissDialog can close it. The end button only runs action, and hangUp
     * or releaseCall then close the dialog.
     */
    private fun showEndDialog(text:String, endText: String, cancelText:String, action:()->Unit) {
        dialog = Dialog(this@VideoCallActivity)
        dialog?.setContentView(R.layout.end_chat_popup)
        dialog?.apply {
            setCancelable(false)
            findViewById<TextView>(R.id.textView_endChatPopup_title)?.text = text
            findViewById<Button>(R.id.button_endChatPopup_end)?.apply {
                this.text = endText
                setOnClickListener { action() }
            }
            findViewById<Button>(R.id.button_endChatPopup_cancel)?.apply {
                this.text = cancelText
                setOnClickListener {
                    dialog?.dismiss()
                    dialog = null
                }
            }
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            show()
        }
    }

    /**
     * now as the setup is ready we need to create our offer  */
    private  fun createOffer(data:AudioMatchData) {
        val constraints = MediaConstraints()
        // Only the audio-receive constraint is set explicitly. Video is still offered because the
        // local stream already holds a video track.
        constraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))

        // The offerer creates the data channel, and the peer receives it through onDataChannel.
        dataChannel = peerConnection?.createDataChannel("I_am_connected",DataChannel.Init())
        dataChannel?.registerObserver(dataChannelObserver)
        /**
         * Once the offer is created, it is set to local description to the peer connection  */
        peerConnection?.createOffer(object : SdpObserverAdapter("localCreateOffer") {
            override fun onCreateSuccess(offer: SessionDescription) {
                super.onCreateSuccess(offer)
                peerConnection?.setLocalDescription(SdpObserverAdapter("rht_localSetLocalDesc"), offer)
                // The offer is both uploaded through the view model with the match data and sent
                // to the room, with start true so that it also goes through sendSelfDetails.
                callViewModel.sendSessionDescription(data, offer)
                sendSessionDescription(offer, true)
            }
        }, constraints)
    }

    /**
     * Wraps the SDP in MySDPModel, serialises it to JSON and Base64-encodes it without line
     * breaks, using message type 1. Candidates use type 2. With start set, the offer is also sent
     * through sendSelfDetails. Without a match id nothing is sent.
     */
    private fun sendSessionDescription(description: SessionDescription, start: Boolean = false) {
        ServiceLocator.sessionComponent.audioMatchData?.apply {
            val audioMatchId = audio_match_id ?: return
            val json = Gson().toJson(MySDPModel(Payload(description.description, description.type.canonicalForm()), "SessionDescription"))
            val data = Base64.encodeToString(json.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
            if(start)
                callHelper?.sendSelfDetails(audioMatchId, mapOf("type" to  1, "data" to data))
            callHelper?.sendMessage(audioMatchId, mapOf("type" to 1, "data" to data))
        }
    }

    private fun sendIceCandidate(myCandidateModel: MyCandidateModel) {
        // The counter increases even when there is no match data, so a candidate produced before
        // the match still uses up the single slot.
        candidateCount++
        ServiceLocator.sessionComponent.audioMatchData?.apply {
            val audioMatchId = audio_match_id ?: return
            val json = Gson().toJson(myCandidateModel)
            val data = Base64.encodeToString(json.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
            // Only the first candidate, the one that makes candidateCount 1, is forwarded. Later
            // candidates are only uploaded in onIceCandidate.
            if (data != null && candidateCount < 2) {
                if (matched)
                    callHelper?.sendSelfDetails(audioMatchId, mapOf("type" to 2, "data" to data))
                callHelper?.sendMessage(audioMatchId, mapOf("type" to 2, "data" to data))
            }
        }
    }

    private fun showRemoteStream(remoteStream: MediaStream) {
        // The stream must carry at least one video track. The index is read before the UI post, so
        // it is outside the try.
        val remoteVideoTrack = remoteStream.videoTracks[0]
        runOnUiThread {
            try {
                surfaceViewRenderer_videoCall_remoteVideoView.visibility = View.VISIBLE
                remoteVideoTrack.addSink(surfaceViewRenderer_videoCall_remoteVideoView)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Applies a description that arrives on answerLiveData: it decodes the Base64 JSON and builds
     * the SessionDescription from the payload's canonical type and SDP.
     */
    private fun setRemoteOffer(offerEnc: String) {
        val sdpData1 = String(Base64.decode(offerEnc, Base64.NO_WRAP), Charsets.UTF_8)
        val myClass = Gson().fromJson(sdpData1, MySDPModel::class.java)

        peerConnection?.setRemoteDescription(
                SdpObserverAdapter("localSetRemote"), SessionDescription(
                SessionDescription.Type.fromCanonicalForm(myClass.payload.type), myClass.payload.sdp
        ))
    }

    /**
     * Decodes a Base64 JSON candidate and adds it in mid, line index, sdp order. While
     * peerConnection is null it does nothing.
     */
    private fun addRemoteCandidate(candidateEnc: String) {
        val candidateData = String(Base64.decode(candidateEnc, Base64.NO_WRAP), Charsets.UTF_8)

        val myClass = Gson().fromJson(candidateData, MyCandidateModel::class.java)

        peerConnection?.addIceCandidate(IceCandidate(myClass.payload.sdpMid, myClass.payload.sdpMLineIndex, myClass.payload.sdp))
    }

    /**
     * Handles the answering role: the decoded offer becomes the remote description, and an answer
     * is created against it.
     */
    private fun handleOfferAndAnswer(offerEnc: String) {
        val sdpData = String(Base64.decode(offerEnc, Base64.NO_WRAP), Charsets.UTF_8)

        val data = Gson().fromJson(sdpData, MySDPModel::class.java)

        ServiceLocator.appComponent.logEvent("stomp_video_offer_received", null)
        Gson().toJson(data)
        peerConnection?.setRemoteDescription(SdpObserverAdapter("localSetRemote"), SessionDescription(
                        SessionDescription.Type.fromCanonicalForm(data.payload.type),
                        data.payload.sdp))
        createAnswer()
    }

    /**
     * The renderers are set up first because initPeerConnection later attaches sinks to them. Only
     * calls marked as coming from a notification start the signalling listeners. observeCallEvents
     * runs 700 ms later on timeoutHandler, and the receivers are registered right away. Calls
     * without an argument, as in onRequestPermissionsResult, count as coming from a notification.
     */
    private fun startCall(isCallFromNotification: Boolean = true) {
        CallSignalingManager.stopAudioLogsSecondListener()
        initVideoViews()
        ServiceLocator.sessionComponent.onGoingCall = (true)
        callViewModel.clearMatch()
        connected = false
        if(isCallFromNotification){
            logSwitchToVideo()
        }
        timeoutHandler.postDelayed({
            observeCallEvents()
        }, 700)
        isCallFromNotification.toString()
        registerCallReceivers()
    }

    /**
     * Both receivers are unregistered in hangUp, releaseCall and onDestroy. Each of those paths
     * catches the exception thrown when a receiver is already unregistered.
     */
    private fun registerCallReceivers() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        registerReceiver(phoneStateReceiver, intentFilter)
        registerReceiver(bluetoothReceiver, IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED))
    }

    /**
     * Mutes the microphone through AudioManager and marks the icon as selected while muted.
     */
    private fun setMuted(_muted: Boolean){
        imageView_videoCallFrag_mute.isSelected = _muted
        if(_muted)
            ServiceLocator.appComponent.logEvent("stomp_video_mphone_mute", null)
        this.audioManager?.isMicrophoneMute = _muted
    }

    /**
     * While Bluetooth SCO is connected, only a toast is shown and the route is not changed.
     * Otherwise the speakerphone is set and the mode switches to in-communication. The icon is
     * selected when the speaker is off.
     */
    private fun setSpeakerOn(on: Boolean){
        if(!bluetoothConnected) {
            imageView_videoCallFrag_speaker.isSelected = !on
            if(!on)
                ServiceLocator.appComponent.logEvent("stomp_video_speaker_mute", null)
            this.audioManager?.isSpeakerphoneOn = on
            this.audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
            audioManager?.mode.toString()
        } else {
            runOnUiThread {
                Toast.makeText(this, "Connected with Bluetooth", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The chat icon is selected exactly when it is disabled.
     */
    internal fun setChatEnabled(enabled: Boolean) {
        imageView_videoCallFrag_chat.isEnabled = enabled
        imageView_videoCallFrag_chat.isSelected = !enabled
    }

    /**
     * Handles one charge point; duration is the 1-based minute number. When coinsPerMinute is
     * nonzero, a local balance below it ends the call at once; otherwise a deduct request is sent,
     * and a failed response or an error ends the call with COINS_OVER. When it is zero, only
     * subscribers send a host-credit request, using the configured amount or 5, and other users
     * are not charged. Each call adds a new observer to the returned LiveData.
     */
    fun chargeCoinsPerMinute(duration: Int) {
        if(coinsPerMinute != 0) {
            val coins = ServiceLocator.sessionComponent.userCoinsData
            coins?.apply {
                coins_balance.toString()
                if (coins_balance >= coinsPerMinute) {
                    ServiceLocator.sessionComponent.audioMatchData?.apply {
                        val map = mapOf("match_id" to (audio_match_id ?: ""), "amount" to coinsPerMinute, "action" to "video_chat_per_min", "duration" to duration)
                        callViewModel.sendCallMapRequest(map).observe(this@VideoCallActivity, Observer {
                            it.response?.apply {
                                if ((this as DeductChatCoinResponse).success)
                                    ServiceLocator.appComponent.logEvent("success_coin_deduct_per_min", null)
                                else {
                                    ServiceLocator.appComponent.logEvent("out_of_coins_at_call", null)
                                    showToast(getString(R.string.oops_you_re_out_of_coins), Toast.LENGTH_SHORT, Gravity.CENTER)
                                    hangUp(HangUpReason.COINS_OVER)
                                }
                            }
                            it.error?.let {
                                ServiceLocator.appComponent.logEvent("connectivity_error", null)
                                showToast(getString(R.string.poor_internet_connectivity), Toast.LENGTH_SHORT, Gravity.CENTER)
                                hangUp(HangUpReason.COINS_OVER)
                            }
                        })
                    }
                }
                else {
                    ServiceLocator.appComponent.logEvent("out_of_coins_at_call", null)
                    showToast(getString(R.string.oops_you_re_out_of_coins), Toast.LENGTH_SHORT, Gravity.CENTER)
                    hangUp(HangUpReason.COINS_OVER)
                }
            }
        }
        else {
            if(isSubscriptionActive()) {
                ServiceLocator.sessionComponent.audioMatchData?.apply {
                    val map = mapOf("match_id" to (audio_match_id ?: ""),
                            "amount" to (ServiceLocator.sessionComponent.checkAppVersion?.hostCoinsOnAction?.video
                                    ?: 5), "action" to "host_video_chat", "duration" to duration)
                    callViewModel.sendCallMapUpdate(map).observe(this@VideoCallActivity, Observer {
                        it.response?.apply {
                            if ((this as DeductChatCoinResponse).success)
                                ServiceLocator.appComponent.logEvent("success_coin_added_per_min", null)
                            else {
                                showToast(getString(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT, Gravity.CENTER)
                                hangUp(HangUpReason.COINS_OVER)
                            }
                        }
                        it.error?.let {
                            showToast(getString(R.string.poor_internet_connectivity), Toast.LENGTH_SHORT, Gravity.CENTER)
                            ServiceLocator.appComponent.logEvent("connectivity_error", null)
                            hangUp(HangUpReason.COINS_OVER)
                        }
                    })
                }
            }
        }
    }

    /**
     * SKIPPED is hangUp's default reason and is used when the other side skips.
     */
    enum class HangUpReason {
        REPORT, HANG_UP_BY_USER, HANG_UP_BY_OTHER_USER, TIMEOUT, INTERRUPT_BY_USER, INTERRUPT_BY_WEB_RTC, NOT_CONNECTED, RINGING, COINS_OVER, SKIPPED
    }

    /**
     * Leaves the room, logs, vibrates and, if a peer connection exists, notifies the peer and
     * server, closes the connection and disconnects the socket. It then stops the timer, receivers
     * and service. If the activity is not finishing yet, it finishes and relaunches itself with
     * isCreated false, so startCall skips the notification listeners. finish() sets isFinishing,
     * so any later hangUp skips the relaunch block.
     */
    fun hangUp(hangUpReason: HangUpReason = HangUpReason.SKIPPED) {
        callHelper?.leaveRoom()
        if(hangUpReason != HangUpReason.SKIPPED) {
            if (hangUpReason != HangUpReason.INTERRUPT_BY_WEB_RTC && hangUpReason != HangUpReason.INTERRUPT_BY_USER && hangUpReason != HangUpReason.NOT_CONNECTED)
                ServiceLocator.appComponent.logEvent("stomp_video_call_end", null)
        }
        if(hangUpReason == HangUpReason.INTERRUPT_BY_USER)
            ServiceLocator.appComponent.logEvent("stomp_interruptbyuser", null)

        vibrateDevice()
        try {
            if (peerConnection != null) {
                // Only ends started on this side tell the peer over the data channel. The peer
                // observer reacts to this binary message.
                if (hangUpReason == HangUpReason.HANG_UP_BY_USER || hangUpReason == HangUpReason.REPORT|| hangUpReason == HangUpReason.RINGING) {
                    dataChannel?.send(DataChannel.Buffer(encodeToBuffer(), true))
                }
                // The TIMEOUT, INTERRUPT_BY_WEB_RTC and NOT_CONNECTED reasons are reported only
                // after a match. SKIPPED, RINGING and COINS_OVER are never reported.
                if (hangUpReason == HangUpReason.REPORT || hangUpReason == HangUpReason.HANG_UP_BY_USER || hangUpReason == HangUpReason.HANG_UP_BY_OTHER_USER || (hangUpReason == HangUpReason.TIMEOUT && matched) || hangUpReason == HangUpReason.INTERRUPT_BY_USER || (hangUpReason == HangUpReason.INTERRUPT_BY_WEB_RTC && matched) || hangUpReason == HangUpReason.NOT_CONNECTED && matched)
                    sendCallEnded(hangUpReason)
                peerConnection?.close()
                connectOrDisconnect(true)
            }
            peerConnection = null
            callTimer?.cancel()
            try {
                unregisterReceiver(phoneStateReceiver)
                unregisterReceiver(bluetoothReceiver)
                stopService(Intent(this, AudioCallService::class.java))
            } catch (ex: Exception) {

            } finally {

                if (!isFinishing) {
                    audioManager?.mode = AudioManager.MODE_NORMAL
                    ServiceLocator.sessionComponent.onGoingCall = (false)
                    CallSignalingManager.resetLiveData()
                    // The activity's own launch intent is changed and reused, so all its other
                    // extras are kept.
                    val intent = intent
                    intent.putExtra("isCreated", false)
                    dismissDialog()
                    finish()
                    // RINGING and COINS_OVER finish without relaunching; every other reason starts
                    // a new search.
                    if (!(hangUpReason.equals(HangUpReason.RINGING) || hangUpReason.equals(HangUpReason.COINS_OVER))) {
                        startActivity(intent)
                    }
                    // Speaker and mute are reset after finish, so the next screen does not inherit
                    // them.
                    audioManager?.apply {
                        isSpeakerphoneOn = false
                        isMicrophoneMute = false
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * show true displays the connecting layout, and false displays the in-call layout and starts
     * the timer. Both branches rebind the speaker, mute, chat and report listeners. The age is the
     * current year minus yob, so a missing yob shows the current year.
     */
    private fun showCallState(show: Boolean) {
        surfaceViewRenderer_videoCall_localVideoView.visibility = View.GONE
        val age = Calendar.getInstance().get(Calendar.YEAR) - (ServiceLocator.sessionComponent.audioMatchData?.yob ?: 0)
        if(show) {
            elapsedSeconds = 0
        layout_videoCallFrag_call_in_progress.visibility = View.GONE
        layout_videoCallFrag_connecting.visibility = View.VISIBLE
            surfaceViewRenderer_videoCallActivity_localVideoView.visibility = View.GONE
            ServiceLocator.sessionComponent.audioMatchData?.match_userid?.let{
                setChatEnabled(true)


                val name  = it

                // The avatar URL is the configured avatarImage50 prefix followed by the
                // URL-encoded match_userid. Both connecting images use the same URL.
                Glide.with(this).loadImage(iv_connecting_img_videoCallFrag1, "${ServiceLocator.sessionComponent.checkAppVersion?.avatarImage50}${URLEncoder.encode(name, "UTF-8")}", R.drawable.default_user)
                Glide.with(this).loadImage(iv_connecting_img_videoCallFrag2, "${ServiceLocator.sessionComponent.checkAppVersion?.avatarImage50}${URLEncoder.encode(name, "UTF-8")}", R.drawable.default_user)
            }
        } else {
            // Subscribers see neither chat nor gift buttons.
            imageView_videoCallFrag_chat.visibility = if(isSubscriptionActive()) View.GONE else View.VISIBLE
            imageView_videoCallFrag_giftCoins.visibility = if(isSubscriptionActive()) View.GONE else View.VISIBLE
            setMuted(muted)
            setSpeakerOn(speakerOn)

            layout_videoCallFrag_call_in_progress.visibility = View.VISIBLE
            layout_videoCallFrag_connecting.visibility = View.GONE

            textView_videoCallFrag_userDetails.text = "${ServiceLocator.sessionComponent.audioMatchData?.name}, $age"

            // The interval comes from call_time in seconds, falling back to 2, and the hidden
            // period from video_blur_time, falling back to 30. For example, call_time 90 gives
            // 90000 ms.
            val audioCallTime = ServiceLocator.sessionComponent.audioMatchData?.call_time ?: 2
            val videoBlurTime = ServiceLocator.sessionComponent.audioMatchData?.video_blur_time?.also {
                it.toString()
            } ?: 30

            val callInterval = 1000 * audioCallTime.toLong()
            callTime = ServiceLocator.sessionComponent.audioMatchData?.call_time?:60
            // The timer starts only once, even if ICE reports CONNECTED again.
            if(callTimer == null) {
                startCallTimer(callInterval, videoBlurTime)
            }
            button_videoFrag_endCall.setOnClickListener {
                hangUp(HangUpReason.HANG_UP_BY_USER)
            }

            imageView_videoCallFrag_giftCoins.setOnClickListener {
                it.isSelected = true
                showGiftCoinsDialog()
            }
        }
        imageView_videoCallFrag_speaker.setOnClickListener {
            speakerOn = !speakerOn
            setSpeakerOn(speakerOn)
        }

        imageView_videoCallFrag_mute.setOnClickListener {
            muted = !muted
            setMuted(muted)
        }

        imageView_videoCallFrag_chat.setOnClickListener {
            setChatEnabled(false)
        }
        // A report needs the player id, the match id and the matched user id. A successful
        // response ends the call with REPORT, and an error only shows a toast.
        imageView_videoCallFrag_report.setOnClickListener {
            showReportDialog(getString(R.string.report_chat)) { reportUserMessage ->
                val userId = ServiceLocator.sessionComponent.userData?.userDetails?.playerId
                userId?.let { playerId ->
                    val id = ServiceLocator.sessionComponent.audioMatchData?.audio_match_id
                    val toUserId = ServiceLocator.sessionComponent.audioMatchData?.match_userid
                    if (id != null && toUserId != null) {
                        val report = AudioReportRequest(id, playerId, toUserId, reportUserMessage)
                        Toast.makeText(this@VideoCallActivity, getString(R.string.reporting), Toast.LENGTH_SHORT).show()
                        callViewModel.sendAudioCallReport(report)
                                .observe(this@VideoCallActivity, Observer {
                                    it?.response?.let { response ->
                                        val reportResponse = response as AudioReportResponse
                                        if (reportResponse.success) {
                                            ServiceLocator.appComponent.logEvent("stomp_video_report", null)
                                            Toast.makeText(this@VideoCallActivity, reportResponse.message, Toast.LENGTH_LONG).show()
                                            hangUp(HangUpReason.REPORT)
                                        }
                                    }
                                    it?.error?.let { error ->
                                        Toast.makeText(this@VideoCallActivity, error.message?:"Something went Wrong", Toast.LENGTH_LONG).show()
                                    }
                                })
                    }
                }
            }
        }
    }

    /**
     * All three renderers share eglBase's context with the capturer and codecs. They must be set
     * up before any track sinks are added and before they are released.
     */
    private fun initVideoViews() {
        surfaceViewRenderer_videoCall_remoteVideoView.init(eglBase.eglBaseContext, null)
        surfaceViewRenderer_videoCall_localVideoView.init(eglBase.eglBaseContext, null)
        surfaceViewRenderer_videoCallActivity_localVideoView.init(eglBase.eglBaseContext, null)
        surfaceViewRenderer_videoCall_remoteVideoView.setZOrderMediaOverlay(true)
        surfaceViewRenderer_videoCall_localVideoView.setZOrderMediaOverlay(true)
        surfaceViewRenderer_videoCallActivity_localVideoView.setZOrderMediaOverlay(true)
    }

    /**
     * Starts the candidate, SDP, skip and disconnect listeners that feed the LiveData observed in
     * observeCallEvents, then calls markSkipped.
     */
    private fun logSwitchToVideo() {
        ServiceLocator.appEventsLogger.logEvent("switch_to_video")
        CallSignalingManager.startCandidateListener()
        CallSignalingManager.startSdpListener()
        CallSignalingManager.startCallSkippingListener()
        CallSignalingManager.startDisconnectListener()
        CallSignalingManager.markSkipped()
    }

    /**
     * Starts the media build, then checks the coin balance. If coinsPerMinute is within the
     * balance (always the case at 0), it creates the signalling helper, shows the search and,
     * after 5 s, creates the peer connection. Otherwise it shows the no-calls state. The remaining
     * observers wire signalling events to this screen.
     */
    private fun observeCallEvents() {
        startRtcAndTcp()
        val userId = ServiceLocator.sessionComponent.userData?.userDetails?.playerId?:""
        CoinsRepository.fetchCoins(userId) {
            if (searchActive) {
                searchActive = false
                if (coinsPerMinute <= it) {
                    callHelper = SignallingSocket()
                    updateSearchStateTo(SearchState(searchType = SearchState.SearchType.SEARCHING))
                    timeoutHandler.postDelayed({
                        createPeerConnection()
                        ServiceLocator.appComponent.logEvent("stomp_video_searchingview", null)
                    }, 5000)
                } else {
                    balanceLow = true
                    updateSearchStateTo(SearchState(searchType = SearchState.SearchType.NO_CALLS))
                    Toast.makeText(this, "Not Enough Coins", Toast.LENGTH_LONG).show()
                    showCoinsOverPopup(coinsPerMinute)
                }
            }
        }

        // Only a skip sent by the current matched user counts. The match is cleared first, and
        // SKIPPED reports no call-ended event.
        CallSignalingManager.callSkippingLiveData.observe(this@VideoCallActivity, Observer {
            if(ServiceLocator.sessionComponent.audioMatchData?.match_userid?.let { matchUserId -> it?.skippedby == matchUserId } == true) {
                ServiceLocator.sessionComponent.audioMatchData = null
                hangUp(HangUpReason.SKIPPED)
            }
        })

        CallSignalingManager.disconnectLiveData.observe(this@VideoCallActivity, Observer {
            if(it == "skipped")
                hangUp(HangUpReason.SKIPPED)
        })

        // Each remote candidate is kept for createAnswer and also applied right away.
        CallSignalingManager.candidateLiveData.observe(this@VideoCallActivity, Observer {
            remoteCandidates.add(it)
            addRemoteCandidate(it)
        })

        CallSignalingManager.answerLiveData.observe(this@VideoCallActivity, Observer {
            if (!answerHandled) {
                answerHandled = true
                setRemoteOffer(it)
            }
        })
        CallSignalingManager.offerLiveData.observe(this@VideoCallActivity, Observer {
            if(!offerHandled) {
                offerHandled = true
                handleOfferAndAnswer(it)
            }
        })

        BluetoothConnectionReceiver.scoConnected.observe(this@VideoCallActivity, Observer {
            bluetoothConnected = it
        })

        // Runs when a match is posted. The room is joined here only when matched is false, because
        // the MATCH branch already joins. A 10 s NOT_CONNECTED timeout starts and is cancelled by
        // ICE CONNECTED. The matchmaking socket is then disconnected, and the connecting layout is
        // shown.
        callViewModel.matchData.observe(this@VideoCallActivity, Observer {
            runOnUiThread {
                dismissDialog()
                ServiceLocator.sessionComponent.audioMatchData = it
                if (!matched) {
                    callHelper?.joinRoom(it.audio_match_id!!)
                }
                searching = true
                ServiceLocator.appComponent.logEvent("stomp_video_match_found", null)
                timeoutHandler.postDelayed({
                    hangUp(HangUpReason.NOT_CONNECTED)
                }, 10000)
                connectOrDisconnect(true)
                vibrateDevice()
                showSearchingLayout(callInProgressLayout = View.VISIBLE)
                showCallState(true)
            }
        })
    }

    /**
     * PROGRESS and NO_CALLS both hide all three search sections. SEARCHING shows the searching
     * view and cycles a shuffled copy of the configured facts, or hides the facts box when there
     * are none.
     */
    private fun updateSearchStateTo(searchState: SearchState?) {
        when (searchState?.searchType) {
            SearchState.SearchType.PROGRESS -> applySearchLayout()
            SearchState.SearchType.NO_CALLS -> applySearchLayout()
            SearchState.SearchType.SEARCHING -> {
                applySearchLayout(searching = View.VISIBLE)
                textView_quotes_video.text = ""
                val facts = ServiceLocator.sessionComponent.checkAppVersion?.randomFacts
                if (!facts.isNullOrEmpty()) {
                    val list = ArrayList(facts)
                    layout_did_you_know_video.visibility = View.VISIBLE
                    Collections.shuffle(list)
                    showFact(list, 0)
                } else {
                    layout_did_you_know_video.visibility = View.GONE
                }
                button_videoCall_callSearchingLayout_back.setOnClickListener {
                    ServiceLocator.appComponent.logEvent("stomp_stop_video_searching", null)
                    onBackPressed()
                }
            }
            else -> {}
        }
    }

    /**
     * Also cancels the call timer, so switching layouts never leaves a countdown running. onCreate
     * passes VISIBLE to show the search parent and hide the calling layout.
     */
    private fun showSearchingLayout(searchingLayout:Int = View.GONE, callInProgressLayout:Int = View.GONE) {
        callTimer?.cancel()
        layout_videoCall_Search_parent.visibility = searchingLayout
        layout_videoCall_calling_parent.visibility = callInProgressLayout
    }

    /**
     * The facts box follows the searching value here. The SEARCHING branch then hides it again if
     * there are no facts.
     */
    private fun applySearchLayout(free:Int = View.GONE, over:Int = View.GONE, searching: Int = View.GONE) {
        linearLayout_videoCall_freeCallsOverPremium_parent.visibility = free
        linearLayout_videoCall_freeCallsOver_parent.visibility = over
        constraintLayout_videoCall_callSearchingLayout_searching.visibility = searching
        layout_did_you_know_video.visibility = searching
    }

    /**
     * The dialog is anchored to the bottom, offset by _210sdp, and offers four fixed amounts.
     * Choosing one cancels the dialog, and the cancel listener then deselects the gift icon.
     */
    private fun showGiftCoinsDialog() {
        val d = Dialog(this)
        d.setContentView(R.layout.dialog_gift_coins)
        d.window?.setBackgroundDrawableResource(android.R.color.transparent)
        d.window?.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        val params = d.window?.attributes
        params?.apply {
            y = resources.getDimension(R.dimen._210sdp).toInt()
            gravity = Gravity.BOTTOM
        }
        d.window?.attributes = params
        d.setCancelable(true)
        d.setCanceledOnTouchOutside(true)


        d.findViewById<FrameLayout>(R.id.layout_btn_100).setOnClickListener {
            giftCoins(100)
            d.cancel()
        }
        d.findViewById<FrameLayout>(R.id.layout_btn_200).setOnClickListener {
            giftCoins(200)
            d.cancel()
        }
        d.findViewById<FrameLayout>(R.id.layout_btn_500).setOnClickListener {
            giftCoins(500)
            d.cancel()
        }
        d.findViewById<FrameLayout>(R.id.layout_btn_1000).setOnClickListener {
            giftCoins(1000)
            d.cancel()
        }
        d.setOnCancelListener {
            imageView_videoCallFrag_giftCoins.isSelected = false
        }
        d.show()
    }

    /**
     * Without match data nothing happens. With enough coins the user confirms first, then the gift
     * request is sent to match_userid for "video".
     */
    private fun giftCoins(coins:Int) {
        ServiceLocator.sessionComponent.audioMatchData?.let { data ->
            if (hasEnoughCoins(coins))
                showGiftCoinsConfirmation(coins, true) {
                    chatViewModel.giftCoins(mapOf("send_to" to (data.match_userid ?: ""), "amount" to coins, "gift_for" to "video"))
                }
            else
                showToast(
                    getString(R.string.oops_you_re_out_of_coins),
                    Toast.LENGTH_SHORT,
                    Gravity.CENTER
                )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The locale is applied before the layout is inflated so that the views use the chosen
        // language.
        LocaleWrapper().wrapWithLocale(this, ServiceLocator.sessionComponent.language)
        setContentView(R.layout.activty_video_call)
        //Setup the window
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Coins charged for every minute of the call
        coinsPerMinute = ServiceLocator.sessionComponent.chatCoinsData?.getCount()?:0
        // Bluetooth SCO is enabled here and disabled again in releaseCall.
        CallAudioController.enableBluetoothSco()
        button_videoFrag_endCall.clipToOutline = true
        showSearchingLayout(View.VISIBLE)
        // The call starts only when audio, phone-state and camera permissions are all granted.
        // Otherwise they are requested with code 420, and onRequestPermissionsResult continues
        // from there. When offline, only a snackbar is shown.
        if((ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED))
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA), 420)
        else {
            if(isOnline())
                startCall(intent.getBooleanExtra("isCreated", true))
            else
                constraintLayout_parent_videoCall.showSnackbar(getString(R.string.no_internet_found_check_your_connection_or_try_again), Snackbar.LENGTH_SHORT)
        }
    }

    /**
     * An exception from unregistering a receiver is ignored. Any other exception skips the
     * remaining cleanup steps.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            dismissDialog()
            timeoutHandler.removeCallbacksAndMessages(null)
            quoteHandler.removeCallbacksAndMessages(null)
            connectOrDisconnect(true)

            callViewModel.clearMatch()
            try {
                unregisterReceiver(phoneStateReceiver)
                unregisterReceiver(bluetoothReceiver)
            } catch (ex: Exception) {
            }
            stopService(Intent(this, AudioCallService::class.java))

            // Media objects are released in dependency order: the connection, the capture, the
            // texture helper and the renderers first, then the factory, and the EGL context last
            // because all of them use it.
            peerConnection?.close()
            videoCapturer?.stopCapture()
            surfaceHelper?.dispose()
            surfaceViewRenderer_videoCall_localVideoView.release()
            surfaceViewRenderer_videoCall_remoteVideoView.release()
            surfaceViewRenderer_videoCallActivity_localVideoView.release()
            peerConnectionFactory?.dispose()
            eglBase.release()
        } catch(ex: Exception) {

        }
    }

    /**
     * Only a finishing screen with no match data is released on pause, so a search or an active
     * match survives backgrounding.
     */
    override fun onPause() {
        super.onPause()
        if(isFinishing && ServiceLocator.sessionComponent.audioMatchData == null) {
            releaseCall()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The call starts only if request code 420 returns grants at indexes 0 to 2. Anything else
        // shows an explanation, sets result code 401 and finishes.
        if(requestCode == 420 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) startCall() else  {
            Toast.makeText(baseContext, getString(R.string.audio_permission_explanation), Toast.LENGTH_LONG).show()
            setResult(401, Intent())
            finish()
        }
    }
}
