/*
 * Runs one scheduled audio call in an activity: an incoming screen, a connecting screen and an
 * in-progress screen, switched by the `connectingState` value (0, 1, anything else). Answering
 * checks permissions and the coin balance. It then builds a WebRTC peer connection on an IO
 * coroutine and connects `SocketClient`, whose MATCH message makes this side join a room and send
 * an offer. SDP and ICE candidates travel as Base64-encoded JSON through `SignallingSocket`, and
 * replies arrive through `CallSignalingManager` LiveData. The first ICE CONNECTED moves the screen
 * to state 2, which starts a `CountDownTimer` that charges coins each minute, animates the
 * progress bar and ends the call on timeout. Every ending goes through `hangUp` or `finishCall`,
 * which close the socket and peer connection, unregister receivers, stop the background service
 * and finish the task.
 */
package com.velvitix.android.view.activities

import android.Manifest
import android.animation.Animator
import android.app.Dialog
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.velvitix.android.R
import com.velvitix.android.data.remote.coins.coins_data.CoinsEntry
import com.velvitix.android.data.remote.follow.CommonResponse
import com.velvitix.android.dataModels.audio_call.AudioMatchData
import com.velvitix.android.dataModels.audio_call.CallEndedRequest
import com.velvitix.android.dataModels.audio_call.CallSkipping
import com.velvitix.android.dataModels.audio_call.MyCandidateModel
import com.velvitix.android.dataModels.audio_call.MySDPModel
import com.velvitix.android.dataModels.audio_call.Payload
import com.velvitix.android.dataModels.audio_call.PayloadCandidate
import app.audio.request.AudioReportRequest
import app.audio.response.AudioReportResponse
import app.audio.response.AudioCallResponse as SocketMessage
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.notification.BluetoothConnectionReceiver
import com.velvitix.android.notification.ScheduleAudioBackgroundService
import app.audio.signalling.PeerConnectionObserver
import app.audio.signalling.SignallingSocket
import com.velvitix.android.utils_new.CallAudioController
import com.velvitix.android.utils_new.CallSignalingManager
import com.velvitix.android.utils_new.CoinsRepository
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.SdpObserverAdapter
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.SocketClient
import com.velvitix.android.utils_new.messages.MessageType
import com.velvitix.android.utils_new.cancelAllNotifications
import com.velvitix.android.utils_new.cancelIncomingCallNotification
import com.velvitix.android.utils_new.chatevents.GenderPreference
import com.velvitix.android.utils_new.getMinAge
import com.velvitix.android.utils_new.getDisplayWidth
import com.velvitix.android.utils_new.hasEnoughCoins
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.loadUserImageWithContext
import com.velvitix.android.utils_new.isSubscriptionActive
import com.velvitix.android.utils_new.showCoinsOverPopup
import com.velvitix.android.utils_new.showGiftCoinsConfirmation
import com.velvitix.android.utils_new.showReportDialog
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.showToast
import app.viewmodel.AudioCallViewModel
import app.viewmodel.ChatFragViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.webrtc.AudioSource
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SessionDescription
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.util.Calendar

class ScheduleAudioCallActivity : BaseActivity() {
    /**
     * Coins charged per call minute, set from `getMinAge()` in `startCallFlow`. It is compared
     * with the first fetched balance before the call starts, and a value of 0 turns off the
     * per-minute deduction.
     */
    private var coinsPerMinute = 0
    /**
     * Mirrors `BluetoothConnectionReceiver.scoConnected`. While true, speaker toggles only show a
     * toast and leave the audio route alone.
     */
    private var isBluetoothConnected = false
    /**
     * Guards `offerLiveData` so that only the first remote offer is applied and answered.
     */
    private var offerReceived = false
    /**
     * Set when the first remote answer arrives. Until then, local ICE candidates are queued in
     * `saveIceCandidates` instead of being sent.
     */
    private var isActive = false
    /**
     * Non-null once the call countdown has started. The in-progress branch starts a timer only
     * while this is null, so a repeated state-2 emission does not restart the countdown.
     */
    private var endCountDown: CountDownTimer? = null
    private var isMuted = false
    private var dataChannel: DataChannel? = null
    /**
     * Seconds of talk time so far, refreshed on every countdown tick. `reportCallEnd` caps it at
     * the call length when it reports the duration.
     */
    private var elapsedSeconds = 0
    /**
     * Becomes true on the first ICE CONNECTED event. It decides whether a phone ring, a back press
     * or an ICE failure ends the call as connected or as never connected.
     */
    private var isCallConnected = false
    /**
     * Only one end-confirmation dialog is tracked. `dismissDialog` cancels it and clears the
     * reference.
     */
    private var endDialog: Dialog? = null
    /**
     * Created only after the coin check in `setUpListeners` passes. Before that, every
     * `signalingClient?.` call does nothing.
     */
    private var signalingClient: SignallingSocket? = null
    private var peerConnection: PeerConnection? = null
    private var audioManager: AudioManager? = null
    private var rtcFactory: PeerConnectionFactory? = null
    private var rtcAudioSource: AudioSource? = null
    /**
     * Created lazily on first use while the peer connection factory is built. `onDestroy` releases
     * it only when `rtcFactory` exists, so the lazy value is not created just to be released.
     */
    private val eglBase: EglBase by lazy { EglBase.create() }

    /**
     * Shared by the channel this side creates in `createOffer` and the channel the peer opens,
     * delivered through `onDataChannel`.
     */
    private val dataChannelObserver = object : DataChannel.Observer {
        override fun onBufferedAmountChange(l: Long) {}
        override fun onStateChange() {}
        // Runs on a WebRTC thread, so the hang-up is posted to the UI thread. The buffer's data is
        // valid only during this callback, so it is decoded first.
        override fun onMessage(buffer: DataChannel.Buffer) {
            // Decoded before posting, so the text is read while the buffer is still valid.
            val message = decodeBuffer(buffer.data)
            runOnUiThread {
                val matchUserType = ServiceLocator.sessionComponent.audioMatchData?.match_user_type
                if (matchUserType != null && buffer.binary) {
                    // iOS peers send an explicit "hangup" text, Android peers hang up on any binary message
                    val isIosHangUp = matchUserType.equals("ios", true) &&
                            message.trim().contains("hangup")
                    if (isIosHangUp || matchUserType.equals("android", true)) {
                        hangUp(HangUpReason.HANG_UP_BY_OTHER_USER)
                    }
                }
            }
        }
    }

    /**
     * Holds local candidates gathered before the answer arrives. The list itself is the lock,
     * shared by `onIceCandidate` and the flush in `handleRemoteAnswer`.
     */
    private var saveIceCandidates = ArrayList<MyCandidateModel>()
    /**
     * Carries the 30-second missed-call timeout posted on the incoming screen. It is cleared when
     * the call is answered, reaches state 2, or the activity is destroyed.
     */
    private var missedCallHandler = Handler()
    /**
     * Drives the screen: 0 is incoming, 1 is answered and connecting, and any other value is in
     * progress. It starts from the intent's `call_status`, and the first ICE CONNECTED sets it to
     * 2.
     */
    private val connectingState: MutableLiveData<Int> = MutableLiveData()
    /**
     * True while the incoming screen shows. A back press in this state ends the call at once, with
     * no confirmation dialog.
     */
    private var isSearching = true
    /**
     * Internal so that other classes in the module can reach the same view model.
     */
    internal val viewModel: AudioCallViewModel by lazy {
        ViewModelProvider(this)[AudioCallViewModel::class.java]
    }
    private val chatViewModel: ChatFragViewModel by lazy {
        ViewModelProvider(this)[ChatFragViewModel::class.java]
    }
    private var iceServers = ArrayList<PeerConnection.IceServer>()
    /**
     * Carries the 10-second NOT_CONNECTED timeout posted when a match arrives. ICE CONNECTED, ICE
     * FAILED while online, and `onDestroy` cancel it.
     */
    private var handler = Handler()
    /**
     * Only the first coin-balance callback decides whether the call starts. Later balance updates
     * are ignored.
     */
    private var isFirstVisit = true
    /**
     * Speaker starts on. The value is applied each time the in-progress screen is set up.
     */
    private var isSpeakerActive = true
    /**
     * Call length in seconds, taken from the match's `call_time` (default 60). Each tick turns the
     * remaining milliseconds into elapsed seconds with it.
     */
    private var callTimeSeconds = 60
    /**
     * Uses the same owner and class as `viewModel`, so `ViewModelProvider` returns the same
     * instance.
     */
    private val reportViewModel: AudioCallViewModel by lazy {
        ViewModelProvider(this)[AudioCallViewModel::class.java]
    }
    /**
     * Full width of the progress bar at call start: the display width minus `_40sdp`, in pixels.
     */
    private val progressMaxWidth: Int by lazy {
        (getDisplayWidth() - resources.getDimension(R.dimen._40sdp)).toInt()
    }
    private val progressHeight: Int by lazy {
        resources.getDimension(R.dimen._50sdp).toInt()
    }

    /**
     * Receives SocketClient messages after connectOrDisconnect(false) connects it.
     */
    private val skipListener = object : SocketClient.MessageListener {
        // Every raw socket message goes to `handleSignalingMessage`, which reads its `type` field.
        override fun onMessage(message: String) {
            if (message != null) {
                handleSignalingMessage(message)
            }
        }
    }

