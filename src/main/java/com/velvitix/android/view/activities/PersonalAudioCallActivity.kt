/*
 * Runs a one-to-one WebRTC audio call screen for both the calling and the called user, chosen by
 * the "is_offering" intent extra. Once permissions are granted, the caller checks whether the
 * other user is available, sends a calling notification and waits. The called user presses answer,
 * which creates the data channel and an SDP offer, and the caller replies with an answer. SDP and
 * ICE candidates travel through the view model as Base64-encoded JSON and are decoded here with
 * Gson before being applied to the single PeerConnection. Three Handlers drive the timeouts,
 * callState decides how ending or going back behaves, and native WebRTC objects are disposed in
 * onDestroy.
 */
package com.velvitix.android.view.activities

import android.Manifest
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.velvitix.android.dataModels.audio_call.AudioCallData
import com.velvitix.android.dataModels.audio_call.MyCandidateModel
import com.velvitix.android.dataModels.audio_call.MySDPModel
import com.velvitix.android.dataModels.audio_call.PayloadCandidate
import notification.request.SendCallingNotification
import notification.response.SendTypeNotificationResponse
import com.velvitix.android.notification.AudioBackgroundService
import com.velvitix.android.notification.AudioCallService
import com.velvitix.android.notification.BluetoothConnectionReceiver
import com.velvitix.android.utils_new.CallAudioController
import com.velvitix.android.utils_new.CallSignalingManager
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.MessageType
import com.velvitix.android.utils_new.SdpObserverAdapter
import com.velvitix.android.utils_new.vibrateDevice
import com.velvitix.android.utils_new.showEndChatDialog
import com.velvitix.android.utils_new.loadUserImageWithContext
import com.velvitix.android.utils_new.resetPlaybackSessions
import app.audio.signalling.PeerConnectionObserver
import app.viewmodel.PersonalCallSignalingViewModel
import kotlinx.android.synthetic.main.activity_personal_audio_call.*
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
import com.velvitix.android.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PersonalAudioCallActivity : AppCompatActivity() {
    private val eglBase: EglBase by lazy { EglBase.create() }
    private var peerConnection: PeerConnection? = null
    private var peerConnectionFactory: PeerConnectionFactory? = null
    private var localAudioSource: AudioSource? = null
    /**
     * Read from the intent in permissionGranted, so it stays false until permissions are granted.
     * When true, this side receives the SDP offer through offerData and answers it; the false side
     * creates the offer in createAndSendOffer.
     */
    private var isOffering: Boolean = false
    private var muted: Boolean = false
    private var loudspeakerOn: Boolean = false
    private var bluetoothConnected: Boolean = false
    /**
     * The caller moves from CALLING to USER_CHECKED_BUSY or USER_SENDING_DATA, then to
     * USER_DATA_SENT once the notification succeeds. The called side starts at USER_RECEIVER. Both
     * reach USER_CALL_CONNECTED when ICE connects, and endCall and onBackPressed branch on this
     * value.
     */
    private var callState: CallState = CallState.CALLING
    private var iceServers: ArrayList<PeerConnection.IceServer> = ArrayList()
    /**
     * timeoutHandler holds the 60 s failed-to-connect task, autoHangupHandler the 30 s
     * unanswered-incoming hang-up, and connectTimeoutHandler the 10 s connecting hang-up. Each is
     * cleared with removeCallbacksAndMessages(null) where its wait ends. Handler() binds to the
     * looper of the thread that creates the activity, which is the main thread.
     */
    private var timeoutHandler: Handler = Handler()
    private var autoHangupHandler: Handler = Handler()
    private var connectTimeoutHandler: Handler = Handler()
    /**
     * Millisecond timestamp string of the outgoing call. It is set in sendCallNotification and
     * reused as the call id for the skip listener.
     */
    private var callTime = "0L"


    //ViewModel
    private val viewModel: PersonalCallSignalingViewModel by lazy {
        ViewModelProvider(this).get(PersonalCallSignalingViewModel::class.java)
    }

    /**
     * Shared by both sides. It is registered on the channel this side creates in
     * createAndSendOffer, or on the one received through onDataChannel.
     */
    private val dataChannelObserver: DataChannel.Observer = object : DataChannel.Observer {
        override fun onBufferedAmountChange(previousAmount: Long) {}

        override fun onStateChange() {}

        // A binary message from the other side means it hung up
        override fun onMessage(buffer: DataChannel.Buffer) {
            runOnUiThread {
                // Only binary buffers count; text messages are ignored. hangUp sends its "hangup"
                // bytes with the binary flag set to true, so the peer hanging up lands here and
                // ends this side too.
                if (buffer.binary) {
                    vibrateDevice()
                    hangUp()
                }
            }
        }
    }

    private var dataChannel: DataChannel? = null

    enum class CallState {
        CALLING, USER_CHECKED_BUSY,
        USER_SENDING_DATA, USER_RECEIVER, USER_DATA_SENT, USER_CALL_CONNECTED
    }

    /**
     * WebRTC delivers these callbacks off the main thread, so every view change below is posted
     * with runOnUiThread.
     */
    private val peerConnectionObserver: PeerConnectionObserver =
        object : PeerConnectionObserver("localPeerCreation") {
            override fun onIceCandidate(candidate: IceCandidate?) {
                super.onIceCandidate(candidate)
                // Each locally gathered candidate is wrapped in a model tagged "IceCandidate" and
                // sent at once, and a null candidate is skipped. Because gathering is continual,
                // candidates can keep arriving after the call connects.
                candidate?.let {
                    viewModel.sendCandidate(
                        MyCandidateModel(
                            PayloadCandidate(
                                it.sdp,
                                it.sdpMLineIndex,
                                it.sdpMid
                            ), "IceCandidate"
                        )
                    )
                }
            }

            // Fires on the side that did not create the channel. That is the isOffering side here,
            // because only createAndSendOffer creates one.
            override fun onDataChannel(channel: DataChannel?) {
                super.onDataChannel(channel)
                dataChannel = channel
                dataChannel?.registerObserver(dataChannelObserver)
            }

            override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
                super.onIceConnectionChange(state)
                runOnUiThread {
                    // A null state leaves the block without doing anything.
                    when (state ?: return@runOnUiThread) {
                        PeerConnection.IceConnectionState.CONNECTED -> {
                            ServiceLocator.appComponent.logEvent("personal_audio_call_connected", null)
                            // Cancels the 10 s hang-up armed by showConnecting. The background
                            // service is then restarted with is_calling set to true.
                            connectTimeoutHandler.removeCallbacksAndMessages(null)
                            startBackgroundService(true)
                            callState = CallState.USER_CALL_CONNECTED
                            tv_call_status.text = ""
                            ch_timer.visibility = View.VISIBLE
                            // Resetting base to elapsedRealtime makes the chronometer count the
                            // call duration from zero.
                            ch_timer.base = SystemClock.elapsedRealtime()
                            ch_timer.start()
                        }

                        // Stops AudioCallService, which is a different service from the
                        // AudioBackgroundService that the teardown stops. It then hangs up, which
                        // also tries to send the hangup message over the data channel.
                        PeerConnection.IceConnectionState.CLOSED,
                        PeerConnection.IceConnectionState.FAILED -> {
                            try {
                                stopService(
                                    Intent(
                                        this@PersonalAudioCallActivity,
                                        AudioCallService::class.java
                                    )
                                )
                            } catch (e: Exception) {
                            }
                            ch_timer.visibility = View.GONE
                            tv_call_status.text = getString(R.string.call_disconnected)
                            hangUp()
                        }

                        // CHECKING means ICE is testing candidate pairs. showConnecting arms the
                        // 10 s hang-up, which is cancelled only if CONNECTED follows. The player
                        // is stopped and the ringtone is started.
                        PeerConnection.IceConnectionState.CHECKING -> {
                            showConnecting()
                            CallAudioController.stopPlayer()
                            CallAudioController.startRingtone()
                        }

                        else -> {

                        }
                    }
                }
            }
        }


    // Shows the failed-to-connect screen when no answer arrives within a minute
    private fun startConnectTimeout() {
        // Armed only after the calling notification succeeds; applyRemoteSdpAndAnswer and
        // showConnecting cancel it. The screen stays open and offers cancel and try-again buttons.
        timeoutHandler.postDelayed({
            include_failed_to_connect.visibility = View.VISIBLE
            CallAudioController.stopPlayer()
            CallAudioController.setNormalMode()
            viewModel.clearSignalingData()
        }, 60000L)
    }

    /**
     * Registered in onResume for phone state changes. A phone call ringing or going off-hook ends
     * this call through endCall, and other states such as IDLE are ignored.
     */
    private val incomingCallReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            runOnUiThread {
                val stateStr = intent?.extras?.getString(TelephonyManager.EXTRA_STATE)
                if (stateStr == TelephonyManager.EXTRA_STATE_RINGING ||
                    stateStr == TelephonyManager.EXTRA_STATE_OFFHOOK
                ) {
                    endCall()
                }
            }
        }

    }

    /**
     * Uses the same branching as onBackPressed but without the confirm dialog. A caller still
     * checking or calling just closes, and a caller who has already notified the peer sends a skip
     * through sendDataAndFinish. Anything else, including a connected call or the called side,
     * goes through hangUp.
     */
    private fun endCall() {
        stopBackgroundService()
        if (isOffering && (callState == CallState.USER_CHECKED_BUSY || callState == CallState.CALLING)) {
            CallAudioController.stopPlayer()
            CallAudioController.disableBluetoothSco()
            finishAndRemoveTask()
            viewModel.clearCall()
            return
        }
        if (isOffering && (callState == CallState.USER_DATA_SENT || callState == CallState.USER_SENDING_DATA)) {
            sendDataAndFinish()
            return
        }
        hangUp()
    }

    /**
     * Full teardown: listeners are removed, the shared session call data is cleared and the
     * ongoing flag reset. The connection is closed, audio is routed back to normal and the task is
     * removed. Native objects are disposed later, in onDestroy.
     */
    private fun closeCallAndFinish() {
        viewModel.removeListeners()
        ServiceLocator.sessionComponent.audioCallData = null
        ServiceLocator.sessionComponent.onGoingCall = false
        peerConnection?.close()
        stopBackgroundService()
        CallAudioController.stopPlayer()
        CallAudioController.stopPlayerIfPlaying()
        CallAudioController.setNormalMode()
        CallAudioController.disableBluetoothSco()
        finishAndRemoveTask()
    }

    /**
     * Ends a call that never connected. The caller sees "disconnected" and its signalling data is
     * cleared, while the called side logs and shows a missed call. Reached from disconnectData and
     * from sendDataAndFinish.
     */
    private fun finishUnansweredCall() {
        CallAudioController.stopPlayerIfPlaying()
        CallAudioController.stopPlayer()
        viewModel.removeListeners()
        viewModel.clearCall()

        if (isOffering) {
            ServiceLocator.appComponent.logEvent("personal_audio_call_disconnected_before_connect", null)
            tv_call_status.text = getString(R.string.call_disconnected)
            Toast.makeText(this, getString(R.string.call_disconnected), Toast.LENGTH_LONG).show()
            CallAudioController.stopPlayer()
            viewModel.clearSignalingData()
        } else {
            ServiceLocator.appComponent.logEvent("personal_audio_call_missed", null)
            Toast.makeText(this, getString(R.string.call_missed), Toast.LENGTH_LONG).show()
        }

        stopBackgroundService()
        CallAudioController.disableBluetoothSco()
        finishAndRemoveTask()
    }

    /**
     * The answer asks to receive audio through OfferToReceiveAudio. The local description is set
     * and the SDP is sent from the same success callback, and candidate listening starts only
     * after the answer exists.
     */
    private fun createAndSendAnswer() {
        val constraints = MediaConstraints()
        constraints.mandatory.add(
            MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true")
        )
        peerConnection?.createAnswer(
            object : SdpObserverAdapter("localCreateAns") {
                override fun onCreateSuccess(sessionDescription: SessionDescription) {
                    super.onCreateSuccess(sessionDescription)
                    // setLocalDescription is asynchronous, and sendSdp runs without waiting for
                    // its result.
                    peerConnection?.setLocalDescription(
                        SdpObserverAdapter("localSetLocal"), sessionDescription
                    )
                    viewModel.sendSdp(sessionDescription)
                    viewModel.listenCandidates()
                }

            }, constraints
        )
    }


    /**
     * Takes the STUN and TURN URLs from the first two entries of the config's iceServerDetails. It
     * falls back to fixed URLs when the config or the list is null, and gives both servers the
     * same credentials. The servers are appended to iceServers, which initPeerConnection passes to
     * RTCConfiguration.
     */
    private fun buildIceServers() {
        val myStunServer = PeerConnection.IceServer.builder(
            ServiceLocator.sessionComponent.checkAppVersion?.iceServerDetails?.get(0)
                ?: "stun:203.0.113.10:3478"
        ).setUsername("<turn-username>").setPassword("<turn-password>")
            .createIceServer()


        val myTurnServer = PeerConnection.IceServer.builder(
            ServiceLocator.sessionComponent.checkAppVersion?.iceServerDetails?.get(1)
                ?: "turn:203.0.113.10:3478"
        )
            .setUsername("<turn-username>")
            .setPassword("<turn-password>").createIceServer()
        iceServers.add(myStunServer)
        iceServers.add(myTurnServer)
    }


    private val bluetoothReceiver = BluetoothConnectionReceiver()

    /**
     * Order matters: the binary "hangup" buffer goes out before closeCallAndFinish closes the peer
     * connection, because a closed channel cannot send. With no channel yet, only the local side
     * ends. Removing the 30 s task keeps it from calling hangUp again later.
     */
    private fun hangUp() {
        ServiceLocator.appComponent.logEvent("personal_audio_call_disconnected", null)
        autoHangupHandler.removeCallbacksAndMessages(null)
        viewModel.clearCall()
        dataChannel?.send(
            DataChannel.Buffer(
                ByteBuffer.wrap("hangup".toByteArray()),
                true
            )
        )
        closeCallAndFinish()
    }

    /**
     * The screen-on and lock-screen flags let an incoming call show over the keyguard. WebRTC
     * setup waits for RECORD_AUDIO and READ_PHONE_STATE, which are requested with code 420 if
     * missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_audio_call)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        CallAudioController.enableBluetoothSco()

        resetPlaybackSessions()
        // Strictly greater than O means API 27 and up use the Activity methods, while API 26 and
        // below use the window flags.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            setTurnScreenOn(true)
            setShowWhenLocked(true)
            (getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).requestDismissKeyguard(
                this,
                null
            )
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )
        }

        // Both permissions must be granted. READ_PHONE_STATE is needed for the phone-state extra
        // that incomingCallReceiver reads.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            permissionGranted()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE
                ), 420
            )
        }

    }

    /**
     * Caller side only, and it returns quietly when there is no call data or user id. An available
     * result moves callState to USER_SENDING_DATA and sends the notification; otherwise callState
     * becomes USER_CHECKED_BUSY and "busy" is shown. The isFinishing guard keeps a late result
     * from sending a notification after the screen closes.
     */
    private fun startCallFlow() {
        ServiceLocator.sessionComponent.audioCallData?.let {
            val userId = it.user_id ?: return
            runOnUiThread {
                viewModel.checkUserAvailable(userId).observe(this) { available ->
                    if (available) {
                        if (!isFinishing) {
                            callState = CallState.USER_SENDING_DATA
                            sendCallNotification()
                        }
                    } else {
                        callState = CallState.USER_CHECKED_BUSY
                        viewModel.clearCall()
                        tv_call_status.text = getString(R.string.user_busy)
                    }
                }
            }
        }
    }

    /**
     * Runs once permissions are granted, from onCreate or from onRequestPermissionsResult.
     * isOffering must be read before initViews and setupObservers, which branch on it.
     * initPeerConnection is dispatched on Main, so it runs after the current main-thread work and
     * finds the views already set up.
     */
    private fun permissionGranted() {
        CallAudioController.cancelCallNotification()
        include_failed_to_connect.visibility = View.GONE
        ServiceLocator.sessionComponent.setAudioCallActivity(true)
        isOffering = intent.getBooleanExtra("is_offering", false)
        initViews()
        setupObservers()
        CoroutineScope(Dispatchers.Main).launch {
            initPeerConnection()
        }
    }

    /**
     * The caller reports itself engaged. The called side starts a skip listener on the caller's
     * call_time and starts the background service without the connected flag. All signalling
     * LiveData is then observed with this activity as lifecycle owner.
     */
    private fun setupObservers() {
        if (isOffering) {
            viewModel.sendCallingNotificationEngaged("Engaged")
        } else {
            ServiceLocator.sessionComponent.audioCallData?.let {
                viewModel.startCallSkippingListener(it.call_time!!)
                startBackgroundService(false)
            }
        }
        viewModel.startCallListeners()
        // answerData reaches the side that created the offer, and offerData reaches the isOffering
        // side.
        viewModel.answerData.observe(this) {
            applyRemoteSdp(it)
        }
        viewModel.offerData.observe(this) {
            // A remote offer goes through the SDP path and triggers an answer. Each payload is
            // decoded by the method it is routed to.
            applyRemoteSdpAndAnswer(it)
        }
        viewModel.candidateData.observe(this) {
            addRemoteIceCandidate(it)
        }
        // Tracks the SCO connection so setLoudspeaker can refuse to switch while audio goes over
        // Bluetooth.
        BluetoothConnectionReceiver.scoConnected.observe(this) {
            bluetoothConnected = it
        }
        // Only a true value ends the call; false is ignored.
        viewModel.disconnectData.observe(this) {
            if (it) {
                finishUnansweredCall()
            }
        }
    }

    /**
     * Both call layouts are filled from the shared session call data. The avatar URL is the
     * config's avatarImage50 prefix plus the URL-encoded user id. It is passed together with
     * glideSignature, or with "c_t" when glideSignature is null.
     */
    private fun initViews() {
        bt_mute.setOnClickListener {
            setMuted(!muted)
        }
        bt_loudspeaker.setOnClickListener {
            setLoudspeaker(!loudspeakerOn)
        }
        bt_end.setOnClickListener {
            endCall()
        }

        // Cancel reuses onBackPressed, so callState decides how the failed screen ends.
        btn_cancel.setOnClickListener {
            onBackPressed()
        }
        // Try again reruns the availability check and the notification on the existing peer
        // connection.
        btn_try_again.setOnClickListener {
            showCallingState()
        }
        ServiceLocator.sessionComponent.audioCallData?.let {
            tv_user_name.text = it.name
            tv_user_offline.text = getString(R.string.might_be_offline, it.name)
            Glide.with(this)
                .loadUserImageWithContext(
                    image_audio_call_user,
                    ServiceLocator.sessionComponent.checkAppVersion?.avatarImage50 + URLEncoder.encode(
                        it.user_id,
                        "UTF-8"
                    ),
                    R.drawable.ic_placeholder_profile,
                    ServiceLocator.sessionComponent.glideSignature ?: "c_t",
                    this
                )

            incoming_tv_user_name.text = it.name
            Glide.with(this)
                .loadUserImageWithContext(
                    incoming_image_audio_call_user,
                    ServiceLocator.sessionComponent.checkAppVersion?.avatarImage50 +
                            URLEncoder.encode(
                                it.user_id,
                                "UTF-8"
                            ),
                    R.drawable.ic_placeholder_profile,
                    ServiceLocator.sessionComponent.glideSignature ?: "c_t",
                    this
                )

            Glide.with(this)
                .loadUserImageWithContext(
                    iv_background,
                    ServiceLocator.sessionComponent.checkAppVersion?.avatarImage50 +
                            URLEncoder.encode(
                                it.user_id,
                                "UTF-8"
                            ),
                    R.drawable.ic_placeholder_profile,
                    ServiceLocator.sessionComponent.glideSignature ?: "c_t",
                    this
                )

            // The caller sees the connected layout at once. The called side sees the incoming
            // layout, and the answer and decline handlers both clear the 30 s task.
            if (isOffering) {
                callState = CallState.CALLING
                setCallViewVisibility()
            } else {
                callState = CallState.USER_RECEIVER
                // An unanswered incoming call ends itself after 30 seconds
                autoHangupHandler.postDelayed({
                    hangUp()
                }, 30000L)
                setCallViewVisibility(View.GONE, View.VISIBLE)
            }
        }
    }

    /**
     * Both receivers are registered on every resume and unregistered only in onDestroy.
     */
    override fun onResume() {
        super.onResume()
        val intentFilter = IntentFilter()
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        registerReceiver(incomingCallReceiver, intentFilter)
        registerReceiver(
            bluetoothReceiver,
            IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
        )
    }

    /**
     * The payload is Base64 without line wraps holding JSON for MySDPModel. The type string goes
     * through fromCanonicalForm, so "answer" maps to Type.ANSWER. This path handles replies to
     * this side's offer, so no answer is created. Malformed input throws from decode or from Gson.
     */
    private fun applyRemoteSdp(sdpPayloadBase64: String) {
        val decodedData = String(Base64.decode(sdpPayloadBase64, Base64.NO_WRAP))
        val myData = Gson().fromJson(decodedData, MySDPModel::class.java)
        peerConnection?.setRemoteDescription(
            SdpObserverAdapter("localSetRemote"),
            SessionDescription(
                SessionDescription.Type.fromCanonicalForm(myData.payload.type),
                myData.payload.sdp
            )
        )
    }

    /**
     * The IceCandidate constructor takes sdpMid, index and then sdp, which is the reverse of
     * PayloadCandidate's order of sdp, index, mid.
     */
    private fun addRemoteIceCandidate(candidatePayloadBase64: String) {
        val decodedData = String(Base64.decode(candidatePayloadBase64, Base64.NO_WRAP))
        val myData = Gson().fromJson(decodedData, MyCandidateModel::class.java)
        peerConnection?.addIceCandidate(
            IceCandidate(
                myData.payload.sdpMid, myData.payload.sdpMLineIndex, myData.payload.sdp
            )
        )
    }

    /**
     * Cancels the 60 s failed-to-connect wait and the dialing tone, because the peer has answered.
     * createAndSendAnswer is called right after setting the remote offer, without waiting for that
     * result.
     */
    private fun applyRemoteSdpAndAnswer(sdpPayloadBase64: String) {

        timeoutHandler.removeCallbacksAndMessages(null)
        CallAudioController.stopPlayer()
        val decodedData = String(Base64.decode(sdpPayloadBase64, Base64.NO_WRAP))
        val myData = Gson().fromJson(decodedData, MySDPModel::class.java)
        peerConnection?.setRemoteDescription(
            SdpObserverAdapter("localSetRemote"),
            SessionDescription(
                SessionDescription.Type.fromCanonicalForm(myData.payload.type),
                myData.payload.sdp
            )
        )
        createAndSendAnswer()
    }

    /**
     * Grants are read by position, with RECORD_AUDIO first and READ_PHONE_STATE second, as
     * requested in onCreate. Any denial or any other code shows an explanation and finishes.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 420 &&
            grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED &&
            grantResults[1] == PackageManager.PERMISSION_GRANTED
        ) {
            permissionGranted()
        } else {
            Toast.makeText(
                baseContext,
                getString(R.string.audio_permission_explanation),
                Toast.LENGTH_LONG
            ).show()
            finish()
        }
    }

    /**
     * Retry path from the failed screen: it resets loudspeaker and mute to off, then reruns
     * startCallFlow.
     */
    private fun showCallingState() {
        CallAudioController.stopPlayer()
        CallAudioController.setNormalMode()
        include_failed_to_connect.visibility = View.GONE
        tv_call_status.text = getString(R.string.calling)
        setLoudspeaker(false)
        setMuted(false)
        startCallFlow()
    }

    /**
     * Only the called side calls this, when answering, and candidate listening starts before the
     * offer. The data channel is created before createOffer so the offer includes it, and the
     * channel later carries the hangup signal.
     */
    private fun createAndSendOffer(callData: AudioCallData) {
        viewModel.listenCandidates()
        dataChannel = peerConnection?.createDataChannel("I_am_connected", DataChannel.Init())
        dataChannel?.registerObserver(dataChannelObserver)
        val constraints = MediaConstraints()
        constraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
        peerConnection?.createOffer(
            object : SdpObserverAdapter("localCreateOffer") {
                override fun onCreateSuccess(sessionDescription: SessionDescription) {
                    super.onCreateSuccess(sessionDescription)
                    peerConnection?.setLocalDescription(
                        SdpObserverAdapter("rht_localSetLocalDesc"),
                        sessionDescription
                    )
                    viewModel.sendSdpToUser(callData, sessionDescription)
                }
            }, constraints
        )
    }


    private fun initPeerConnection() {
        buildIceServers()
        CallAudioController.setNormalMode()

        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(this).createInitializationOptions()
        )
        val options = PeerConnectionFactory.Options()
        // The video codec factories share eglBase's context. eglBase is released in onDestroy only
        // if this factory was created.
        val peerFactory = PeerConnectionFactory.builder()
            .setOptions(options)
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(eglBase.eglBaseContext))
            .setVideoEncoderFactory(
                DefaultVideoEncoderFactory(
                    eglBase.eglBaseContext,
                    false,
                    false
                )
            )
            .createPeerConnectionFactory()
        val audioSource = peerFactory.createAudioSource(MediaConstraints())
        val audioTrack = peerFactory.createAudioTrack("audio0", audioSource)
        peerConnectionFactory = peerFactory
        localAudioSource = audioSource
        // Unified Plan with continual gathering keeps new candidates flowing to onIceCandidate,
        // and DTLS-SRTP is enabled for the media.
        peerConnection = peerFactory.createPeerConnection(
            PeerConnection.RTCConfiguration(iceServers).apply {
                sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
                continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
                enableDtlsSrtp = true
            },
            peerConnectionObserver
        )
        // A null connection stops setup after a toast: no track is added, no call flow starts, and
        // the screen stays open.
        if (peerConnection == null) {
            Toast.makeText(
                this,
                getString(R.string.no_internet_found_check_your_connection_or_try_again),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        // The track is added before any offer or answer is created, so the SDP includes audio.
        // setMuted(false) syncs the microphone and the button.
        peerConnection?.addTrack(audioTrack)
        setMuted(false)
        // The caller turns the loudspeaker on and starts the availability check right away. The
        // called side only wires the answer and decline buttons.
        if (isOffering) {
            setLoudspeaker(true)
            startCallFlow()
        } else {
            ServiceLocator.sessionComponent.audioCallData?.let { callData ->
                btn_answer.setOnClickListener {
                    ServiceLocator.appComponent.logEvent("personal_audio_call_answer", null)
                    autoHangupHandler.removeCallbacksAndMessages(null)
                    vibrateDevice()
                    setLoudspeaker(true)
                    CallAudioController.stopPlayerIfPlaying()
                    showConnecting()
                    createAndSendOffer(callData)
                    setCallViewVisibility()
                }
                // Declining sends a skip for the caller's call_time before hanging up.
                btn_end_incoming.setOnClickListener {
                    ServiceLocator.appComponent.logEvent("personal_audio_call_decline", null)
                    viewModel.skipCall(
                        toUserId = callData.user_id!!,
                        callTime = callData.call_time!!
                    )
                    hangUp()
                }
            }
        }
    }

    /**
     * Replaces the 60 s failed-to-connect wait with a 10 s hang-up, which ICE CONNECTED cancels.
     * It is called from both the answer button and the CHECKING state, and each call posts its own
     * task onto connectTimeoutHandler.
     */
    private fun showConnecting() {
        timeoutHandler.removeCallbacksAndMessages(null)
        connectTimeoutHandler.postDelayed({ hangUp() }, 10000L)
        tv_call_status.text = getString(R.string.connecting)
    }

    /**
     * Button selection mirrors the state, and only muting is logged.
     */
    private fun setMuted(mute: Boolean) {
        if (mute) {
            ServiceLocator.appComponent.logEvent("personal_audio_call_mphone_mute", null)
        }
        muted = mute
        bt_mute.isSelected = mute
        CallAudioController.muteMicrophone(mute)
    }

    /**
     * While Bluetooth SCO is connected, a toast is shown and neither loudspeakerOn, the button nor
     * the audio route changes. View changes are wrapped in runOnUiThread.
     */
    private fun setLoudspeaker(enable: Boolean) {
        if (bluetoothConnected) {
            runOnUiThread {
                Toast.makeText(
                    this,
                    "Connected with Bluetooth",
                    Toast.LENGTH_LONG
                ).show()
            }
            return
        }
        if (enable) {
            ServiceLocator.appComponent.logEvent("personal_audio_call_speaker_on", null)
        }
        loudspeakerOn = enable
        runOnUiThread {
            bt_loudspeaker.isSelected = enable
        }
        CallAudioController.setSpeakerphone(enable)
    }

    /**
     * Tells the peer the call was skipped, using the call time sent in the notification, then ends
     * the call as unanswered. Nothing happens when the session call data is null.
     */
    private fun sendDataAndFinish() {
        ServiceLocator.sessionComponent.audioCallData?.let {
            CallSignalingManager.sendCallSkipped(
                it.user_id!!,
                it.call_time!!
            )
            finishUnansweredCall()
        }

    }

    /**
     * A caller still checking or calling closes straight away, and a caller who has notified the
     * peer sends a skip. A connected call asks for confirmation before hanging up, and any other
     * state hangs up at once. The background service is stopped first in every branch.
     */
    override fun onBackPressed() {
        stopBackgroundService()
        when {
            isOffering && (callState == CallState.USER_CHECKED_BUSY || callState == CallState.CALLING) -> {
                CallAudioController.stopPlayer()
                viewModel.clearCall()
                CallAudioController.disableBluetoothSco()
                finishAndRemoveTask()
            }
            isOffering && (callState == CallState.USER_DATA_SENT || callState == CallState.USER_SENDING_DATA) -> {
                sendDataAndFinish()
            }
            callState == CallState.USER_CALL_CONNECTED -> {
                showEndChatDialog(
                    getString(R.string.do_you_really_want_to_end_the_call),
                    getString(R.string.end),
                    getString(R.string.no)
                ) {
                    hangUp()
                }
            }
            else -> hangUp()
        }
    }


    /**
     * is_calling tells the service whether the call is connected, and exceptions from starting it
     * are ignored.
     */
    private fun startBackgroundService(callConnected: Boolean) {
        try {
            val serviceIntent = Intent(this, AudioBackgroundService::class.java)
            serviceIntent.putExtra("is_calling", callConnected)
            startService(serviceIntent)
        } catch (e: Exception) {
        }
    }

    private fun stopBackgroundService() {
        try {
            val serviceIntent = Intent(this, AudioBackgroundService::class.java)
            stopService(serviceIntent)
        } catch (e: Exception) {
        }
    }

    /**
     * One timestamp becomes both the call_time in session data and the notification's msgTime, so
     * the skip listener and later skip messages share the same id. image, matchId, body and name
     * describe the current user, and userId is the user being called.
     */
    private fun sendCallNotification() {
        ServiceLocator.sessionComponent.audioCallData?.let { callData ->
            val currentTimeMillis = System.currentTimeMillis()
            callTime = currentTimeMillis.toString()
            callData.call_time = callTime
            ServiceLocator.sessionComponent.audioCallData = callData
            viewModel.sendCallingNotification(
                SendCallingNotification(
                    title = getString(R.string.incoming_audio_call),
                    image = ServiceLocator.sessionComponent.checkAppVersion?.avatarImage50 + URLEncoder.encode(
                        ServiceLocator.sessionComponent.onboardingData?.userData?.id,
                        "UTF-8"
                    ),
                    matchId = ServiceLocator.sessionComponent.onboardingData?.userData?.id
                        ?: "",
                    msgTime = currentTimeMillis,
                    msgType = MessageType.AUDIO_CALL.msgType,
                    body = ServiceLocator.sessionComponent.onboardingData?.userData?.name
                        ?: "",
                    userId = callData.user_id ?: "",
                    self_user_id = ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "",
                    name = ServiceLocator.sessionComponent.onboardingData?.userData?.name
                        ?: ""
                )
            ).observe(this) { result ->
                val response = result.response
                // Only a successful response while the screen is open starts the dialing tone, the
                // skip listener, the USER_DATA_SENT state and the 60 s timeout. A failure or an
                // error only shows "not able to connect" and leaves the screen open.
                if (response != null) {
                    if ((response as SendTypeNotificationResponse).success) {
                        if (!isFinishing) {
                            CallAudioController.startDialingTone()
                            viewModel.startCallSkippingListener(callTime)
                            callState = CallState.USER_DATA_SENT
                            viewModel.sendCallingNotificationFor(callData.user_id)
                            startConnectTimeout()
                        }
                    } else {
                        tv_call_status.text = getString(R.string.not_able_to_connect)
                    }
                }
                if (result.error != null) {
                    tv_call_status.text = getString(R.string.not_able_to_connect)
                }
            }
        }
    }

    /**
     * The defaults show the connected layout and hide the incoming one.
     */
    fun setCallViewVisibility(connectedVisibility: Int = View.VISIBLE, incomingVisibility: Int = View.GONE) {
        connected_call.visibility = connectedVisibility
        incoming_call.visibility = incomingVisibility
    }

    /**
     * Native WebRTC objects are disposed in order: connection, audio source, factory, then the EGL
     * context. Exceptions from clearing timeoutHandler or unregistering the receivers are ignored.
     */
    override fun onDestroy() {
        super.onDestroy()
        CallAudioController.setNormalMode()
        stopBackgroundService()
        connectTimeoutHandler.removeCallbacksAndMessages(null)
        peerConnection?.dispose()
        peerConnection = null
        localAudioSource?.dispose()
        localAudioSource = null
        peerConnectionFactory?.let {
            it.dispose()
            eglBase.release()
        }
        peerConnectionFactory = null
        try {
            timeoutHandler.removeCallbacksAndMessages(null)
            unregisterReceiver(incomingCallReceiver)
            unregisterReceiver(bluetoothReceiver)
        } catch (e: Exception) {
        }
    }
}
