/*
 * Runs one matchmade WebRTC audio call, from the search screen through teardown. onCreate checks
 * permissions and connectivity, then startCallFlow registers the phone-state and Bluetooth
 * receivers and observes the signalling LiveData. After a coin check and a 5 s delay,
 * setUpRtcConnection builds the peer connection on an IO thread and connects SocketClient.
 * handleSignalingMessage answers the matchmaking server, and a MATCH message makes this side the
 * offerer. Offers, answers and candidates travel Base64-encoded through SignallingSocket and the
 * view model. The flags isSearching, isConnecting, isCallConnected and matchInProgress, together
 * with the session's audioMatchData, decide how back presses, ICE state changes and hangUp behave.
 */
package com.velvitix.android.view.activities

import android.app.Dialog
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.velvitix.android.R
import com.velvitix.android.dataModels.audio_call.AudioMatchData
import com.velvitix.android.dataModels.audio_call.CallEndedRequest
import com.velvitix.android.dataModels.audio_call.CallSkipping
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
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.isSubscriptionActive
import com.velvitix.android.utils_new.loadFragment
import com.velvitix.android.utils_new.showCoinsOverPopup
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.vibrateDevice
import com.velvitix.android.utils_new.messages.MessageType
import app.audio.signalling.PeerConnectionObserver
import app.audio.signalling.SignallingSocket
import app.audio.request.AudioCallRequest
import app.audio.response.AudioCallResponse
import app.viewmodel.AudioCallViewModel
import app.viewmodel.ChatFragViewModel
import app.search.SearchState
import app.audiocall.fragment.AudioCallFragment
import app.audiocall.fragment.AudioSearchFragment
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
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
import org.webrtc.VideoEncoderFactory

class AudioCallActivity : BaseActivity() {

    /**
     * Fetched in setUpRtcConnection. Back presses and hangUp reset it to MODE_NORMAL, and hangUp
     * also turns the speaker off and unmutes the microphone.
     */
    private var audioManager: AudioManager? = null
    /**
     * Only read here, as the status of each SearchState that is posted.
     */
    private var userId: Int = 0
    /**
     * The count from the session's chatCoinsData, read once in onCreate. It is compared with the
     * fetched balance and passed to the coins-over popup.
     */
    private var coinBalance: Int = 0

    /**
     * offerReceived and answerReceived make sure only the first offer or answer delivered to this
     * instance is applied. hangUp starts a fresh instance for the next search, so they reset per
     * call.
     */
    private var offerReceived = false
    private var answerReceived = false
    /**
     * The offerer creates this channel in createOffer. The answerer receives it through
     * onDataChannel. hangUp uses it to send the hangup bytes.
     */
    private var dataChannel: DataChannel? = null

    /**
     * Set when this side gets a MATCH message from SocketClient and so creates the offer.
     * startRTCandTCP clears it. It decides whether to use sendSelfDetails or joinRoom, and whether
     * TIMEOUT, INTERRUPT_BY_WEB_RTC and NOT_CONNECTED are reported.
     */
    private var matchInProgress = false
    /**
     * Set when the balance is too low. A back press then finishes the screen at once, with no
     * confirmation dialog.
     */
    private var isSearching = false
    /**
     * Seconds since the call connected, computed only inside reportCallEnd.
     */
    private var elapsedSeconds = 0
    /**
     * Becomes true on the first ICE CONNECTED state. It decides whether a phone call, an ICE
     * failure or a back press is treated as ending a live call.
     */
    private var isCallConnected = false
    /**
     * True from the moment a match arrives until ICE reaches CONNECTED or FAILED. It chooses the
     * "stop connecting" back dialog.
     */
    private var isConnecting = false

    private var endDialog: Dialog? = null
    /**
     * Created only after the coin check passes. Until then every signalingClient?. call does
     * nothing.
     */
    private var signalingClient: SignallingSocket? = null
    /**
     * Only compared in sendIceCandidate, against the limit of 2.
     */
    private var sendAttempts = 0
    private var peerConnection: PeerConnection? = null
    /**
     * Lazy, so the EGL context is created on first use, when the codec factories are built in
     * setUpRtcConnection.
     */
    private val eglBase by lazy { EglBase.create() }
    /**
     * The factory, source and track are kept in fields only so onDestroy can dispose of them after
     * the peer connection.
     */
    private var rtcFactory: PeerConnectionFactory? = null
    private var rtcAudioSource: AudioSource? = null
    private var rtcAudioTrack: AudioTrack? = null
    /**
     * elapsedRealtime at the first ICE CONNECTED state. A value of 0 means the call never
     * connected, so reportCallEnd leaves elapsedSeconds at 0.
     */
    private var callStartMillis = 0L

    /**
     * Keeps every remote candidate string, Base64 as received. They are re-applied once a remote
     * description is set, because WebRTC rejects candidates added before that. Candidates already
     * applied are added again.
     */
    private val candidateQueue: ArrayList<String> = arrayListOf()
    /**
     * Filled with the keys matchId and matchUserId by AUDIOSCHEDULECALL messages. leaveMatchQueue
     * reads it to decide whether to tell the server the scheduled match is being skipped.
     */
    private val matchParams = mutableMapOf<String, String>()

    /**
     * Public LiveData. The search and low-balance paths post SearchState values here for other
     * code to observe.
     */
    val searchState: MutableLiveData<SearchState> = MutableLiveData()
    /**
     * true while a match is connecting or ICE is checking, and false once ICE connects.
     */
    val connectingState: MutableLiveData<Boolean> = MutableLiveData()

    private val viewModel: AudioCallViewModel by lazy {
        ViewModelProvider(this).get(AudioCallViewModel::class.java)
    }

    private val chatViewModel: ChatFragViewModel by lazy {
        ViewModelProvider(this).get(ChatFragViewModel::class.java)
    }