    /**
     * Reacts to the phone-state broadcast. A ringing or off-hook phone call ends this call. When
     * connected, it uses `hangUp(RINGING)`, which sends "hangup" to the peer. Otherwise
     * `finishCall` closes everything without reporting a call end.
     */
    private val incomingCallReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            runOnUiThread {
                when (intent?.extras?.getString(TelephonyManager.EXTRA_STATE)) {
                    TelephonyManager.EXTRA_STATE_RINGING,
                    TelephonyManager.EXTRA_STATE_OFFHOOK -> {

                        if (isCallConnected) hangUp(HangUpReason.RINGING)
                        else finishCall()
                    }
                }
            }
        }
    }

    private val bluetoothReceiver = BluetoothConnectionReceiver()

    /**
     * Shows a non-cancelable confirm dialog, so back and outside touches cannot close it. The
     * secondary button closes it and clears `endDialog`. The primary button runs `onPrimary`, and
     * the `hangUp` calls passed here close it through `dismissDialog`.
     */
    private fun showEndDialog(
        message: String,
        primaryAction: String,
        secondaryAction: String,
        onPrimary: () -> Unit
    ) {
        endDialog = Dialog(this).apply { setContentView(R.layout.end_chat_popup) }
        endDialog?.setCancelable(false)
        endDialog?.findViewById<TextView>(R.id.textView_endChatPopup_title)?.text = message

        val endButton = endDialog?.findViewById<Button>(R.id.button_endChatPopup_end)
        endButton?.text = primaryAction
        endButton?.setOnClickListener { onPrimary() }

        val cancelButton = endDialog?.findViewById<Button>(R.id.button_endChatPopup_cancel)
        cancelButton?.text = secondaryAction
        cancelButton?.setOnClickListener {
            endDialog?.cancel()
            endDialog = null
        }

        endDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        endDialog?.show()
    }

    /**
     * Counts down the whole call in one-second steps. Elapsed whole seconds are `(millis -
     * millisUntilFinished) / 1000`, and every timed action on a tick keys off that value.
     */
    private fun startCountDown(millis: Long) {
        endCountDown = object : CountDownTimer(millis, 1000L) {

            // Reaching zero ends the call as TIMEOUT. After teardown, `hangUp` then opens
            // `AudioCallActivity`.
            override fun onFinish() = hangUp(HangUpReason.TIMEOUT)

            // Any IllegalStateException is swallowed, so a failing tick skips its remaining steps
            // while the timer keeps running.
            override fun onTick(millisUntilFinished: Long) {
                try {
                    // Charge coins two seconds into every minute of the call
                    if (((millis - millisUntilFinished) / 1000 - 2) % 60 == 0L) {
                        // A charge happens on the ticks whose elapsed seconds are 2, 62, 122 and
                        // so on. At 62 s, `minutesPassed` = (62 - 2) / 60 = 1, so minute 2 is
                        // charged. At 0 s, `(0 - 2) % 60` is -2 and nothing is charged.
                        val minutesPassed = (((millis - millisUntilFinished) / 1000) - 2) / 60
                        setCoinsPerMinute(minutesPassed.toInt() + 1)
                    }

                    // At 5 s the report hint fades in, at 9 s it fades out, and at 10 s the icon
                    // is unselected and both hint views are forced hidden.
                    if (((millis - millisUntilFinished) / 1000).toInt() == 5) {
                        setReportVisible(View.VISIBLE, true)
                    } else if (((millis - millisUntilFinished) / 1000).toInt() == 9) {
                        setReportVisible(View.GONE, false)
                    } else if (((millis - millisUntilFinished) / 1000).toInt() == 10) {
                        findViewById<AppCompatImageView>(R.id.imageView_audioCallFrag_report).isSelected =
                            false
                        findViewById<TextView>(R.id.tv_report).visibility = View.GONE
                        findViewById<AppCompatImageView>(R.id.iv_down_arrow_audio).visibility =
                            View.GONE
                    }

                    // Fractions of the call left one second ago and now. With `millis` 60000 and
                    // 30000 ms left: start = 31000 / 60000 ≈ 0.517 and end = 0.5.
                    val progressStart = (millisUntilFinished + 1000f) / millis
                    val progressEnd = millisUntilFinished.toFloat() / millis

                    // With `callTimeSeconds` 60 and 30000 ms left, elapsed is 60 - 30 = 30.
                    setElapsed((callTimeSeconds - millisUntilFinished / 1000).toInt())

                    // Remaining time as mm:ss. For example, 75000 ms gives minutes 1 and seconds
                    // 15, shown as "01:15".
                    findViewById<TextView>(R.id.tv_timer_for_call).text = getString(
                        R.string.ends_in,
                        "${twoDigits(millisUntilFinished / 60000 % 60)}:${
                            twoDigits(millisUntilFinished / 1000 % 60)
                        }"
                    )

                    // Pixel positions: with a 1000 px bar, 0.517 and 0.5 give a translation of
                    // about 517 and a width of 500.
                    val translation = progressStart * progressMaxWidth
                    val width = progressEnd * progressMaxWidth

                    // Moves the bar's translation to the new width over the one-second tick.
                    findViewById<View>(R.id.view_progress).animate()
                        .translationXBy(translation).translationX(width)
                        .setDuration(1000L)

                    // The layout width is also set to the shrinking width, at a fixed
                    // `progressHeight`.
                    findViewById<View>(R.id.view_progress).layoutParams =
                        ConstraintLayout.LayoutParams(width.toInt(), progressHeight)
                } catch (_: IllegalStateException) {
                }
            }
        }.start()
    }

    /**
     * Tells the background service the call state through `is_calling`: 0 while ringing, 1 once
     * connected. Start failures are swallowed.
     */
    private fun startService(isCalling: Int) {
        try {
            val intent =
                Intent(this@ScheduleAudioCallActivity, ScheduleAudioBackgroundService::class.java)
            intent.putExtra("is_calling", isCalling)
            startService(intent)
        } catch (e: Exception) {
        }
    }

    /**
     * Marks the user "Engaged", then builds the WebRTC stack on an IO coroutine, off the main
     * thread.
     */
    fun startRTCandTCP() {
        viewModel.setAudioCallUserState("Engaged")

        CoroutineScope(Dispatchers.IO).launch {
            setUpRtcConnection()
        }
    }

    /**
     * Leaves this screen for a regular `AudioCallActivity`. It stops the signalling listeners and
     * call audio first, then seeds `chatCoinsData` with the scheduled gender (MALE's event when
     * there is none) and `getMinAge()`.
     */
    fun navigateToAudioCall() {
        CallSignalingManager.stopCallSignalingListeners()
        CallAudioController.endCallAudio()
        val profile = ServiceLocator.sessionComponent.userData

        ServiceLocator.sessionComponent.chatCoinsData = (
            CoinsEntry(
                ServiceLocator.sessionComponent.scheduleData?.gender ?: GenderPreference.MALE.event,
                getMinAge()
            )
        )
        startActivity(
            Intent(this, AudioCallActivity::class.java)
        )
    }

    /**
     * Runs on an IO coroutine. The steps run in a fixed order: ICE servers are filled before the
     * configuration is built, and the factory is initialised before it is built. The signalling
     * socket connects only when a peer connection was created.
     */
    private fun setUpRtcConnection() {
        // Appends the STUN and TURN entries that `rtcConfig` reads below.
        addIceServers()
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager?.mode = AudioManager.MODE_NORMAL
        // Must run before `PeerConnectionFactory.builder()` is used.
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(this)
                .createInitializationOptions()
        )

        // The EGL-backed video codecs are required by the builder even though the call sends only
        // audio.
        val peerConnectionFactory = PeerConnectionFactory.builder()
            .setOptions(PeerConnectionFactory.Options())
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(eglBase.eglBaseContext))
            .setVideoEncoderFactory(
                DefaultVideoEncoderFactory(
                    eglBase.eglBaseContext, false, false
                )
            ).createPeerConnectionFactory()

        // The source and factory are kept in fields so that `onDestroy` can dispose of them.
        val audioSource = peerConnectionFactory.createAudioSource(MediaConstraints())
        rtcFactory = peerConnectionFactory
        rtcAudioSource = audioSource
        val localAudioTrack = peerConnectionFactory.createAudioTrack("audio0", audioSource)

        // Continual gathering keeps producing candidates after the first batch. This is why
        // candidates are buffered or sent as they come in `onIceCandidate`.
        val rtcConfig = PeerConnection.RTCConfiguration(iceServers).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
            enableDtlsSrtp = true
        }

        // The observer's callbacks arrive on WebRTC threads. Screen work inside them is posted
        // with `runOnUiThread`.
        val connection =
            peerConnectionFactory.createPeerConnection(rtcConfig, object : PeerConnectionObserver(
                "localPeerCreation"
            ) {
                // On the answering side, the peer's channel arrives here and gets the same hang-up
                // observer as a locally created one.
                override fun onDataChannel(dc: DataChannel?) {
                    super.onDataChannel(dc)

                    dataChannel = dc
                    dataChannel?.registerObserver(dataChannelObserver)
                }

                // Each local candidate is wrapped as an "IceCandidate" model, carrying the SDP
                // line, m-line index and mid.
                override fun onIceCandidate(p0: IceCandidate?) {
                    super.onIceCandidate(p0)

                    p0?.let {
                        val payload = PayloadCandidate(it.sdp, it.sdpMLineIndex, it.sdpMid)
                        val modelCandidate = MyCandidateModel(payload, "IceCandidate")

                        // Candidates are held back until the remote answer has arrived
                        synchronized(saveIceCandidates) {
                            // Under the lock, a candidate is either sent now or added before
                            // `handleRemoteAnswer` flushes the list.
                            if (isActive) {
                                sendCandidate(modelCandidate)
                            } else {
                                saveIceCandidates.add(modelCandidate)
                            }
                        }
                    }
                }

                // Connection state changes are handled on the UI thread. States other than
                // CHECKING, CONNECTED and FAILED are ignored.
                override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
                    super.onIceConnectionChange(state)
                    runOnUiThread {
                        // CHECKING is only logged.
                        when (state) {
                            PeerConnection.IceConnectionState.CHECKING -> {
                                ServiceLocator.appComponent
                                    .logEvent("stomp_schedule_audio_searching_waiting", null)
                            }

                            // CONNECTED always cancels the NOT_CONNECTED timeout. The log, the
                            // service update, the switch to state 2 and the room leave happen only
                            // on the first connect.
                            PeerConnection.IceConnectionState.CONNECTED -> {
                                dismissDialog()
                                handler.removeCallbacksAndMessages(null)

                                // ICE can report CONNECTED again after a reconnect. The
                                // `isCallConnected` check keeps these one-time steps from
                                // repeating.
                                if (!isCallConnected) {
                                    ServiceLocator.appComponent
                                        .logEvent("stomp_schedule_audio_call_start", null)
                                    startService(1)
                                    connectingState.value = 2
                                    signalingClient?.leaveRoom()

                                    Toast.makeText(baseContext, "Connected", Toast.LENGTH_SHORT)
                                        .show()
                                }

                                isCallConnected = true
                            }

                            // An ICE failure while offline only shows a snackbar and leaves the
                            // call open.
                            PeerConnection.IceConnectionState.FAILED -> {
                                // While offline, the NOT_CONNECTED timeout stays posted and can
                                // still end the call.
                                if (!isOnline()) {
                                    findViewById<FrameLayout>(R.id.frameLayout_parent_audioCall).showSnackbar(
                                        getString(R.string.no_internet_found_check_your_connection_or_try_again),
                                        Snackbar.LENGTH_SHORT
                                    )
                                } else {
                                    // When online, the call ends: as HANG_UP_BY_OTHER_USER if it
                                    // had connected, otherwise as INTERRUPT_BY_WEB_RTC.
                                    handler.removeCallbacksAndMessages(null)

                                    // Disconnects `SocketClient` before the hang-up tears down the
                                    // rest.
                                    connectOrDisconnect()
                                    if (isCallConnected) {
                                        hangUp(HangUpReason.HANG_UP_BY_OTHER_USER)
                                    } else {
                                        ServiceLocator.appComponent
                                            .logEvent("stomp_schedule_audio_call_failed", null)
                                        hangUp(HangUpReason.INTERRUPT_BY_WEB_RTC)
                                    }
                                }
                            }

                            else -> {
                            }
                        }
                    }
                }
            })

        peerConnection = connection
        if (connection != null) {
            peerConnection?.addTrack(localAudioTrack)
            // Connecting is done on another IO coroutine so that this setup returns first.
            CoroutineScope(Dispatchers.IO).launch {
                // Connects SocketClient with skipListener; see connectOrDisconnect.
                connectOrDisconnect(false)
            }
        }
    }

    /** Disconnects the signalling socket, or connects it with [skipListener] when [disconnect] is false. */
    private fun connectOrDisconnect(disconnect: Boolean = true) {
        // Callers that pass no argument disconnect. Connecting registers `skipListener` before
        // `connect`, so the first socket message reaches `handleSignalingMessage`.
        if (disconnect) {
            SocketClient.disconnect()
        } else {
            SocketClient.setListener(skipListener)
            SocketClient.connect()
        }
    }

    /**
     * Turns a data-channel payload into UTF-8 text without moving the buffer's position.
     */
    private fun decodeBuffer(myByteBuffer: ByteBuffer): String {
        return try {
            // Array-backed buffers are read in place, starting from `arrayOffset() + position()`
            // for `remaining()` bytes.
            if (myByteBuffer.hasArray()) {
                String(
                    myByteBuffer.array(),
                    myByteBuffer.arrayOffset() + myByteBuffer.position(),
                    myByteBuffer.remaining(),
                    Charsets.UTF_8
                )
            } else {
                // Direct buffers are copied through `duplicate()`, so the original position stays
                // untouched.
                val bytes = ByteArray(myByteBuffer.remaining())
                myByteBuffer.duplicate().get(bytes)
                String(bytes, Charsets.UTF_8)
            }
        } catch (e: Exception) {
            // On failure, this returns the stack-trace array's default string rather than the
            // payload text.
            e.stackTrace.toString()
        }
    }

    /**
     * Runs when the user answers (state 1). It fixes the coin price, plays the dialing tone and
     * checks for microphone and phone-state permissions.
     */
    private fun startCallFlow() {
        // Must be set before `setUpListeners` compares it with the fetched balance.
        coinsPerMinute = getMinAge()

        // The tone stops when `CallAudioController.endCallAudio` or `stopPlayer` runs during
        // teardown.
        CallAudioController.startDialingTone()

        // Both permissions are required. Without them, setup resumes in
        // `onRequestPermissionsResult` once the user answers the request.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // While offline, only a snackbar is shown and no connection is attempted.
            if (isOnline()) {
                // `isCreated` defaults to true. `hangUp` writes false into the intent as it
                // finishes.
                setUpRtcFrom(intent.getBooleanExtra("isCreated", true))
            } else {
                findViewById<FrameLayout>(R.id.frameLayout_parent_audioCall).showSnackbar(
                    getString(R.string.no_internet_found_check_your_connection_or_try_again),
                    Snackbar.LENGTH_SHORT
                )
            }
        } else {
            // Asks for both permissions in this order. `onRequestPermissionsResult` reads the
            // results by index.
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE
                ), PERMISSION_REQUEST_CODE
            )
        }
    }

    private fun stopBackgroundService() {
        try {
            stopService(Intent(this, ScheduleAudioBackgroundService::class.java))
        } catch (e: Exception) {
        }
    }

    /**
     * Sends the call-end record to the server. It skips the record when there is no match id.
     */
    private fun reportCallEnd(reason: HangUpReason) {
        // COINS_OVER and RINGING are reported under the same label as a user hang-up. Any other
        // reason falls through to an empty label.
        val reasonText = when (reason) {
            HangUpReason.REPORT -> "report"
            HangUpReason.TIMEOUT -> "timeout"
            HangUpReason.HANG_UP_BY_USER, HangUpReason.COINS_OVER, HangUpReason.RINGING -> "hangupbyuser"
            HangUpReason.HANG_UP_BY_OTHER_USER -> "hangupbyotheruser"
            HangUpReason.INTERRUPT_BY_USER -> "interruptbyuser"
            HangUpReason.INTERRUPT_BY_WEB_RTC -> "interruptbywebrtc"
            HangUpReason.NOT_CONNECTED -> "notconnected"
            else -> ""
        }
        // No match id means no record is sent.
        val matchId = ServiceLocator.sessionComponent.audioMatchData?.audio_match_id ?: return
        // Interrupted or never-connected calls report a duration of 0. Completed calls report
        // their elapsed time, capped at the match's `call_time` (default 60).
        val callTime = if (reason != HangUpReason.INTERRUPT_BY_USER
            && reason != HangUpReason.INTERRUPT_BY_WEB_RTC
            && reason != HangUpReason.NOT_CONNECTED
        ) {
            ServiceLocator.sessionComponent.audioMatchData?.call_time ?: 60
        } else {
            0
        }
        // Duration is the smaller of the two values. With `call_time` 120 and 45 s elapsed, it is
        // "45". With 130 s elapsed, it is "120".
        val duration = if (callTime > elapsedSeconds) elapsedSeconds else callTime
        val request = CallEndedRequest(matchId, reasonText, duration.toString(), false)
        viewModel.sendCallEnded(request)
    }

    /**
     * Without an argument this encodes "hangup". `hangUp` sends it as a binary buffer, which is
     * the kind of message the data-channel observer acts on.
     */
    private fun toByteBuffer(message: String = "hangup"): ByteBuffer {
        return ByteBuffer.wrap(message.toByteArray(Charsets.UTF_8))
    }

    /**
     * Closes a call without sending an end record. It is used for ringing, declined and missed
     * calls, and for a phone call before the connection is up.
     */
    private fun finishCall() {
        dismissDialog()
        signalingClient?.leaveRoom()
        CallAudioController.endCallAudio()
        viewModel.clearMatch()
        // Unregistering a receiver that is not registered throws. The remaining steps in this
        // block are then skipped, and the catch stops the service instead.
        try {
            connectOrDisconnect()
            peerConnection?.close()
            unregisterReceiver(incomingCallReceiver)
            unregisterReceiver(bluetoothReceiver)
            stopBackgroundService()
        } catch (e: Exception) {
            // The catch also stops the signalling listeners and finishes the task. The finally
            // block then repeats those two steps on every path.
            stopBackgroundService()
            CallSignalingManager.stopCallSignalingListeners()
            finishAndRemoveTask()
        } finally {
            // Whether or not a step throws, the signalling listeners are stopped and the task and
            // its recents entry are removed.
            CallSignalingManager.stopCallSignalingListeners()
            finishAndRemoveTask()
        }
    }

    /**
     * Shows a bottom sheet-like dialog offering four fixed gift amounts. Picking one starts
     * `giftCoins` and closes the dialog.
     */
    private fun showGiftCoinsDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_gift_coins)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val attributes = dialog.window?.attributes
        // Anchored to the bottom with a `_210sdp` vertical offset, so it sits above the call
        // controls.
        attributes?.y = resources.getDimension(R.dimen._210sdp).toInt()
        attributes?.gravity = Gravity.BOTTOM
        dialog.window?.attributes = attributes
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Each button sends its own fixed amount: 100, 200, 500 or 1000.
        dialog.findViewById<FrameLayout>(R.id.layout_btn_100).setOnClickListener {
            giftCoins(100)
            dialog.cancel()
        }
        dialog.findViewById<FrameLayout>(R.id.layout_btn_200).setOnClickListener {
            giftCoins(200)
            dialog.cancel()
        }
        dialog.findViewById<FrameLayout>(R.id.layout_btn_500).setOnClickListener {
            giftCoins(500)
            dialog.cancel()
        }
        dialog.findViewById<FrameLayout>(R.id.layout_btn_1000).setOnClickListener {
            giftCoins(1000)
            dialog.cancel()
        }
        // The gift icon is selected when this dialog opens, and any cancel, including a button
        // pick, unselects it.
        dialog.setOnCancelListener {
            findViewById<AppCompatImageView>(R.id.imageView_audioCallFrag_giftCoins).isSelected = false
        }
        dialog.show()
    }

    /**
     * Ends a call that never connected. It stops the ringtone, shows `message` and tears down
     * through `finishCall`. A missed call also opens `MainActivity` with `is_missed`; other calls
     * are logged as declined.
     */
    private fun endCallWithMessage(message: String, isMissed: Boolean = false) {
        viewModel.clearMatch()
        CallAudioController.stopPlayer()
        showToast(message, Toast.LENGTH_SHORT)
        finishCall()
        // The missed-call screen is started after `finishCall` has already asked this task to
        // finish.
        if (isMissed) {
            ServiceLocator.appComponent.logEvent("stomp_schedule_audio_call_missed", null)
            startActivity(Intent(this, MainActivity::class.java).putExtra("is_missed", true))
        } else {
            ServiceLocator.appComponent.logEvent("stomp_schedule_audio_call_decline", null)
        }
    }

    private fun dismissDialog() {
        endDialog?.cancel()
        endDialog = null
    }

    /**
     * Used when this side receives an offer. The answer becomes the local description and is sent
     * without waiting for that step's result.
     */
    private fun createAnswer() {
        peerConnection?.createAnswer(object : SdpObserverAdapter("localCreateAns") {
            override fun onCreateSuccess(sessionDescription: SessionDescription) {
                super.onCreateSuccess(sessionDescription)
                // Uses its own observer, so the outcome of setting the local description does not
                // change whether the answer is sent.
                peerConnection?.setLocalDescription(
                    SdpObserverAdapter("localSetLocal"),
                    sessionDescription
                )
                // Answers go out through `sendMessage` only. `isOffer` stays false.
                sendSessionDescription(sessionDescription)
            }
        }, MediaConstraints())
    }

    /**
     * Only http and https count as web URLs. A missing or other scheme returns false.
     */
    private fun isWebUrl(url: String): Boolean {
        val scheme = Uri.parse(url).scheme ?: return false
        return scheme.equals("http", true) || scheme.equals("https", true)
    }

    /**
     * Pads a single digit: 5 gives "05" and 12 gives "12".
     */
    private fun twoDigits(value: Long): String {
        return if (value < 10) "0$value" else value.toString()
    }

    /**
     * Adds one STUN and one TURN server, both using the same credentials. Each call appends two
     * more entries to `iceServers`.
     */
    private fun addIceServers() {
        // The first entry of `iceServerDetails` is the STUN URL and the second is the TURN URL.
        // When the details are null, the built-in defaults are used.
        val stunUrl = ServiceLocator.sessionComponent.checkAppVersion?.iceServerDetails?.get(0)
            ?: "stun:203.0.113.10:3478"
        val stunServer = PeerConnection.IceServer.builder(stunUrl).setUsername("TURN_USERNAME")
            .setPassword("TURN_PASSWORD").createIceServer()
        val turnUrl = ServiceLocator.sessionComponent.checkAppVersion?.iceServerDetails?.get(1)
            ?: "turn:203.0.113.10:3478"
        val turnServer = PeerConnection.IceServer.builder(turnUrl).setUsername("TURN_USERNAME")
            .setPassword("TURN_PASSWORD").createIceServer()
        // The STUN entry goes in first, ahead of TURN.
        iceServers.add(stunServer)
        iceServers.add(turnServer)
    }

    /**
     * Gifts coins to the matched user. Nothing happens without match data.
     */
    private fun giftCoins(amount: Int) {
        val matchData = ServiceLocator.sessionComponent.audioMatchData ?: return
        // A local balance check decides between the confirmation dialog and an out-of-coins toast.
        // Only a confirmed gift sends the request.
        if (hasEnoughCoins(amount)) {
            showGiftCoinsConfirmation(amount, false) {
                chatViewModel.giftCoins(mapOf("send_to" to (matchData.match_userid ?: ""), "amount" to amount, "gift_for" to "audio"))
            }
        } else {
            showToast(getString(R.string.oops_you_re_out_of_coins), Toast.LENGTH_SHORT, Gravity.CENTER)
        }
    }

    /**
     * Handles raw `SocketClient` messages by their `type`. An unparseable message makes Gson
     * throw, an empty one gives null and returns here, and unknown types are ignored.
     */
    private fun handleSignalingMessage(message: String) {
        // Parsed once for its type. The MATCH branch parses the same text again as
        // `AudioMatchData`.
        val socketMessage = Gson().fromJson(message, SocketMessage::class.java) ?: return
        when (socketMessage.type) {
            // Once the socket is connected, the stored accept request is marked accepted and sent
            // back.
            MessageType.CONNECTED.value -> {
                ServiceLocator.sessionComponent.acceptRequest?.let {
                    it.isAccept = true
                    SocketClient.send(Gson().toJson(it))
                }
            }

            // Each ping gets an immediate pong, so the server keeps the connection alive.
            MessageType.PING.value -> {
                val pong = SocketMessage("pong", true, "pong")
                SocketClient.send(Gson().toJson(pong))
            }

            // A match makes this side the caller: it joins the match room, sends an offer and
            // publishes the match data.
            MessageType.MATCH.value -> {
                val matchData = Gson().fromJson(message, AudioMatchData::class.java)
                if (matchData != null) {
                    // The room must be joined before `createOffer` sends the offer to it.
                    signalingClient?.joinRoom(matchData.audio_match_id!!)
                    createOffer(matchData)
                    // `postValue` hands the value to the main thread, where the `matchData`
                    // observer stores it and starts the 10-second connect timeout.
                    viewModel.matchData.postValue(matchData)
                }
            }
        }
    }

    /**
     * Single end path for a started call. It logs, sends "hangup" to the peer, reports the end,
     * closes the socket and peer connection, and resets audio. Once the activity is finishing, a
     * second call skips the final navigation. The default SKIPPED neither sends nor reports
     * anything.
     */
    fun hangUp(hangUpReason: HangUpReason = HangUpReason.SKIPPED) {
        dismissDialog()
        signalingClient?.leaveRoom()
        // The call-end event is logged only for reasons where the call itself ended. Skips,
        // interruptions and failed connections are excluded.
        if (hangUpReason != HangUpReason.SKIPPED
            && hangUpReason != HangUpReason.INTERRUPT_BY_WEB_RTC
            && hangUpReason != HangUpReason.INTERRUPT_BY_USER
            && hangUpReason != HangUpReason.NOT_CONNECTED
        ) {
            ServiceLocator.appComponent.logEvent("stomp_schedule_audio_call_end", null)
        }
        // User interruptions get one extra event of their own.
        if (hangUpReason == HangUpReason.INTERRUPT_BY_USER) {
            ServiceLocator.appComponent.logEvent("stomp_interruptbyuser", null)
        }
        // Clears all of this app's notifications, including the call's.
        cancelAllNotifications(this)
        try {
            if (peerConnection != null) {
                // Everything that talks to the peer or the server runs only while a peer
                // connection exists.
                if (hangUpReason == HangUpReason.HANG_UP_BY_USER
                    || hangUpReason == HangUpReason.REPORT
                    || hangUpReason == HangUpReason.RINGING
                ) {
                    // The peer is told to hang up only when the end started on this device: a user
                    // hang-up, a report, or an incoming phone call.
                    dataChannel?.send(DataChannel.Buffer(toByteBuffer(), true))
                }
                // RINGING, COINS_OVER and SKIPPED are not in this list, so those endings send no
                // end record.
                if (hangUpReason == HangUpReason.REPORT
                    || hangUpReason == HangUpReason.HANG_UP_BY_USER
                    || hangUpReason == HangUpReason.HANG_UP_BY_OTHER_USER
                    || hangUpReason == HangUpReason.TIMEOUT
                    || hangUpReason == HangUpReason.INTERRUPT_BY_USER
                    || hangUpReason == HangUpReason.INTERRUPT_BY_WEB_RTC
                    || hangUpReason == HangUpReason.NOT_CONNECTED
                ) {
                    reportCallEnd(hangUpReason)
                }
                // Disconnects `SocketClient` before the peer connection is closed.
                connectOrDisconnect()
                peerConnection?.close()
            }
            // Cleared so that a later hang-up skips the peer and server steps.
            peerConnection = null
            // Audio state is reset first. Unregistering receivers that are already gone throws,
            // which skips stopping the service here.
            try {
                audioManager?.isSpeakerphoneOn = false
                audioManager?.isMicrophoneMute = false
                audioManager?.mode = AudioManager.MODE_NORMAL
                // Receivers are registered only in `registerCallReceivers`. If they were never
                // registered or are already unregistered, these calls throw.
                unregisterReceiver(incomingCallReceiver)
                unregisterReceiver(bluetoothReceiver)
                stopBackgroundService()
            } catch (e: Exception) {
                dismissDialog()
            } finally {
                // The finish and navigation run only once. A second hang-up, after
                // `finishAndRemoveTask`, finds the activity finishing and skips them.
                if (!isFinishing) {
                    CallSignalingManager.stopCallSignalingListeners()
                    // Stored back into the intent so that a later read of `isCreated` sees false.
                    intent.putExtra("isCreated", false)
                    dismissDialog()
                    ServiceLocator.sessionComponent.onGoingCall = (false)
                    finishAndRemoveTask()
                    // A call that ran (ended by either side or by the timer) continues into
                    // `AudioCallActivity`.
                    if (hangUpReason == HangUpReason.HANG_UP_BY_OTHER_USER
                        || hangUpReason == HangUpReason.HANG_UP_BY_USER
                        || hangUpReason == HangUpReason.TIMEOUT
                    ) {
                        navigateToAudioCall()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            dismissDialog()
        }
    }

    /**
     * Sends one local candidate to the match room. It needs `audioMatchData` to be set, which the
     * `matchData` observer does.
     */
    private fun sendCandidate(myCandidateModel: MyCandidateModel) {
        val matchId = ServiceLocator.sessionComponent.audioMatchData?.audio_match_id ?: return
        // The wire format is model JSON, then UTF-8 bytes, then Base64 without line breaks.
        // `handleRemoteCandidate` reverses it.
        val json = Gson().toJson(myCandidateModel)
        val encoded =
            Base64.encodeToString(json.toByteArray(Charsets.UTF_8), Base64.NO_WRAP) ?: return
        // Message type 2 marks an ICE candidate. Type 1 is used for session descriptions.
        signalingClient?.sendMessage(matchId, mapOf("type" to 2, "data" to encoded))
    }

    /**
     * Sets up the state-driven screen. It observes `connectingState`, wires the speaker, mute,
     * chat and report buttons, and seeds the state from the intent.
     */
    private fun initCallScreen(callStatus: Int) {
        ServiceLocator.appEventsLogger.logEvent("switch_to_schedule_call")
        ServiceLocator.appComponent.logEvent("switch_to_schedule_call", null)
        // A skipped call here is shown as missed and opens the missed-call screen.
        viewModel.callSkipped.observe(this, Observer<Boolean> {
            if (it) {
                endCallWithMessage(getString(R.string.call_missed), true)
            }
        })
        // Setting the value before `observe` means the observer sees it as soon as it is attached.
        connectingState.value = callStatus
        findViewById<ConstraintLayout>(R.id.button_videoFrag_endCall).clipToOutline = true
        try {
            // WebView debugging follows the app's debuggable flag.
            WebView.setWebContentsDebuggingEnabled(
                (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            )
        } catch (e: Exception) {
        }
        // Runs on every state change. Age is the current year minus `yob`, with 0 taken when `yob`
        // is missing.
        connectingState.observe(this, Observer<Int> { status ->
            val age = Calendar.getInstance().get(Calendar.YEAR) -
                    (ServiceLocator.sessionComponent.audioMatchData?.yob ?: 0)
            // Each branch shows exactly one of the three layouts through `setLayoutVisibility`.
            when (status) {
                0 -> {
                    // Incoming call, waiting for the user to answer
                    isSearching = true
                    // Tells the background service that the call is ringing.
                    startService(0)
                    setLayoutVisibility(incomingVisibility = View.VISIBLE)
                    findViewById<TextView>(R.id.velvitix_audio_call).text =
                        getString(R.string.schedule_call)
                    findViewById<TextView>(R.id.incoming_tv_user_name).visibility = View.GONE
                    findViewById<AppCompatImageButton>(R.id.btn_end_incoming).setOnClickListener {
                        endCallWithMessage(getString(R.string.call_disconnected))
                    }
                    findViewById<AppCompatImageButton>(R.id.btn_answer).setOnClickListener {
                        CallAudioController.stopPlayer()
                        connectingState.value = 1
                    }
                    // If the call is not answered within 30 seconds, it ends as missed. Answering
                    // or reaching state 2 clears this timer.
                    missedCallHandler.postDelayed({
                        endCallWithMessage(getString(R.string.call_missed), true)
                    }, 30000L)
                    // The caller's avatar URL is the configured `avatarImage50` prefix plus the
                    // URL-encoded `matchUserId`. The same image fills both the avatar and the
                    // background.
                    ServiceLocator.sessionComponent.acceptRequest?.let { callData ->
                        val imageUrl =
                            "${ServiceLocator.sessionComponent.checkAppVersion?.avatarImage50}" +
                                    URLEncoder.encode(callData.matchUserId, "UTF-8")
                        // Falls back to the placeholder, with "c_t" as the cache signature when
                        // none is stored.
                        Glide.with(this).loadUserImageWithContext(
                            findViewById<AppCompatImageView>(R.id.incoming_image_audio_call_user),
                            imageUrl,
                            R.drawable.ic_placeholder_profile,
                            ServiceLocator.sessionComponent.glideSignature ?: "c_t",
                            this
                        )
                        // The background uses the same URL as the avatar above.
                        val backgroundUrl =
                            "${ServiceLocator.sessionComponent.checkAppVersion?.avatarImage50}" +
                                    URLEncoder.encode(callData.matchUserId, "UTF-8")
                        Glide.with(this).loadUserImageWithContext(
                            findViewById<AppCompatImageView>(R.id.iv_background),
                            backgroundUrl,
                            R.drawable.ic_placeholder_profile,
                            ServiceLocator.sessionComponent.glideSignature ?: "c_t",
                            this
                        )
                    }
                }

                // Answering: the call is no longer searching, so back presses ask for confirmation
                // instead of ending at once.
                1 -> {
                    // Call accepted, connecting
                    isSearching = false
                    // Logged before the permission and coin checks, which may still end the call.
                    ServiceLocator.appComponent.logEvent("stomp_schedule_audio_call_accepted", null)
                    // Stops the 30-second missed-call timer.
                    missedCallHandler.removeCallbacksAndMessages(null)
                    setElapsed(0)
                    setLayoutVisibility(connectingVisibility = View.VISIBLE)
                    // Starts permissions, RTC and the coin check. The connection outcome later
                    // moves the screen to state 2.
                    startCallFlow()
                    // The chat icon is enabled only when an accept request is stored.
                    ServiceLocator.sessionComponent.acceptRequest?.let { callData ->
                        setChatEnabled(true)
                        val imageUrl =
                            "${ServiceLocator.sessionComponent.checkAppVersion?.avatarImage50}" +
                                    URLEncoder.encode(callData.matchUserId, "UTF-8")
                        Glide.with(this).loadUserImageWithContext(
                            findViewById<AppCompatImageView>(R.id.iv_connecting_img),
                            imageUrl,
                            R.drawable.ic_placeholder_profile,
                            ServiceLocator.sessionComponent.glideSignature ?: "c_t",
                            this
                        )
                    }
                }

                else -> {
                    // Call in progress
                    missedCallHandler.removeCallbacksAndMessages(null)
                    // Connected: shows the in-progress layout. The steps in the finally block
                    // below run even if the game WebView setup throws.
                    setLayoutVisibility(inProgressVisibility = View.VISIBLE)
                    // Subscribers do not see the chat and gift icons.
                    findViewById<AppCompatImageView>(R.id.imageView_audioCallFrag_chat).visibility =
                        if (isSubscriptionActive()) View.GONE else View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.imageView_audioCallFrag_giftCoins).visibility =
                        if (isSubscriptionActive()) View.GONE else View.VISIBLE
                    val gameWebView = findViewById<WebView>(R.id.webView_audioCallFrag_game)
                    // The game page loads only when the match carries a `game_url`. Without one,
                    // the view is only styled and given a client.
                    try {
                        // Scripts, DOM storage, cookies (including third-party cookies) and
                        // content access are enabled. File access is turned off, caching is off,
                        // and rendering uses a software layer.
                        ServiceLocator.sessionComponent.audioMatchData?.game_url?.let { gameUrl ->
                            gameWebView.isSoundEffectsEnabled = false
                            gameWebView.settings.javaScriptEnabled = true
                            gameWebView.settings.javaScriptCanOpenWindowsAutomatically = true
                            gameWebView.settings.setGeolocationEnabled(true)
                            gameWebView.settings.useWideViewPort = true
                            gameWebView.settings.loadWithOverviewMode = true
                            gameWebView.settings.allowContentAccess = true
                            gameWebView.settings.loadsImagesAutomatically = true
                            gameWebView.settings.domStorageEnabled = true
                            gameWebView.settings.setAppCacheEnabled(false)
                            gameWebView.webChromeClient = WebChromeClient()
                            gameWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                            CookieManager.getInstance().setAcceptCookie(true)
                            // Third-party cookies need the WebView-specific setting from API 21
                            // on.
                            if (Build.VERSION.SDK_INT >= 21) {
                                CookieManager.getInstance()
                                    .setAcceptThirdPartyCookies(gameWebView, true)
                            }
                            gameWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                            gameWebView.settings.allowFileAccess = false
                            gameWebView.loadUrl(gameUrl)
                        }
                        // The accent background shows until the page finishes loading.
                        gameWebView.setBackgroundColor(
                            ResourcesCompat.getColor(resources, R.color.colorAccent, null)
                        )
                        // The view stays hidden until a page finishes, then becomes visible.
                        gameWebView.webViewClient = object : WebViewClient() {
                            // Fires for every finished page, including pages reached by link.
                            override fun onPageFinished(view: WebView?, url: String?) {
                                findViewById<WebView>(R.id.webView_audioCallFrag_game)?.visibility =
                                    View.VISIBLE
                            }

                            // Returning true for every URL keeps navigation inside this view. Only
                            // http and https links load; any other scheme is dropped.
                            override fun shouldOverrideUrlLoading(
                                view: WebView?,
                                url: String?
                            ): Boolean {
                                if (url != null && view != null && isWebUrl(url)) {
                                    view.loadUrl(url)
                                }
                                // The return value is true even for links that were dropped.
                                return true
                            }
                        }
                    } catch (e: Exception) {
                    } finally {
                        // Adds another repeat listener to the connecting animation each time this
                        // branch runs.
                        setUpConnectingAnimation()
                        setMuted(isMuted)
                        setSpeaker(isSpeakerActive)
                        findViewById<ConstraintLayout>(R.id.layout_call_in_progress).visibility =
                            View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.layout_connecting).visibility =
                            View.GONE
                        findViewById<TextView>(R.id.textView_audioCallFrag_userDetails).text =
                            "${ServiceLocator.sessionComponent.audioMatchData?.name}, $age"
                        // The call length comes from `call_time`, defaulting to 60 s. The same
                        // value also sets `callTimeSeconds`.
                        val callTimeMillis =
                            (ServiceLocator.sessionComponent.audioMatchData?.call_time ?: 60) * 1000
                        callTimeSeconds = ServiceLocator.sessionComponent.audioMatchData?.call_time ?: 60
                        // Only the first entry into this state starts the countdown.
                        if (endCountDown == null) {
                            startCountDown(callTimeMillis.toLong())
                        }
                        // The end button hangs up as the user. This sends "hangup", reports the
                        // end and moves on to `AudioCallActivity`.
                        findViewById<ConstraintLayout>(R.id.button_videoFrag_endCall).setOnClickListener {
                            hangUp(HangUpReason.HANG_UP_BY_USER)
                        }
                        findViewById<AppCompatImageView>(R.id.imageView_audioCallFrag_giftCoins).setOnClickListener {
                            findViewById<AppCompatImageView>(R.id.imageView_audioCallFrag_giftCoins).isSelected =
                                true
                            showGiftCoinsDialog()
                        }
                    }
                }
            }
        })
        // Speaker and mute keep their state in fields, which the in-progress branch reapplies.
        findViewById<AppCompatImageView>(R.id.imageView_audioCallFrag_speaker).setOnClickListener {
            isSpeakerActive = !isSpeakerActive
            setSpeaker(isSpeakerActive)
        }
        findViewById<AppCompatImageView>(R.id.imageView_audioCallFrag_mute).setOnClickListener {
            isMuted = !isMuted
            setMuted(isMuted)
        }
        findViewById<AppCompatImageView>(R.id.imageView_audioCallFrag_chat).setOnClickListener {
            it.isSelected = !it.isSelected
        }
        // Reporting needs the reporter's id and the match's id and user. If any is missing,
        // nothing is sent.
        findViewById<AppCompatImageView>(R.id.imageView_audioCallFrag_report).setOnClickListener {
            // Receives the message the user entered in the report dialog.
            showReportDialog(getString(R.string.report_chat)) { reportUserMessage ->
                val reporterId = ServiceLocator.sessionComponent.onboardingData?.userData?.id
                // The request carries the match id, the reporter's id, the reported user's id and
                // that message.
                if (reporterId != null) {
                    val matchId = ServiceLocator.sessionComponent.audioMatchData?.audio_match_id
                    val matchUserId = ServiceLocator.sessionComponent.audioMatchData?.match_userid
                    if (matchId != null && matchUserId != null) {
                        val request =
                            AudioReportRequest(matchId, reporterId, matchUserId, reportUserMessage)
                        Toast.makeText(this, getString(R.string.reporting), Toast.LENGTH_SHORT)
                            .show()
                        // Each report press adds a new observer for its own request.
                        reportViewModel.sendAudioCallReport(request).observe(this, Observer<ApiResponse> { response ->
                            val data = response?.response
                            if (data != null) {
                                // A non-null response is read as an `AudioReportResponse`. A
                                // report that is not successful shows nothing from this branch.
                                val report = data as AudioReportResponse
                                if (report.success) {
                                    ServiceLocator.appComponent
                                        .logEvent("stomp_schedule_audio_report", null)
                                    Toast.makeText(this, report.message, Toast.LENGTH_LONG).show()
                                    // A successful report ends the call as REPORT: the peer is
                                    // told to hang up, and the end is recorded as "report".
                                    hangUp(HangUpReason.REPORT)
                                }
                            }
                            // A network error shows its message, or a generic one when there is
                            // none, and the call stays open.
                            response?.error?.let { error ->
                                Toast.makeText(
                                    this,
                                    error.message ?: getString(R.string.oops_something_went_wrong),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Every parameter defaults to GONE, so naming one visibility hides the other two layouts.
     */
    private fun setLayoutVisibility(
        incomingVisibility: Int = View.GONE,
        connectingVisibility: Int = View.GONE,
        inProgressVisibility: Int = View.GONE
    ) {
        findViewById<View>(R.id.incoming_call).visibility = incomingVisibility
        findViewById<ConstraintLayout>(R.id.layout_call_in_progress).visibility = inProgressVisibility
        findViewById<ConstraintLayout>(R.id.layout_connecting).visibility = connectingVisibility
    }

    /**
     * Applies the peer's answer. Before that, it sends every candidate gathered while `isActive`
     * was false; the caller sets `isActive` first, so no new candidate is queued after this point.
     */
    private fun handleRemoteAnswer(sdp: String) {
        // Taken under the same lock as `onIceCandidate`, so the send-or-queue decision and the
        // flush never interleave.
        synchronized(saveIceCandidates) {
            for (candidate in saveIceCandidates) {
                sendCandidate(candidate)
            }
        }
        // Decodes the Base64, NO_WRAP, JSON form written by `sendSessionDescription`. The SDP type
        // comes from its canonical name.
        val bytes = Base64.decode(sdp, Base64.NO_WRAP)
        val model = Gson().fromJson(String(bytes, Charsets.UTF_8), MySDPModel::class.java)
        peerConnection?.setRemoteDescription(
            SdpObserverAdapter("localSetRemote"),
            SessionDescription(
                SessionDescription.Type.fromCanonicalForm(model.payload.type),
                model.payload.sdp
            )
        )
    }

    /**
     * Adds one remote candidate, decoded from the same Base64 and JSON form that `sendCandidate`
     * writes.
     */
    private fun handleRemoteCandidate(sdp: String) {
        val bytes = Base64.decode(sdp, Base64.NO_WRAP)
        val model = Gson().fromJson(String(bytes, Charsets.UTF_8), MyCandidateModel::class.java)
        // `IceCandidate` takes the mid, then the m-line index, then the candidate line.
        peerConnection?.addIceCandidate(
            IceCandidate(
                model.payload.sdpMid,
                model.payload.sdpMLineIndex,
                model.payload.sdp
            )
        )
    }

    /**
     * Runs when this side is the answerer. The remote offer is applied, then an answer is created
     * and sent.
     */
    private fun handleRemoteOffer(sdp: String) {
        val bytes = Base64.decode(sdp, Base64.NO_WRAP)
        val model = Gson().fromJson(String(bytes, Charsets.UTF_8), MySDPModel::class.java)
        ServiceLocator.appComponent.logEvent("stomp_schedule_audio_offer_received", null)
        // Applying the offer before `createAnswer` gives the answer something to respond to.
        peerConnection?.setRemoteDescription(
            SdpObserverAdapter("localSetRemote"),
            SessionDescription(
                SessionDescription.Type.fromCanonicalForm(model.payload.type),
                model.payload.sdp
            )
        )
        // See `createAnswer`: the answer is set locally and sent to the room.
        createAnswer()
    }

    /**
     * Common start once permissions and the network are in place. It is reached from
     * `startCallFlow`, or from the permission result with the default `isCreated`.
     */
    private fun setUpRtcFrom(isCreated: Boolean = true) {
        // Marks a call as ongoing in the session. `hangUp` and `onBackPressed` clear this flag.
        ServiceLocator.sessionComponent.onGoingCall = (true)
        isCallConnected = false
        // `onCallCreated` does nothing, so this check has no effect.
        if (isCreated) {
            onCallCreated()
        }

        // Clears this app's notifications, then registers the receivers and listeners in that
        // order.
        cancelAllNotifications(this)
        registerCallReceivers()
        setUpListeners()
    }

    /**
     * Keeps the connecting animation looping after its intro by clamping its frames on every
     * repeat.
     */
    private fun setUpConnectingAnimation() {
        findViewById<LottieAnimationView>(R.id.lottie_connecting_call).addAnimatorListener(object :
            Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
                try {
                    // Keep looping the middle part of the animation after the intro
                    findViewById<LottieAnimationView>(R.id.lottie_connecting_call)
                        .setMinAndMaxFrame(181, 540)
                } catch (e: NullPointerException) {
                }
            }

            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationEnd(animator: Animator) {}

            override fun onAnimationStart(animator: Animator) {}
        })
    }

    /**
     * Registers the phone-state and Bluetooth SCO receivers. `hangUp`, `finishCall` and
     * `onDestroy` unregister them.
     */
    private fun registerCallReceivers() {
        IntentFilter().also { filter ->
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            registerReceiver(incomingCallReceiver, filter)
        }

        // SCO updates feed `BluetoothConnectionReceiver.scoConnected`, which
        // `isBluetoothConnected` follows.
        registerReceiver(
            bluetoothReceiver, IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
        )
    }

    /**
     * Fades the report hint in (when `selected` is true) or out. `selected` also sets the report
     * icon's selected state.
     */
    private fun setReportVisible(visibility: Int, selected: Boolean) {
        findViewById<AppCompatImageView>(R.id.imageView_audioCallFrag_report).isSelected = selected
        val animation = if (selected) {
            AnimationUtils.loadAnimation(this, R.anim.anim_fade_in)
        } else {
            AnimationUtils.loadAnimation(this, R.anim.anim_fade_out)
        }
        // Both views are shown while the animation runs, then take `visibility` when it ends. This
        // way the fade-out stays visible until it completes.
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                findViewById<TextView>(R.id.tv_report).visibility = visibility
                findViewById<AppCompatImageView>(R.id.iv_down_arrow_audio).visibility = visibility
            }

            override fun onAnimationStart(animation: Animation?) {
                findViewById<TextView>(R.id.tv_report).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_down_arrow_audio).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        // One animation object drives both views.
        findViewById<TextView>(R.id.tv_report).startAnimation(animation)
        findViewById<AppCompatImageView>(R.id.iv_down_arrow_audio).startAnimation(animation)
    }

    /**
     * A disabled chat icon is shown as selected, and an enabled one as unselected.
     */
    internal fun setChatEnabled(enabled: Boolean) {
        findViewById<AppCompatImageView>(R.id.imageView_audioCallFrag_chat).isEnabled = enabled
        findViewById<AppCompatImageView>(R.id.imageView_audioCallFrag_chat).isSelected = !enabled
    }

    /**
     * Runs on a MATCH message, making this side the caller. The data channel is created before the
     * offer.
     */
    private fun createOffer(match: AudioMatchData) {
        val constraints = MediaConstraints()
        // Asks to receive audio, even though the call already adds its own audio track.
        constraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
        // Creating the channel before `createOffer` puts it into the offer, so the peer gets it
        // through `onDataChannel`.
        dataChannel = peerConnection?.createDataChannel("I_am_connected", DataChannel.Init())
        dataChannel?.registerObserver(dataChannelObserver)
        // On success, the offer is set locally and sent, with `isOffer` true.
        peerConnection?.createOffer(object : SdpObserverAdapter("localCreateOffer") {
            override fun onCreateSuccess(sessionDescription: SessionDescription) {
                super.onCreateSuccess(sessionDescription)
                peerConnection?.setLocalDescription(
                    SdpObserverAdapter("rht_localSetLocalDesc"),
                    sessionDescription
                )
                sendSessionDescription(sessionDescription, true)
            }
        }, constraints)
    }

    /**
     * Wraps an SDP as a "SessionDescription" model and encodes it like a candidate, as JSON then
     * Base64 without line breaks. It does nothing without a match id.
     */
    private fun sendSessionDescription(sessionDescription: SessionDescription, isOffer: Boolean = false) {
        val matchId = ServiceLocator.sessionComponent.audioMatchData?.audio_match_id ?: return
        val json = Gson().toJson(
            MySDPModel(
                Payload(sessionDescription.description, sessionDescription.type.canonicalForm()),
                "SessionDescription"
            )
        )
        val encoded =
            Base64.encodeToString(json.toByteArray(Charsets.UTF_8), Base64.NO_WRAP) ?: return
        // Offers are sent twice: once through `sendSelfDetails` and once as a normal room message.
        if (isOffer) {
            signalingClient?.sendSelfDetails(matchId, mapOf("type" to 1, "data" to encoded))
        }
        // Message type 1 marks a session description.
        signalingClient?.sendMessage(matchId, mapOf("type" to 1, "data" to encoded))
    }

    /**
     * Starts the `CallSignalingManager` listeners, runs the coin check that starts the call, and
     * wires the signalling and match LiveData to this screen.
     */
    private fun setUpListeners() {
        CallSignalingManager.startCandidateListener()
        CallSignalingManager.startSdpListener()
        CallSignalingManager.startCallSkippingListener()
        CallSignalingManager.startDisconnectListener()
        val userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: ""
        // A missing user id is sent as "".
        CoinsRepository.fetchCoins(userId) { balance: Long ->
            // Only the first balance update decides whether the call may start
            if (isFirstVisit) {
                isFirstVisit = false
                // The call starts only if the first balance covers one minute. For example, a
                // price of 10 with a balance of 25 starts it, while a balance of 5 ends with the
                // coins-over popup.
                if (coinsPerMinute <= balance) {
                    signalingClient = SignallingSocket()
                    startRTCandTCP()
                    ServiceLocator.appComponent.logEvent("stomp_schedule_audio_searchingview", null)
                } else {
                    // Without enough coins, the user sees a toast and a popup, and the task
                    // finishes without a hang-up.
                    Toast.makeText(this, "Not Enough Coins", Toast.LENGTH_LONG).show()
                    showCoinsOverPopup(coinsPerMinute)
                    finishAndRemoveTask()
                }
            }
        }
        // A skip counts only when `skippedby` is the matched user. The match data is cleared
        // first, then the call ends as SKIPPED, which sends no end record.
        CallSignalingManager.callSkippingLiveData.observe(this, Observer<CallSkipping?> { skipping ->
            val matchUserId = ServiceLocator.sessionComponent.audioMatchData?.match_userid
            // A null `matchUserId` never matches, so skips before a match are ignored.
            if (matchUserId != null && skipping?.skippedby == matchUserId) {
                ServiceLocator.sessionComponent.audioMatchData = null
                hangUp()
            }
        })
        // Only the "skipped" disconnect value ends the call. Other values are ignored.
        CallSignalingManager.disconnectLiveData.observe(this, Observer<String> {
            if (it == "skipped") {
                hangUp()
            }
        })
        // Every remote candidate is applied as it arrives, with no dedup.
        CallSignalingManager.candidateLiveData.observe(this, Observer<String> {
            handleRemoteCandidate(it)
        })
        // Only the first answer is used. `isActive` flips before the flush, so new candidates go
        // straight out from then on.
        CallSignalingManager.answerLiveData.observe(this, Observer<String> {
            if (!isActive) {
                isActive = true
                handleRemoteAnswer(it)
            }
        })
        // Only the first offer is applied and answered.
        CallSignalingManager.offerLiveData.observe(this, Observer<String> {
            if (!offerReceived) {
                offerReceived = true
                handleRemoteOffer(it)
            }
        })
        // Kept in a field that the speaker controls check.
        BluetoothConnectionReceiver.scoConnected.observe(this, Observer<Boolean> {
            isBluetoothConnected = it
        })
        // A skip signal before connection ends the call without an end record.
        viewModel.callSkipped.observe(this, Observer<Boolean> {
            if (it) {
                finishCall()
            }
        })
        // Runs for each published match: stores it for signalling and reporting, then starts the
        // connection timeout.
        viewModel.matchData.observe(this, Observer<AudioMatchData> { matchData ->
            runOnUiThread {
                dismissDialog()
                ServiceLocator.sessionComponent.audioMatchData = matchData
                ServiceLocator.appComponent.logEvent("stomp_schedule_audio_match_found", null)
                // If ICE has not connected within 10 seconds, the call ends as NOT_CONNECTED. The
                // CONNECTED and FAILED handlers remove this callback.
                handler.postDelayed({
                    hangUp(HangUpReason.NOT_CONNECTED)
                }, 10000L)
                // The `SocketClient` connection is closed once a match exists. Signalling
                // continues through `SignallingSocket`.
                connectOrDisconnect()
            }
        })
    }

    /**
     * Only muting is logged. Unmuting just clears the flag.
     */
    private fun setMicrophoneMute(muted: Boolean) {
        if (muted) {
            ServiceLocator.appComponent.logEvent("stomp_schedule_audio_mphone_mute", null)
        }
        audioManager?.isMicrophoneMute = muted
    }

    /**
     * While Bluetooth is connected, only a toast is shown. Otherwise the speaker is switched and
     * the mode set to in-communication.
     */
    private fun setSpeakerphone(on: Boolean) {
        if (!isBluetoothConnected) {
            if (!on) {
                ServiceLocator.appComponent.logEvent("stomp_schedule_audio_speaker_mute", null)
            }
            audioManager?.isSpeakerphoneOn = on
            // Set on every toggle, while `setUpRtcConnection` and teardown set MODE_NORMAL.
            audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
        } else {
            runOnUiThread {
                Toast.makeText(this, "Connected with Bluetooth", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The mute icon is selected while muted.
     */
    private fun setMuted(muted: Boolean) {
        findViewById<AppCompatImageView>(R.id.imageView_audioCallFrag_mute).isSelected = muted
        setMicrophoneMute(muted)
    }

    /**
     * The speaker icon shows as selected when the speaker is off. With Bluetooth connected, the
     * icon keeps its old state.
     */
    private fun setSpeaker(on: Boolean) {
        if (!isBluetoothConnected) {
            // The icon is inverted relative to the speaker state.
            findViewById<AppCompatImageView>(R.id.imageView_audioCallFrag_speaker).isSelected = !on
            setSpeakerphone(on)
        } else {
            runOnUiThread {
                Toast.makeText(this, "Connected with Bluetooth", Toast.LENGTH_LONG).show()
            }
        }
    }

    /** Deducts the per-minute coins for the given call minute, ending the call when coins run out. */
    fun setCoinsPerMinute(minute: Int) {
        // Skips when the price is 0. Missing coin or match data also skips the charge without
        // ending the call.
        if (coinsPerMinute != 0) {
            val coinsData = ServiceLocator.sessionComponent.userCoinsData ?: return
            // A local balance check runs first. With a price of 10, a balance of 25 sends the
            // request, while a balance of 5 ends the call at once.
            if (coinsData.coins_balance >= coinsPerMinute) {
                val matchData = ServiceLocator.sessionComponent.audioMatchData ?: return
                // The server deduction uses the match id, the amount, an action name and the
                // minute number. Every call adds a new observer for its own response.
                viewModel.sendCallMapRequest(
                    mapOf(
                        "match_id" to (matchData.audio_match_id ?: ""),
                        "amount" to coinsPerMinute,
                        "action" to "schedule_audio_chat_per_min",
                        "duration" to minute
                    )
                ).observe(this, Observer<ApiResponse> { response ->
                    val data = response.response
                    if (data != null) {
                        // A failed deduction or a network error both end the call as COINS_OVER,
                        // which sends no end record.
                        if ((data as CommonResponse).isSuccess) {
                            ServiceLocator.appComponent.logEvent("success_coin_deduct_per_min", null)
                        } else {
                            ServiceLocator.appComponent.logEvent("out_of_coins_at_call", null)
                            showToast(getString(R.string.oops_you_re_out_of_coins), Toast.LENGTH_SHORT, Gravity.CENTER)
                            hangUp(HangUpReason.COINS_OVER)
                        }
                    }
                    // Checked separately, so a response carrying both data and an error can
                    // trigger two hang-ups. The second one skips its final steps because the
                    // activity is already finishing.
                    if (response.error != null) {
                        ServiceLocator.appComponent.logEvent("connectivity_error", null)
                        showToast(getString(R.string.poor_internet_connectivity), Toast.LENGTH_SHORT, Gravity.CENTER)
                        hangUp(HangUpReason.COINS_OVER)
                    }
                })
            } else {
                showToast(getString(R.string.oops_you_re_out_of_coins), Toast.LENGTH_SHORT, Gravity.CENTER)
                ServiceLocator.appComponent.logEvent("out_of_coins_at_call", null)
                hangUp(HangUpReason.COINS_OVER)
            }
        }
    }

    /**
     * Back never closes the screen directly. The ongoing flag is cleared and the audio mode reset
     * before one of three paths runs.
     */
    override fun onBackPressed() {
        dismissDialog()
        // Cleared before the user confirms, so a dismissed dialog still leaves this flag false.
        ServiceLocator.sessionComponent.onGoingCall = (false)
        audioManager?.mode = AudioManager.MODE_NORMAL
        // A connected call asks before ending as the user. While ringing, back declines at once.
        // While connecting, it asks before interrupting.
        if (isCallConnected) {
            showEndDialog(
                getString(R.string.do_you_really_want_to_end_the_call),
                getString(R.string.end),
                getString(R.string.no)
            ) {
                hangUp(HangUpReason.HANG_UP_BY_USER)
            }
        } else if (isSearching) {
            // Back on the incoming screen declines without sending an end record.
            endCallWithMessage(getString(R.string.call_disconnected))
        } else {
            showEndDialog(
                getString(R.string.are_you_sure_to_stop_connecting),
                getString(R.string.stop),
                getString(R.string.no)
            ) {
                hangUp(HangUpReason.INTERRUPT_BY_USER)
            }
        }
    }

    /**
     * Prepares the call screen, ends a call that is stale or already disconnected, and otherwise
     * starts the state-driven screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The locale is applied before `setContentView`, so the layout's strings follow it.
        LocaleWrapper().wrapWithLocale(this, ServiceLocator.sessionComponent.language)
        CallAudioController.startRingtone()
        setContentView(R.layout.activity_schedule_audio_call)
        // `callTime` is compared in milliseconds with `System.currentTimeMillis()`. More than
        // 45000 ms since then means the call ends as missed.
        ServiceLocator.sessionComponent.acceptRequest?.callTime?.let {
            // Calls older than 45 seconds are treated as missed
            if (System.currentTimeMillis() - it.toLong() > 45000) {
                endCallWithMessage(getString(R.string.call_missed), true)
            }
        }
        // Keeps the screen on for the whole call.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        cancelIncomingCallNotification()
        // Above API 26, the activity methods turn the screen on, show the call over the lock
        // screen and ask to dismiss the keyguard. Older versions use window flags instead.
        if (Build.VERSION.SDK_INT > 26) {
            setTurnScreenOn(true)
            setShowWhenLocked(true)
            (getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager)
                .requestDismissKeyguard(this, null)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // Listens for a skip of this match id. `initCallScreen` and `setUpListeners` observe the
        // result.
        ServiceLocator.sessionComponent.acceptRequest?.let {
            viewModel.listenForCallSkipped(it.matchId)
        }
        // A missing extra opens the incoming screen (state 0). -1 means the call was already
        // disconnected.
        val callStatus = intent.getIntExtra("call_status", 0)
        // -1 shows "disconnected" and tears down without setting up the screen.
        if (callStatus == -1) {
            endCallWithMessage(getString(R.string.call_disconnected))
        } else {
            initCallScreen(callStatus)
        }
    }

    /**
     * The teardown steps share one try, so the first one that throws skips the rest. The WebRTC
     * factory, audio source and EGL context are released after it.
     */
    override fun onDestroy() {
        // `super.onDestroy()` runs first. After it, the user state is reset with the view model's
        // default argument and the match is cleared.
        super.onDestroy()
        // The default argument replaces the "Engaged" state set in `startRTCandTCP`.
        viewModel.setAudioCallUserState()
        viewModel.clearMatch()
        try {
            dismissDialog()
            endCountDown?.cancel()
            handler.removeCallbacksAndMessages(null)
            missedCallHandler.removeCallbacksAndMessages(null)
            connectOrDisconnect()
            unregisterReceiver(incomingCallReceiver)
            unregisterReceiver(bluetoothReceiver)
            stopBackgroundService()
            peerConnection?.close()
        } catch (e: Exception) {
        }
        // Released outside the try, so WebRTC resources are freed even when a teardown step
        // throws.
        rtcAudioSource?.dispose()
        rtcAudioSource = null
        // The EGL context is released only together with a created factory, so a never-started
        // call does not create one just to release it.
        rtcFactory?.let {
            it.dispose()
            eglBase.release()
        }
        rtcFactory = null
    }

    /**
     * Continues the call only if both permissions from `startCallFlow` were granted. Otherwise it
     * explains why and finishes.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Index 0 is RECORD_AUDIO and index 1 is READ_PHONE_STATE, matching the order of the
        // request.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED
            && grantResults[1] == PackageManager.PERMISSION_GRANTED
        ) {
            setUpRtcFrom()
        } else {
            // Any denial, or a result for another request code, ends the screen with an
            // explanation.
            Toast.makeText(
                baseContext,
                getString(R.string.audio_permission_explanation),
                Toast.LENGTH_LONG
            ).show()
            finishAndRemoveTask()
        }
    }

    /**
     * Written on each tick and when the call is answered. `reportCallEnd` reads it.
     */
    fun setElapsed(seconds: Int) {
        elapsedSeconds = seconds
    }

    private fun onCallCreated() {}

    /**
     * Reasons passed to `hangUp`. Only REPORT, HANG_UP_BY_USER and RINGING send "hangup" to the
     * peer. RINGING, COINS_OVER and SKIPPED send no end record. Only HANG_UP_BY_OTHER_USER,
     * HANG_UP_BY_USER and TIMEOUT continue into `AudioCallActivity`.
     */
    enum class HangUpReason {
        REPORT, HANG_UP_BY_USER, HANG_UP_BY_OTHER_USER, TIMEOUT, INTERRUPT_BY_USER, INTERRUPT_BY_WEB_RTC, NOT_CONNECTED, RINGING, COINS_OVER, SKIPPED
    }

    private companion object {
        /**
         * Tags the permission request from `startCallFlow`, so that `onRequestPermissionsResult`
         * can recognise its result.
         */
        const val PERMISSION_REQUEST_CODE = 420
    }
}