    /**
     * Filled by addIceServers each time setUpRtcConnection runs. It is then handed to the
     * RTCConfiguration.
     */
    private val iceServers = ArrayList<PeerConnection.IceServer>()
    /**
     * Created with the activity, so it runs on the main looper. It carries the 5 s search delay
     * and the 10 s not-connected timeout, and removeCallbacksAndMessages(null) cancels both.
     */
    private var handler: Handler = Handler()
    /**
     * Lets the coins callback in observeViewModels act only once per activity instance.
     */
    private var isActive = true

    /**
     * Installed on SocketClient by connectOrDisconnect(false). Every server message goes to
     * handleSignalingMessage.
     */
    private val signalingCallback = object : SocketClient.MessageListener {
        override fun onMessage(message: String) {
            message?.let { handleSignalingMessage(it) }
        }
    }

    /**
     * Ends the call when the phone starts ringing or goes off-hook. A connected call goes through
     * hangUp(RINGING), which finishes the task. Searching or connecting goes through finishCall.
     */
    private val incomingCallReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            runOnUiThread {
                val state = intent?.extras?.getString(TelephonyManager.EXTRA_STATE)
                if (state == TelephonyManager.EXTRA_STATE_RINGING || state == TelephonyManager.EXTRA_STATE_OFFHOOK) {
                    if (isCallConnected)
                        hangUp(HangUpReason.RINGING)
                    else
                        finishCall()
                }
            }
        }
    }

    /**
     * Only onMessage acts, treating an incoming message as the other peer hanging up.
     */
    private val dataChannelObserver = object : DataChannel.Observer {
        override fun onBufferedAmountChange(l: Long) {
        }

        override fun onStateChange() {
        }

        //recv peer disconnected
        override fun onMessage(buffer: DataChannel.Buffer) {
            // DataChannel callbacks come on a WebRTC thread. hangUp touches dialogs and the
            // activity, so it runs on the UI thread. The buffer's data is valid only during this
            // callback, so it is decoded here first.
            val receivedMessage = decodeBuffer(buffer.data)
            runOnUiThread {
                this@AudioCallActivity.apply {
                    ("message come $receivedMessage")
                    // The rule depends on the matched user's platform. For "ios", the binary
                    // message must contain "hangup". For "android", any binary message ends the
                    // call. Text messages and other platforms are ignored.
                    val matchDetails = ServiceLocator.sessionComponent.audioMatchData
                    matchDetails?.match_user_type?.let {
                        if (buffer.binary) {
                            "hangup from $it"
                            when {
                                it.equals("ios", ignoreCase = true) -> {
                                    if (receivedMessage.trim().contains("hangup")) {
                                        hangUp(HangUpReason.HANG_UP_BY_OTHER_USER)
                                    }
                                }
                                it.equals("android", ignoreCase = true) -> {
                                    hangUp(HangUpReason.HANG_UP_BY_OTHER_USER)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private val bluetoothReceiver = BluetoothConnectionReceiver()

    /**
     * Serializes the candidate to JSON, Base64-encodes it without line breaks and sends it as a
     * type 2 message to the match room. The offerer, with matchInProgress set, also sends it
     * through sendSelfDetails. Nothing is sent when there is no match or match id.
     */
    private fun sendIceCandidate(candidateModel: MyCandidateModel) {
        val match = ServiceLocator.sessionComponent.audioMatchData ?: return
        val matchId = match.audio_match_id ?: return

        val json = Gson().toJson(candidateModel)
        val encoded = Base64.encodeToString(json.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

        if (encoded != null && sendAttempts < 2) {
            if (matchInProgress) {
                signalingClient?.sendSelfDetails(
                    matchId,
                    mapOf("type" to 2, "data" to encoded)
                )
            }
            signalingClient?.sendMessage(matchId, mapOf("type" to 2, "data" to encoded))
        }
    }

    /**
     * Logs the switch and starts the CallSignalingManager listeners for candidates, SDP, skipping
     * and disconnects. These feed the LiveData observed in observeViewModels.
     */
    private fun switchToAudioMode() {
        ServiceLocator.appEventsLogger.logEvent("switch_to_audio")
        CallSignalingManager.startCandidateListener()
        CallSignalingManager.startSdpListener()
        CallSignalingManager.startCallSkippingListener()
        CallSignalingManager.startDisconnectListener()
        CallSignalingManager.markSkipped()
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.loadFragment(R.id.frameLayout_audioCallActivity_parentContainer, fragment)
    }

    /**
     * The caller's path. The answer arrives as Base64 of a MySDPModel JSON. Once it is decoded and
     * set as the remote description, every queued candidate is applied again, because earlier
     * attempts came before a remote description existed.
     */
    private fun applyRemoteDescription(sdp: String) {
        val decodedBytes = Base64.decode(sdp, Base64.NO_WRAP)
        val decodedAnswer = String(decodedBytes, Charsets.UTF_8)

        val answerModel = Gson().fromJson(decodedAnswer, MySDPModel::class.java)

        val type = SessionDescription.Type.fromCanonicalForm(answerModel.payload.type)
        val answerDescription = SessionDescription(type, answerModel.payload.sdp)

        peerConnection?.setRemoteDescription(
            SdpObserverAdapter("localSetRemote"), answerDescription
        )

        for (candidate in candidateQueue) {
            addRemoteIceCandidate(candidate)
        }
    }

    /**
     * Decodes the same Base64 JSON envelope as applyRemoteDescription and builds an IceCandidate
     * from the mid, the m-line index and the candidate line. It does nothing if the peer
     * connection has not been built.
     */
    private fun addRemoteIceCandidate(encodedCandidate: String) {
        val decodedBytes = Base64.decode(encodedCandidate, Base64.NO_WRAP)
        val decodedJson = String(decodedBytes, Charsets.UTF_8)

        val candidateModel = Gson().fromJson(decodedJson, MyCandidateModel::class.java)

        val sdp = candidateModel.payload.sdp
        val index = candidateModel.payload.sdpMLineIndex
        val mid = candidateModel.payload.sdpMid

        val iceCandidate = IceCandidate(mid, index, sdp)
        peerConnection?.addIceCandidate(iceCandidate)
    }

    /**
     * The answerer's path. It applies the decoded offer as the remote description and then creates
     * the answer.
     */
    private fun acceptIncomingCall(offer: String) {

        val decodedBytes = Base64.decode(offer, Base64.NO_WRAP)
        val decodedJson = String(decodedBytes, Charsets.UTF_8)

        val sdpModel = Gson().fromJson(decodedJson, MySDPModel::class.java)

        ServiceLocator.appComponent.logEvent("stomp_audio_offer_received", null)

        val jsonPayload = Gson().toJson(sdpModel)

        val raw = sdpModel.payload.sdp
        val type = SessionDescription.Type.fromCanonicalForm(sdpModel.payload.type)
        peerConnection?.setRemoteDescription(SdpObserverAdapter("localSetRemote"), SessionDescription(type, raw))

        createAnswer()
    }

    /**
     * switchToAudio comes from the "isCreated" extra. onCreate defaults it to true, and hangUp
     * sets it to false before restarting, so a restarted search does not start the
     * CallSignalingManager listeners again.
     */
    private fun startCallFlow(switchToAudio: Boolean = true) {
        ServiceLocator.sessionComponent.setAudioCallActivity(true)
        viewModel.clearMatch()
        isCallConnected = false
        if (switchToAudio) switchToAudioMode()
        registerCallReceivers()
        observeViewModels()
    }

    /**
     * Both receivers are unregistered in hangUp, finishCall and onDestroy. Android throws when a
     * receiver is unregistered twice, so those calls sit inside try blocks.
     */
    private fun registerCallReceivers() {
        IntentFilter().apply { addAction("android.intent.action.PHONE_STATE") }.also {
            registerReceiver(incomingCallReceiver, it)
        }
        registerReceiver(bluetoothReceiver, IntentFilter("android.media.ACTION_SCO_AUDIO_STATE_UPDATED"))
    }

    /**
     * Only the side that got MATCH creates the offer. The data channel is created before the offer
     * so it is negotiated in that offer, and the answerer then receives it through onDataChannel.
     */
    private fun createOffer(matchData: AudioMatchData) {
        val constraints = MediaConstraints()
        constraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
        dataChannel = peerConnection?.createDataChannel("I_am_connected", DataChannel.Init())
        dataChannel?.registerObserver(dataChannelObserver)

        // The offer is set locally and then sent by two routes: through the view model, and as a
        // type 1 message with shouldJoin true.
        peerConnection?.createOffer(object : SdpObserverAdapter("localCreateOffer") {
            override fun onCreateSuccess(sessionDescription: SessionDescription) {
                super.onCreateSuccess(sessionDescription)
                (peerConnection?.setLocalDescription(
                    SdpObserverAdapter("rht_localSetLocalDesc"), sessionDescription
                ))
                viewModel.sendSessionDescription(matchData, sessionDescription)
                sendSessionDescription(sessionDescription, true)
            }
        }, constraints)
    }

    /**
     * Wraps the SDP and its canonical type in a MySDPModel, Base64-encodes the JSON and sends it
     * as a type 1 message. shouldJoin also sends it through sendSelfDetails. Nothing is sent
     * without a match id.
     */
    private fun sendSessionDescription(
        sessionDescription: SessionDescription,
        shouldJoin: Boolean = false
    ) {
        val match = ServiceLocator.sessionComponent.audioMatchData ?: return
        val audioMatchId = match.audio_match_id ?: return

        val json = Gson().toJson(
            MySDPModel(
                Payload(
                    sdp = sessionDescription.description,
                    type = sessionDescription.type.canonicalForm()
                ), "SessionDescription"

            )
        )
        val encoded = Base64.encodeToString(json.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

        if (encoded != null) {
            if (shouldJoin) {
                signalingClient?.sendSelfDetails(
                    audioMatchId,
                    mapOf("type" to 1, "data" to encoded)
                )
            }
            signalingClient?.sendMessage(audioMatchId, mapOf("type" to 1, "data" to encoded))
        }
    }

    /**
     * Registers every observer for one search. First it fetches the balance. If coinBalance
     * exceeds it, low-balance UI is shown, for example coinBalance 10 against a fetched 4.
     * Otherwise, for example 10 against 10, it creates the signalling socket, posts SEARCHING and
     * starts WebRTC and matchmaking 5 s later.
     */
    private fun observeViewModels() {
        CallSignalingManager.resetLiveData()
        CoinsRepository.fetchCoins(
            ServiceLocator.sessionComponent.userData?.userDetails?.playerId.orEmpty()
        ) { coins ->
            fun startSearchAfterDelay() {
                handler.postDelayed({
                    startRTCandTCP()
                    ServiceLocator.appComponent.logEvent("stomp_audio_searchingview", null)
                }, 5000)
            }

            // The flag is cleared on the first callback, so later callbacks for this instance
            // return early.
            if (!isActive) return@fetchCoins
            isActive = false
            if (coinBalance > coins) {
                isSearching = true
                searchState.value = (
                    SearchState(
                        status = userId, searchType = SearchState.SearchType.NO_CALLS
                    )
                )
                Toast.makeText(
                    this@AudioCallActivity, "Not Enough Coins", Toast.LENGTH_LONG
                ).show()
                showCoinsOverPopup(coinBalance)
            } else {
                signalingClient = SignallingSocket()
                searchState.value = (
                    SearchState(
                        status = userId,
                        searchType = SearchState.SearchType.SEARCHING
                    )
                )
                startSearchAfterDelay()
            }
        }

        ///skipping call
        CallSignalingManager.callSkippingLiveData.observe(this@AudioCallActivity, Observer<CallSkipping?> { skipping ->
            "skip ${skipping?.skippedby}  ${ServiceLocator.sessionComponent.audioMatchData?.match_userid}"
            val matchUserId = ServiceLocator.sessionComponent.audioMatchData?.match_userid
            // Hangs up only when the skip came from the currently matched user. audioMatchData is
            // cleared first, so later reads find no match.
            if (matchUserId != null && skipping?.skippedby == matchUserId) {
                "skip $matchUserId"
                ServiceLocator.sessionComponent.audioMatchData = null
                hangUp()
            }
        })

        ///on disconnect
        CallSignalingManager.disconnectLiveData.observe(this@AudioCallActivity, Observer<String> { disconnect ->
            if (disconnect == "skipped") {
                hangUp()
            }
        })

        ///candidate
        CallSignalingManager.candidateLiveData.observe(this@AudioCallActivity, Observer<String> { candidate ->
            candidateQueue.add(candidate)
            addRemoteIceCandidate(candidate)
        })

        ///answer for caller
        CallSignalingManager.answerLiveData.observe(this@AudioCallActivity, Observer<String> { answer ->
            if (!answerReceived) {
                answerReceived = true
                applyRemoteDescription(answer)
            }
        })

        ///offer for receiver
        CallSignalingManager.offerLiveData.observe(this@AudioCallActivity, Observer<String> { offer ->
            if (!offerReceived) {
                offerReceived = true
                acceptIncomingCall(offer)
            }
        })

        BluetoothConnectionReceiver.scoConnected.observe(this, Observer<Boolean> { isConnected ->
            onBluetoothStateChanged(isConnected)
        })

        // Runs on both sides when a match is posted. It drops a differing scheduled match, records
        // the match in the session, disconnects matchmaking and switches to the call fragment.
        viewModel.matchData.observe(this@AudioCallActivity, Observer<AudioMatchData> { data ->
            runOnUiThread {
                leaveMatchQueue(data.match_userid ?: "")
                dismissDialog()
                isConnecting = true
                ServiceLocator.sessionComponent.audioMatchData = data
                if (!matchInProgress) {
                    // The offerer has already joined the room in handleSignalingMessage, so only
                    // the answering side joins here. audio_match_id must not be null.
                    signalingClient?.joinRoom(data.audio_match_id!!)
                }
                ServiceLocator.appComponent.logEvent("stomp_audio_match_found", null)

                // Ends the attempt as NOT_CONNECTED after 10 s. ICE CONNECTED or FAILED cancels
                // this timeout by clearing the handler.
                handler.postDelayed({ hangUp(HangUpReason.NOT_CONNECTED) }, 10000)
                connectOrDisconnect()
                vibrateDevice()
                connectingState.value = (true)
                showFragment(
                    AudioCallFragment()
                )
            }
        })
    }

    /**
     * Sends a skip for the scheduled match only when matchParams is filled. It does so when search
     * is cancelled ("cancel_search") or when the actual match differs. For example, a stored
     * matchUserId of "u7" with a match from "u9" sends the skip, and "u7" sends nothing.
     */
    private fun leaveMatchQueue(matchId: String) {
        if (matchParams.isEmpty()) return
        val shouldLeave = matchId == "cancel_search" || (matchId != matchParams["matchUserId"])

        if (shouldLeave) {
            viewModel.sendCallSkipped(matchParams)
        }
    }

    /**
     * Builds a dialog that cannot be cancelled and runs onEnd from its end button. The cancel
     * button sets the activity flag back to true, undoing the false set by onBackPressed.
     */
    private fun showEndDialog(title: String, endText: String, cancelText: String, onEnd: () -> Unit) {
        endDialog = Dialog(this@AudioCallActivity).apply {
            setContentView(R.layout.end_chat_popup)
            setCancelable(false)
            findViewById<TextView>(R.id.textView_endChatPopup_title)?.text = title
            findViewById<Button>(R.id.button_endChatPopup_end)?.apply {
                text = endText
                setOnClickListener { onEnd() }
            }
            findViewById<Button>(R.id.button_endChatPopup_cancel)?.apply {
                text = cancelText
                setOnClickListener {
                    this@AudioCallActivity.endDialog?.cancel()
                    this@AudioCallActivity.endDialog = null
                    ServiceLocator.sessionComponent.setAudioCallActivity(true)
                }
            }
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            show()
        }
    }

    /**
     * Clears matchInProgress, marks the user "Engaged" and builds the WebRTC stack on an IO
     * coroutine, off the main thread.
     */
    private fun startRTCandTCP() {
        matchInProgress = false
        viewModel.setAudioCallUserState("Engaged")
        CoroutineScope(Dispatchers.IO).launch {
            setUpRtcConnection()
        }
    }

    /**
     * The order matters. ICE servers go in before the configuration is built. The factory, audio
     * source and track are made before the peer connection. SocketClient connects only after the
     * peer connection exists, so a MATCH message can create an offer on it.
     */
    private fun setUpRtcConnection() {
        addIceServers()
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager?.setMode(AudioManager.MODE_NORMAL)
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(
                this
            ).createInitializationOptions()
        )
        var options = PeerConnectionFactory.Options()
        val decoderFactory = DefaultVideoDecoderFactory(
            eglBase.eglBaseContext
        )
        val encoderFactory: VideoEncoderFactory = DefaultVideoEncoderFactory(
            eglBase.eglBaseContext, false, false
        )

        val factory = PeerConnectionFactory.builder().setOptions(options)
            .setVideoDecoderFactory(decoderFactory)
            .setVideoEncoderFactory(encoderFactory).createPeerConnectionFactory()

        val constraints = MediaConstraints()

        val audioSource = factory.createAudioSource(constraints)
        val localAudioTrack = factory.createAudioTrack("audio0", audioSource)
        rtcFactory = factory
        rtcAudioSource = audioSource
        rtcAudioTrack = localAudioTrack

        // Unified Plan suits addTrack. Continual gathering keeps producing candidates after
        // network changes. DTLS-SRTP encrypts the media.
        val rtcConfig: PeerConnection.RTCConfiguration = PeerConnection.RTCConfiguration(iceServers)
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        rtcConfig.continualGatheringPolicy =
            PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        rtcConfig.enableDtlsSrtp = true

        peerConnection =
            factory.createPeerConnection(rtcConfig, object : PeerConnectionObserver("localPeerCreation") {
                override fun onAddStream(stream: MediaStream?) {
                    super.onAddStream(stream)
                    (stream?.audioTracks)
                }

                // Called on the answering side when the offerer's channel arrives. The same
                // observer handles remote hang-ups on both sides.
                override fun onDataChannel(dc: DataChannel?) {
                    super.onDataChannel(dc)
                    dataChannel = dc
                    dataChannel?.registerObserver(dataChannelObserver)
                }

                // Each local candidate is sent twice, through the view model upload and through
                // sendIceCandidate on the signalling socket.
                override fun onIceCandidate(candidate: IceCandidate?) {
                    super.onIceCandidate(candidate)
                    candidate?.let {
                        viewModel.uploadCandidate(
                            MyCandidateModel(
                                PayloadCandidate(
                                    it.sdp,
                                    it.sdpMLineIndex,
                                    it.sdpMid
                                ), "IceCandidate"
                            )
                        )
                        sendIceCandidate(MyCandidateModel(
                                PayloadCandidate(
                                    it.sdp,
                                    it.sdpMLineIndex,
                                    it.sdpMid
                                ), "IceCandidate"
                            ))
                    }
                }

                // This callback comes from a WebRTC thread, so the state handling runs on the UI
                // thread. CHECKING shows connecting, FAILED ends or warns, CONNECTED starts the
                // call, and other states are ignored.
                override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState?) {
                    super.onIceConnectionChange(iceConnectionState)
                    runOnUiThread {
                        when (iceConnectionState) {
                            PeerConnection.IceConnectionState.CHECKING -> {
                                ServiceLocator.appComponent.logEvent("stomp_audio_searching_waiting", null)
                                connectingState.value = (true)
                            }
                            PeerConnection.IceConnectionState.FAILED -> {
                                isConnecting = false
                                // When online, a failure cancels the timers and ends the call. It
                                // ends as HANG_UP_BY_OTHER_USER if the call was ever connected,
                                // otherwise as INTERRUPT_BY_WEB_RTC. When offline, only a snackbar
                                // appears and the call is left as it is.
                                if (isOnline()) {
                                    handler.removeCallbacksAndMessages(null)
                                    connectOrDisconnect()
                                    if (isCallConnected) {
                                        hangUp(HangUpReason.HANG_UP_BY_OTHER_USER)
                                    } else hangUp(HangUpReason.INTERRUPT_BY_WEB_RTC)
                                } else {
                                    findViewById<ConstraintLayout>(
                                            R.id.constraintLayout_parent_audioCall
                                        ).showSnackbar(getString(
                                            R.string.no_internet_found_check_your_connection_or_try_again
                                        ), Snackbar.LENGTH_SHORT
                                    )
                                }
                            }
                            PeerConnection.IceConnectionState.CONNECTED -> {
                                dismissDialog()
                                connectingState.value = (false)
                                ServiceLocator.appComponent.logEvent("stomp_audio_call_start", null)
                                handler.removeCallbacksAndMessages(null)
                                // Only the first CONNECTED records the start time, leaves the
                                // signalling room and starts AudioCallService. A later reconnect
                                // only clears the connecting UI.
                                if (!isCallConnected) {
                                    callStartMillis = SystemClock.elapsedRealtime()
                                    signalingClient?.leaveRoom()
                                    Toast.makeText(
                                        baseContext, "Connected", Toast.LENGTH_SHORT
                                    ).show()
                                    startService(Intent(this@AudioCallActivity, AudioCallService::class.java))
                                }
                                isCallConnected = true
                                isConnecting = false
                            }
                            else -> {}
                        }
                    }
                }
            })
        // Adding the track and then connecting matchmaking happen only if the factory returned a
        // peer connection.
        peerConnection?.let {
            it.addTrack(localAudioTrack)
            CoroutineScope(Dispatchers.IO).launch {
                connectOrDisconnect(false)
            }
        }
    }

    /**
     * disconnect = true, the default, disconnects the matchmaking SocketClient. false installs
     * signalingCallback and connects it.
     */
    private fun connectOrDisconnect(disconnect: Boolean = true) {
        if (disconnect) {
            SocketClient.disconnect()
        } else {
            SocketClient.setListener(signalingCallback)
            SocketClient.connect()
        }
    }

    /**
     * With the default command, this wraps the UTF-8 bytes of "hangup". hangUp sends them as a
     * binary buffer, which is the form the receiving observer checks for.
     */
    private fun toByteBuffer(command: String = "hangup"): ByteBuffer {
        command.toByteArray(Charsets.UTF_8).let {
            return ByteBuffer.wrap(it)
        }
    }

    fun onBluetoothStateChanged(isConnected: Boolean) {
    }


    /**
     * Reads the bytes without moving the buffer's position, through the backing array or a
     * duplicate. On failure it returns a string instead of throwing.
     */
    private fun decodeBuffer(b: ByteBuffer): String {
        // Example: a heap buffer with arrayOffset 0, position 2 and remaining 6 decodes bytes 2
        // through 7 of the backing array.
        return try {
            if (b.hasArray()) {
                String(b.array(), b.arrayOffset() + b.position(), b.remaining())
            } else {
                val bytesArr = ByteArray(b.remaining())
                b.duplicate().get(bytesArr)
                String(bytesArr)
            }
        } catch (e: Exception) {
            e.stackTrace.toString()
        }
    }

    /**
     * Maps the reason to the server's flag string, then reports how long the call lasted.
     * INTERRUPT_BY_USER, INTERRUPT_BY_WEB_RTC and NOT_CONNECTED report 0. Other reasons report the
     * match's call_time (60 if null), capped at the seconds actually connected.
     */
    private fun reportCallEnd(reason: HangUpReason) {
        var flag = ""
        when (reason) {
            HangUpReason.RINGING, HangUpReason.HANG_UP_BY_USER, HangUpReason.COINS_OVER -> {
                flag = "hangupbyuser"
            }
            HangUpReason.HANG_UP_BY_OTHER_USER -> {
                flag = "hangupbyotheruser"
            }
            HangUpReason.NOT_CONNECTED -> {
                flag = "notconnected"
            }
            HangUpReason.REPORT -> {
                flag = "report"
            }
            HangUpReason.INTERRUPT_BY_USER -> {
                flag = "interruptbyuser"
            }
            HangUpReason.INTERRUPT_BY_WEB_RTC -> {
                flag = "interruptbywebrtc"
            }
            HangUpReason.TIMEOUT -> {
                flag = "timeout"
            }
            else -> {
            }
        }

        val match = ServiceLocator.sessionComponent.audioMatchData ?: return
        val matchId = match.audio_match_id ?: return
        var callTime =
            if ((reason == HangUpReason.INTERRUPT_BY_USER || reason == HangUpReason.INTERRUPT_BY_WEB_RTC || reason == HangUpReason.NOT_CONNECTED)
            ) 0 else ServiceLocator.sessionComponent.audioMatchData?.call_time ?: 60

        // Example: with call_time 60 and a connection 45 s ago, 45 is sent. With call_time 120 and
        // 200 s connected, 120 is sent. A call that never connected keeps elapsedSeconds at 0 and
        // sends 0.
        if (callStartMillis > 0) elapsedSeconds = ((SystemClock.elapsedRealtime() - callStartMillis) / 1000).toInt()
        if (callTime > elapsedSeconds) callTime = elapsedSeconds

        viewModel.sendCallEnded(
            CallEndedRequest(
                matchId,
                flag,
                callTime.toString(),
                false
            )
        )
    }

    /**
     * Tears down a search or connection that never became a call: it leaves the queue and room,
     * turns off Bluetooth SCO and clears the match. The listeners are stopped and the task
     * finishes whether or not a teardown step throws.
     */
    private fun finishCall() {
        leaveMatchQueue("cancel_search")
        dismissDialog()
        signalingClient?.leaveRoom()
        CallAudioController.disableBluetoothSco()
        viewModel.clearMatch()
        try {
            this@AudioCallActivity.apply {
                connectOrDisconnect()
                peerConnection?.close()
                unregisterReceiver(incomingCallReceiver)
                unregisterReceiver(bluetoothReceiver)
                stopService(Intent(this@AudioCallActivity, AudioCallService::class.java))
            }
        } catch (e: Exception) {
            CallSignalingManager.stopCallSignalingListeners()
            finishAndRemoveTask()
        } finally {
            CallSignalingManager.stopCallSignalingListeners()
            finishAndRemoveTask()
        }
    }

    private fun dismissDialog() {
        endDialog?.cancel()
        endDialog = null
    }

    /**
     * Runs after acceptIncomingCall sets the offer. The answer is set locally and sent without
     * shouldJoin. The queued candidates are then applied again, now that a remote description
     * exists.
     */
    private fun createAnswer() {
        peerConnection?.createAnswer(object : SdpObserverAdapter("localCreateAns") {
            override fun onCreateSuccess(sessionDescription: SessionDescription) {
                super.onCreateSuccess(sessionDescription)
                (peerConnection?.setLocalDescription(SdpObserverAdapter("localSetLocal"), sessionDescription))
                viewModel.uploadSessionDescription(sessionDescription)
                sendSessionDescription(sessionDescription, false)
                for (candidate in candidateQueue) {
                    addRemoteIceCandidate(candidate)
                }
            }
        }, MediaConstraints())
    }

    /**
     * Takes the first two entries of the session's iceServerDetails as the STUN and TURN URLs,
     * with built-in defaults when those details are null. The same credentials go on both servers.
     */
    private fun addIceServers() {
        val stunIceServer =
            PeerConnection.IceServer.builder(ServiceLocator.sessionComponent.checkAppVersion?.iceServerDetails?.get(0)
                    ?: "stun:203.0.113.10:3478").setUsername("TURN_USERNAME").setPassword("TURN_PASSWORD")
                .createIceServer()

        val turnIceServer = PeerConnection.IceServer.builder(
            ServiceLocator.sessionComponent.checkAppVersion?.iceServerDetails?.get(1)
                ?: "turn:203.0.113.10:3478"
        ).setUsername("TURN_USERNAME").setPassword("TURN_PASSWORD").createIceServer()

        iceServers.add(stunIceServer)
        iceServers.add(turnIceServer)
    }

    /**
     * Parses each SocketClient message as AudioCallResponse and dispatches on its type. CONNECTED
     * sends this user's profile, PING gets a pong, MATCH starts the offer, BALANCELOW shows
     * low-balance UI, and AUDIOSCHEDULECALL stores the scheduled match. Unknown or null responses
     * are ignored.
     */
    private fun handleSignalingMessage(message: String) {
        val response = Gson().fromJson(message, AudioCallResponse::class.java)

        if (response != null) {
            if (response.type == MessageType.CONNECTED.value) {

                // The profile's age field is used as a year. The value sent is the current
                // calendar year minus it, and 2000 is sent when the profile has no value.
                val birthYear =
                    ServiceLocator.sessionComponent.onboardingData?.userData?.age?.let { Calendar.getInstance().get(Calendar.YEAR) - it }
                        ?: 2000

                // Index 1 of the location coordinates is read as latitude and index 0 as
                // longitude. Both are 0.0 when missing.
                val latitude =
                    ServiceLocator.sessionComponent.onboardingData?.userData?.location?.coordinates?.get(1)
                        ?: 0.0
                val longitude =
                    ServiceLocator.sessionComponent.onboardingData?.userData?.location?.coordinates?.get(0)
                        ?: 0.0

                val gender =
                    ServiceLocator.sessionComponent.onboardingData?.userData?.gender ?: "MALE"

                val connected = AudioCallRequest(
                    chat_type = 1,
                    gender = gender,
                    yob = "$birthYear",
                    locale = Locale.getDefault().toString(),
                    userType = "android",
                    userId = ServiceLocator.sessionComponent.userData?.userDetails?.playerId
                        .orEmpty(),
                    lat = latitude,
                    long = longitude
                )

                // Users without an active subscription also send their preferred gender label, the
                // coin count to deduct and the current hour, from 0 to 23.
                if (!isSubscriptionActive()) {
                    connected.preferGender =
                        ServiceLocator.sessionComponent.chatCoinsData?.getLabel() ?: "ANYONE"
                    connected.deductCoin =
                        ServiceLocator.sessionComponent.chatCoinsData?.getCount() ?: 0
                    val hours = SimpleDateFormat("HH", Locale.ENGLISH).format(Date())
                    connected.currentHrs = Integer.parseInt("$hours")
                    connected.currentHrs.toString()
                }

                val jsonData = Gson().toJson(connected)

                SocketClient.send(jsonData)
            } else if (response.type == MessageType.PING.value) {
                val jsonData =
                    Gson().toJson(
                        AudioCallResponse(
                            type = "pong", success = true, message = "pong"
                        )
                    )
                SocketClient.send(jsonData)
            } else if (response?.type == MessageType.MATCH.value) {
                // Receiving MATCH makes this side the caller. It joins the room, creates the offer
                // and posts the match, which starts the shared match-found flow in
                // observeViewModels.
                matchInProgress = true
                val matchResponse = Gson().fromJson(message, AudioMatchData::class.java)
                matchResponse?.let {
                    signalingClient?.joinRoom(matchResponse.audio_match_id!!)
                    createOffer(matchResponse)
                    viewModel.matchData.postValue(matchResponse)
                }
                "data found and set$message"
            } else if (response?.type == MessageType.ADDTOQUEUE.value) {
                runOnUiThread {
                }
            } else if (response?.type == MessageType.BALANCELOW.value) {
                // Mirrors the local low-balance path in observeViewModels. It runs on the UI
                // thread because this message arrives on the socket's thread.
                runOnUiThread {
                    isSearching = true
                    searchState.value = (
                        SearchState(
                            status = userId,
                            searchType = SearchState.SearchType.NO_CALLS
                        )
                    )
                    Toast.makeText(
                        this@AudioCallActivity, "Not Enough Coins", Toast.LENGTH_LONG
                    ).show()
                    showCoinsOverPopup(coinBalance)
                }
            } else if (response?.type == MessageType.AUDIOSCHEDULECALL.value) {
                // The lambda's userId is the matched user's id, not the field of the same name.
                // Both ids must be present for either key to be stored.
                response.match_user_id?.let { userId ->
                    response.match_id?.let { matchId ->
                        matchParams["matchId"] = matchId
                        matchParams["matchUserId"] = userId
                    }
                }
            }

        }
    }

    /**
     * The flag is set to false first, and a cancelled dialog sets it back. The checks run in
     * priority order: a connected call asks to end, a connection in progress asks to stop, a
     * low-balance search finishes at once, and a normal search asks to stop searching.
     */
    override fun onBackPressed() {
        dismissDialog()
        ServiceLocator.sessionComponent.setAudioCallActivity(false)
        audioManager?.setMode(AudioManager.MODE_NORMAL)

        when {
            isCallConnected -> {
                showEndDialog(
                    getString(R.string.do_you_really_want_to_end_the_call),
                    getString(R.string.end),
                    getString(R.string.no)
                ) { hangUp(HangUpReason.HANG_UP_BY_USER) }
            }
            isConnecting -> {
                showEndDialog(
                    getString(R.string.are_you_sure_to_stop_connecting),
                    getString(R.string.stop),
                    getString(R.string.no)
                ) { hangUp(HangUpReason.INTERRUPT_BY_USER) }
            }
            isSearching -> {
                finishCall()
            }
            else -> {
                showEndDialog(
                    getString(R.string.are_you_sure_to_stop_searching),
                    getString(R.string.stop),
                    getString(R.string.no)
                ) { finishCall() }
            }
        }
    }

    /**
     * The locale is applied before the layout is inflated. The search fragment is shown right
     * away, and the call flow starts only once both permissions are granted and the device is
     * online.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocaleWrapper().wrapWithLocale(this, ServiceLocator.sessionComponent.language)
        setContentView(R.layout.activity_audio_call)

        val keyguardManager = this.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (keyguardManager.isKeyguardLocked) {
            finishAndRemoveTask()
            ServiceLocator.sessionComponent.setAudioCallActivity(false)
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Read before the coin fetch in observeViewModels, which compares it with the fetched
        // balance.
        coinBalance = ServiceLocator.sessionComponent.chatCoinsData?.getCount() ?: 0
        CallAudioController.enableBluetoothSco()

        showFragment(AudioSearchFragment())

        // Both RECORD_AUDIO and READ_PHONE_STATE are needed before the call flow starts.
        if (ContextCompat.checkSelfPermission(
                this, "android.permission.RECORD_AUDIO"
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this, "android.permission.READ_PHONE_STATE"
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            if (isOnline()) {
                startCallFlow(intent.getBooleanExtra("isCreated", true))
            } else {
                findViewById<ConstraintLayout>(
                        R.id.constraintLayout_parent_audioCall
                    ).showSnackbar(getString(R.string.no_internet_found_check_your_connection_or_try_again), Snackbar.LENGTH_SHORT
                )
            }
        } else {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE
                ), 420
            )
        }
    }

    /**
     * Teardown exceptions are swallowed, for example receivers already unregistered by hangUp or
     * finishCall. The native WebRTC objects are disposed in any case, peer connection first and
     * factory last.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.clearMatch()
        try {
            this@AudioCallActivity.apply {
                dismissDialog()
                handler.removeCallbacksAndMessages(null)
                connectOrDisconnect()
                unregisterReceiver(incomingCallReceiver)
                unregisterReceiver(bluetoothReceiver)
                stopService(Intent(this@AudioCallActivity, AudioCallService::class.java))
                peerConnection?.close()
            }
        } catch (e: Exception) {
        }
        peerConnection?.dispose()
        rtcAudioTrack?.dispose()
        rtcAudioSource?.dispose()
        rtcFactory?.dispose()
        eglBase.release()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The results follow the order of the request, so index 0 is RECORD_AUDIO and index 1 is
        // READ_PHONE_STATE. Any other outcome shows the explanation and closes the task.
        if (requestCode == 420 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            startCallFlow()
        } else {
            Toast.makeText(baseContext, getString(R.string.audio_permission_explanation), Toast.LENGTH_LONG).show()
            finishAndRemoveTask()
        }
    }

    /**
     * Each reason except SKIPPED maps to a server flag in reportCallEnd. SKIPPED is hangUp's
     * default.
     */
    enum class HangUpReason {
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
     * Ends the current call. For HANG_UP_BY_USER, REPORT and RINGING it notifies the peer over the
     * data channel. For REPORT, HANG_UP_BY_USER, HANG_UP_BY_OTHER_USER and INTERRUPT_BY_USER it
     * reports the end, and also for TIMEOUT, INTERRUPT_BY_WEB_RTC and NOT_CONNECTED when
     * matchInProgress is set. It then releases audio, receivers and the service and restarts for a
     * new search.
     */
    fun hangUp(hangUpReason: HangUpReason = HangUpReason.SKIPPED) {
        dismissDialog()
        signalingClient?.leaveRoom()

        // SKIPPED, INTERRUPT_BY_WEB_RTC, INTERRUPT_BY_USER and NOT_CONNECTED do not log a call
        // end. INTERRUPT_BY_USER logs its own event below.
        if (hangUpReason != HangUpReason.SKIPPED && hangUpReason != HangUpReason.INTERRUPT_BY_WEB_RTC && hangUpReason != HangUpReason.INTERRUPT_BY_USER && hangUpReason != HangUpReason.NOT_CONNECTED) {
            ServiceLocator.appComponent?.logEvent("stomp_audio_call_end", null)
        }

        if (hangUpReason == HangUpReason.INTERRUPT_BY_USER) {
            ServiceLocator.appComponent?.logEvent("stomp_interruptbyuser", null);
        }

        vibrateDevice()

        try {
            // The data-channel message, the report and the socket disconnect all happen only while
            // a peer connection exists.
            peerConnection?.let {
                if (hangUpReason == HangUpReason.HANG_UP_BY_USER || hangUpReason == HangUpReason.REPORT || hangUpReason == HangUpReason.RINGING) {
                    dataChannel?.run { send(DataChannel.Buffer(toByteBuffer(), true)) }
                }
                if (hangUpReason == HangUpReason.REPORT || hangUpReason == HangUpReason.HANG_UP_BY_USER || hangUpReason == HangUpReason.HANG_UP_BY_OTHER_USER || (hangUpReason == HangUpReason.TIMEOUT && matchInProgress) || hangUpReason == HangUpReason.INTERRUPT_BY_USER || (hangUpReason == HangUpReason.INTERRUPT_BY_WEB_RTC && matchInProgress) || (hangUpReason == HangUpReason.NOT_CONNECTED && matchInProgress)
                ) {
                    reportCallEnd(hangUpReason)
                }

                connectOrDisconnect()
                peerConnection?.close()
            }

            // Clearing the reference makes a second hangUp skip the peer block, so it neither
            // reports nor notifies twice.
            peerConnection = null
            try {
                audioManager?.setSpeakerphoneOn(false)
                audioManager?.setMicrophoneMute(false)
                audioManager?.setMode(AudioManager.MODE_NORMAL)
                unregisterReceiver(incomingCallReceiver)
                unregisterReceiver(bluetoothReceiver)
                stopService(Intent(this@AudioCallActivity, AudioCallService::class.java))
            } catch (e: Exception) {
                dismissDialog()
            } finally {
                // Restart the screen for a new search unless a phone call or an empty balance ended the call
                if (!isFinishing) {
                    CallSignalingManager.stopAudioLogsListener()

                    val i = intent
                    // Marks the restarted instance so that onCreate passes false to startCallFlow
                    // and does not restart the CallSignalingManager listeners.
                    i.putExtra("isCreated", false)
                    dismissDialog()
                    ServiceLocator.sessionComponent.setAudioCallActivity(false)


                    if (hangUpReason == HangUpReason.RINGING || hangUpReason == HangUpReason.COINS_OVER) {
                        finishAndRemoveTask()
                    } else {
                        finish()
                        startActivity(i);
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            dismissDialog()
        }
    }
}
