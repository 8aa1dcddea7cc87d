/*
 * Runs a one-to-one audio call over WebRTC, with a signalling socket driven through
 * CallSignalingViewModel and coin checks around it. Setup runs in a chain: onCreate checks
 * permissions, startCallSetup registers receivers and checks the balance, then startRtcAndTcp
 * builds the peer connection off the main thread and only then connects the socket. Socket events
 * reach matchLiveData, which drives the offer, answer and ICE exchange, while peerObserver sends
 * local candidates back and reacts to ICE state. The flags connecting, callConnected, offerSent
 * and searching record the call phase and steer back press, hangUp and reportCallEnd. The teardown
 * paths hangUp, endCall and onDestroy each disconnect the socket, close the peer connection,
 * unregister both receivers and stop AudioCallService.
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
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.MutableLiveData
import app.transactions.GiftCoinsResponse
import app.search.SearchState
import app.model.DeductChatCoinResponse
import app.audio.request.CallRequestStomp
import app.audio.request.PushMessageRequest
import app.audio.response.AudioCallResponse
import app.audio.signalling.PeerConnectionObserver
import app.audiocall.fragment.AudioCallFragment
import app.audiocall.fragment.AudioSearchFragment
import app.viewmodel.AudioCallViewModel
import app.viewmodel.CallSignalingViewModel
import app.viewmodel.CallSignalingViewModel.CallingData
import app.viewmodel.CallSignalingViewModel.ConnectionListener
import app.viewmodel.ChatFragViewModel
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.velvitix.android.R
import com.velvitix.android.dataModels.audio_call.CallEndedRequest
import com.velvitix.android.dataModels.audio_call.CallMatchData
import com.velvitix.android.dataModels.audio_call.MyCandidateModel
import com.velvitix.android.dataModels.audio_call.MySDPModel
import com.velvitix.android.dataModels.audio_call.PayloadCandidate
import com.velvitix.android.notification.AudioCallService
import com.velvitix.android.notification.BluetoothConnectionReceiver
import com.velvitix.android.utils_new.CallAudioController
import com.velvitix.android.utils_new.CoinsRepository
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.SdpObserverAdapter
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.SocketEvent
import com.velvitix.android.utils_new.hasEnoughCoins
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.loadFragment
import com.velvitix.android.utils_new.roundToSixDecimals
import com.velvitix.android.utils_new.showCoinsOverPopup
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.showToast
import com.velvitix.android.utils_new.vibrateDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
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
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Its public members (hangUp, the coin methods, mic and speaker switches, the two LiveData fields
 * and callTimeLimit) are what other code holding the activity uses to drive the call. The
 * signalling and WebRTC helpers stay private.
 */
class DummyAudioCallActivity : BaseActivity() {

    /**
     * The reason decides three things in hangUp: whether a binary "hangup" message goes over the
     * data channel, whether reportCallEnd runs, and whether leaveCallScreen restarts this screen
     * or removes its task. SKIPPED is hangUp's default and maps to "" in reportCallEnd.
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
     * Created on an IO thread in initWebRtc and set to null by hangUp. Every use is null-safe, so
     * signalling that arrives before creation or after hang-up does nothing.
     */
    private var peerConnection: PeerConnection? = null
    /**
     * Read once in onCreate, and 0 when there is no coin data. At 0, deductCoinsPerMinute returns
     * at once and the balance check in setupCoinMonitoring passes for any non-negative balance.
     */
    private var coinsPerMinute = 0
    /**
     * Mirrors BluetoothConnectionReceiver.scoConnected. While it is true, setSpeakerOn shows a
     * toast and leaves the speaker alone.
     */
    var bluetoothConnected: Boolean = false
    private var peerConnectionFactory: PeerConnectionFactory? = null
    private var audioSource: AudioSource? = null
    private var localAudioTrack: AudioTrack? = null
    private var dataChannel: DataChannel? = null
    /**
     * True only on the side that built the offer, which is a match whose waitingUser is false.
     * With it set, hangUp also reports TIMEOUT, INTERRUPT_BY_WEB_RTC and NOT_CONNECTED.
     */
    private var offerSent = false
    /**
     * Set only when the balance is too low. A back press then closes the screen through endCall
     * with no confirmation popup.
     */
    private var searching = false
    /**
     * Caps the duration sent by reportCallEnd. For example, with a limit of 30 and a callTime of
     * 45, "30" is sent. While it stays 0, any positive duration is reported as 0.
     */
    var callTimeLimit = 0
    /**
     * Set on the first ICE CONNECTED. ICE failure and an incoming phone call use it to choose the
     * hang-up reason, and back press uses it to choose the prompt.
     */
    private var callConnected = false
    /**
     * True from MATCH_FOUND until ICE reports CONNECTED or FAILED. Back press then offers to stop
     * connecting.
     */
    private var connecting = false
    private var popupDialog: Dialog? = null
    /**
     * Sent as the last field of the connect request. It is false on the first onConnected and true
     * on every reconnect after it.
     */
    private var callStarted = false
    /**
     * This flag and answerReceived let only the first SDP offer and the first answer through.
     * Later copies from the socket are dropped. Neither flag is reset while the activity lives.
     */
    private var offerReceived = false
    private var answerReceived = false

    /**
     * Lazy, so it is first created in initWebRtc for the codec factories. onDestroy releases it
     * only when a factory exists, so it is never created just to be released.
     */
    private val eglBase: EglBase by lazy { EglBase.create() }
    private val callViewModel: AudioCallViewModel by lazy { ViewModelProvider(this).get(AudioCallViewModel::class.java) }
    private val requestViewModel: CallSignalingViewModel by lazy { ViewModelProvider(this).get(CallSignalingViewModel::class.java) }
    private val giftViewModel: ChatFragViewModel by lazy { ViewModelProvider(this).get(ChatFragViewModel::class.java) }
    /**
     * Built during field initialisation on the main thread, so posted work runs there. It holds
     * the 3 s search delay and the 10 s NOT_CONNECTED timer. removeCallbacksAndMessages(null)
     * clears every pending item at once, not just the timer.
     */
    private val handler: Handler = Handler()
    /**
     * Makes the coin callback act once, even if fetchCoins calls back more than once.
     */
    private var keepPolling = true
    /**
     * Registered on the channel this side creates in createLocalOffer (caller) and on the one
     * received in onDataChannel (callee). Only onMessage acts.
     */
    private val dataChannelObserver = object : DataChannel.Observer {
        override fun onBufferedAmountChange(p0: Long) {}

        override fun onStateChange() {}

        override fun onMessage(buffer: DataChannel.Buffer) {
            // The buffer's data is valid only during this callback, so it is decoded here, before
            // the post to the UI thread.
            val receivedMessage = decodeBuffer(buffer.data)
            // onMessage runs on a WebRTC thread. hangUp touches views, receivers and the activity
            // stack, so the work is moved to the UI thread.
            runOnUiThread {
                val messageLog = "message come $receivedMessage"

                ServiceLocator.sessionComponent.callData?.let {
                    it.matchUserType?.let { it1 ->
                        if (buffer.binary) {
                            val hangupLog = "hangup from $it1"
                            // An "ios" peer must send text containing "hangup", so " hangup\n"
                            // ends the call after trimming. An "android" peer ends the call with
                            // any binary message, matching what hangUp sends through encodeString.
                            val hangupFromIOS = it1.equals("ios", true) && receivedMessage.trim().contains("hangup")
                            val hangupFromAndroid = it1.equals("android", true)

                            if (hangupFromIOS || hangupFromAndroid)
                                hangUp(HangUpReason.HANG_UP_BY_OTHER_USER)
                        }
                    }
                }
            }
        }
    }
    /**
     * This holds matchId and matchUserId from AUDIO_SCHEDULE_CALL and is read by cancelSearch.
     */
    private var callParams: MutableMap<String, String> = mutableMapOf()

    /**
     * Set to SEARCHING or NO_CALLS by setupCoinMonitoring and observed outside this class.
     */
    val callStateLiveData = MutableLiveData<SearchState>()
    /**
     * True on MATCH_FOUND and ICE CHECKING, false on ICE CONNECTED.
     */
    val connectingLiveData = MutableLiveData<Boolean>()
    /**
     * The observer is attached while the field is built, with the activity as owner. The field is
     * handed to requestViewModel.connect, so socket events posted by the view model are handled
     * here on the main thread. Each branch casts data to the type its event carries.
     */
    private val matchLiveData = MutableLiveData<CallingData>().apply {
        observe(this@DummyAudioCallActivity) {
            when (it.callBacks) {
                // Runs in this order: skip the scheduled match if it differs, close any popup,
                // then, on the offering side, create the offer. After that it starts the 10 s
                // connect timer and shows the call fragment.
                SocketEvent.MATCH_FOUND -> {
                    // A nullable cast. With null data no offer is made and cancelSearch gets "",
                    // which differs from any stored matchUserId, so a skip is sent if params
                    // exist.
                    val callData = it.data as CallMatchData?
                    runOnUiThread {
                        cancelSearch(callData?.matchUserId ?: "")
                        dismissEndPopup()

                        connecting = true
                        if (callData != null && !callData.waitingUser) {
                            offerSent = true
                            createLocalOffer(callData)
                        }

                        ServiceLocator.appComponent.logEvent("stomp_audio_match_found", null)
                        // If ICE has not reported CONNECTED within 10 000 ms, the call ends as
                        // NOT_CONNECTED. Both CONNECTED and an online FAILED clear this timer.
                        handler.postDelayed({ hangUp(HangUpReason.NOT_CONNECTED) }, 10000)
                        vibrateDevice()

                        connectingLiveData.value = (true)
                        showFragment(AudioCallFragment())
                    }
                }
                SocketEvent.SDP_OFFER -> {
                    val offer = it.data as String
                    if (!offerReceived) {
                        offerReceived = true
                        handleOffer(offer)
                    }
                }
                SocketEvent.SDP_ANSWER -> {
                    val answer = it.data as String
                    if (!answerReceived) {
                        answerReceived = true
                        applyRemoteAnswer(answer)
                    }
                }
                SocketEvent.ICE_CANDIDATE -> {
                    val candidate = it.data as String
                    // Candidates have no guard, so every one received is applied.
                    applyRemoteIceCandidate(candidate)
                }
                // Acts only when the skipped id equals the current callData.matchId. It clears
                // callData before hangUp, so later uses of callData, such as sending ICE
                // candidates or answers, find nothing. A payload that is not a String is caught,
                // and the call is hung up anyway.
                SocketEvent.CALL_SKIP -> {
                    try {
                        val id = it.data as String
                        ServiceLocator.sessionComponent.callData?.let { it1 ->
                            if (id == it1.matchId) {
                                val msg = "skip $id"
                                ServiceLocator.sessionComponent.callData = null
                                // The default reason SKIPPED sends no data-channel message and
                                // reports no call end.
                                hangUp()
                            }
                        }
                    } catch (e: Exception) {
                        hangUp()
                    }

                }
                SocketEvent.AUDIO_SCHEDULE_CALL -> {
                    val call = it.data as AudioCallResponse
                    val matchUserId = call.match_user_id
                    // The pair is stored only when both matchId and matchUserId are present.
                    // cancelSearch relies on matchUserId being set.
                    matchUserId?.let { it2 -> call.match_id?.let { it3 -> callParams.set("matchId", it3); callParams.set("matchUserId", it2) }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * onConnected runs each time the socket connects. It builds a CallRequestStomp from onboarding
     * and session data and sends it as JSON.
     */
    private val callListener = object : ConnectionListener {
        override fun onDisconnected() {

        }

        override fun onConnected() {
            // With an age of 25, the birth year is the current year minus 25.
            val year = Calendar.getInstance()[Calendar.YEAR]
            // The stored age is subtracted from the year. With no value the birth year falls back
            // to 2000.
            val birthYear = ServiceLocator.sessionComponent.onboardingData?.userData?.age?.let { year - it } ?: 2000
            // The coordinates list holds longitude first and latitude second, so index 1 is read
            // as latitude and index 0 as longitude. Either one is 0.0 when absent.
            val lat = ServiceLocator.sessionComponent.onboardingData?.userData?.location?.coordinates?.get(1) ?: 0.0
            val lng = ServiceLocator.sessionComponent.onboardingData?.userData?.location?.coordinates?.get(0) ?: 0.0
            val userGender = ServiceLocator.sessionComponent.onboardingData?.userData?.gender ?: "MALE"

            val request = CallRequestStomp(
                1,
                userGender,
                birthYear.toString(),
                Locale.getDefault().toString(),
                "android",
                ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: "",
                roundToSixDecimals(lat),
                roundToSixDecimals(lng),
                null, null,
                null,
                callStarted
            )

            // startCallSetup sets this flag before the socket connects, so the extra preference,
            // coin and hour fields are added only if something has cleared the flag since.
            if (!ServiceLocator.sessionComponent.audioCallActivity) {
                request.preferGender = ServiceLocator.sessionComponent.chatCoinsData?.getLabel() ?: "ANYONE"

                request.deductCoin = ServiceLocator.sessionComponent.chatCoinsData?.getCount() ?: 0
                // "HH" gives the hour from 00 to 23 in English digits, so toInt parses it. For
                // example, "09" becomes 9.
                val timeString = SimpleDateFormat("HH", Locale.ENGLISH).format(Date())
                request.currentHrs = timeString.toInt()
                request.currentHrs.toString()
            }

            val requestJson = Gson().toJson(request)
            requestViewModel.sendConnect(requestJson)

            // Set after the first send, so every later reconnect reports true.
            callStarted = true
        }
    }
    private val peerObserver = object : PeerConnectionObserver("localPeerCreation") {
        // Each local candidate goes to the matched user over the socket, under the key "ice", as
        // the encoded candidate. With continual gathering this keeps running. Candidates gathered
        // while callData or matchUserId is null are not sent.
        override fun onIceCandidate(p0: IceCandidate?) {
            super.onIceCandidate(p0)
            p0?.let { candidate ->
                ServiceLocator.sessionComponent.callData?.let {
                    it.matchUserId?.let { id ->
                        val payloadCandidate = PayloadCandidate(candidate.sdp, candidate.sdpMLineIndex, candidate.sdpMid)

                        val myCandidate = MyCandidateModel(payloadCandidate, "IceCandidate")
                        val map = mapOf("ice" to callViewModel.encodeCandidate(myCandidate))
                        val message = PushMessageRequest(id, map, type = SocketEvent.ICE_CANDIDATE.event)

                        requestViewModel.sendMessage(message)
                    }
                }
            }
        }

        override fun onAddStream(p0: MediaStream?) {
            super.onAddStream(p0)
        }

        // On the answering side, this is how the channel the caller made in createLocalOffer
        // arrives. The same observer is registered on it so hang-up messages are heard.
        override fun onDataChannel(p0: DataChannel?) {
            super.onDataChannel(p0)
            dataChannel = p0
            dataChannel?.registerObserver(dataChannelObserver)
        }

        override fun onIceConnectionChange(p: PeerConnection.IceConnectionState?) {
            super.onIceConnectionChange(p)
            // ICE callbacks come on a WebRTC thread. LiveData values, handler and hangUp need the
            // UI thread.
            runOnUiThread {
                p?.let {
                    when (it) {
                        PeerConnection.IceConnectionState.FAILED -> {
                            connecting = false
                            // Offline, the failure only shows a snackbar. The call is not ended
                            // here, and the NOT_CONNECTED timer stays pending.
                            if (isOnline()) {
                                handler.removeCallbacksAndMessages(null)

                                connectOrDisconnect(true)
                                // A failure after media had flowed counts as the other user
                                // leaving. Before that, it is a WebRTC interruption, reported only
                                // if this side sent the offer.
                                if (callConnected) hangUp(HangUpReason.HANG_UP_BY_OTHER_USER)
                                else hangUp(HangUpReason.INTERRUPT_BY_WEB_RTC)
                            } else {
                                findViewById<View>(R.id.constraintLayout_parent_audioCall).showSnackbar(
                                    getString(R.string.no_internet_found_check_your_connection_or_try_again),
                                    Snackbar.LENGTH_SHORT
                                )
                            }
                        }
                        PeerConnection.IceConnectionState.CHECKING -> {
                            ServiceLocator.appComponent.logEvent("stomp_audio_searching_waiting", null)
                            connectingLiveData.value = (true)
                        }
                        // Clears the NOT_CONNECTED timer first. The one-time steps (socket
                        // disconnect, in-call audio mode, toast, AudioCallService) run only on the
                        // first CONNECTED, because callConnected is set only afterwards.
                        PeerConnection.IceConnectionState.CONNECTED -> {
                            dismissEndPopup()
                            connectingLiveData.value = (false)
                            ServiceLocator.appComponent.logEvent("stomp_audio_call_start", null)

                            handler.removeCallbacksAndMessages(null)
                            if (!callConnected) {

                                connectOrDisconnect(true)

                                CallAudioController.setInCallMode()

                                showToast("Connected", Toast.LENGTH_LONG)

                                startService(
                                    Intent(
                                        this@DummyAudioCallActivity,
                                        AudioCallService::class.java
                                    )
                                )
                            }

                            callConnected = true
                            connecting = false
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * READ_PHONE_STATE is requested in onCreate for this receiver. An incoming or answered phone
     * call ends a connected call as RINGING, which also tells the peer. Before connection it
     * closes the screen through endCall.
     */
    private val phoneStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            runOnUiThread {
                val state = intent?.extras?.getString("state")
                if (state == TelephonyManager.EXTRA_STATE_RINGING || state == TelephonyManager.EXTRA_STATE_OFFHOOK) {
                    if (callConnected) hangUp(HangUpReason.RINGING)
                    else endCall()
                }
            }
        }
    }

    /**
     * Registered for SCO audio state updates. Its scoConnected LiveData feeds bluetoothConnected.
     */
    private val bluetoothReceiver = BluetoothConnectionReceiver()

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.loadFragment(R.id.frameLayout_audioCallActivity_parentContainer, fragment)
    }

    /**
     * For example, a heap buffer with arrayOffset 0, position 2 and remaining 6 yields bytes 2 to
     * 7 as UTF-8.
     */
    private fun decodeBuffer(buffer: ByteBuffer): String =
        try {
            // Neither branch moves the buffer's position. A direct buffer has no array and is
            // copied through a duplicate.
            if (buffer.hasArray()) String(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining(), Charsets.UTF_8)
            else ByteArray(buffer.remaining()).also { buffer.duplicate().get(it) }.toString(Charsets.UTF_8)
        } catch (e: Exception) {
            e.stackTrace.toString()
        }

    /**
     * Maps the reason to the string the server gets and sends it only when callData and its
     * matchId exist. SKIPPED falls to "". A null callTime gives 60, and interrupted or
     * never-connected calls give 0, before the cap by callTimeLimit. For example, a null callTime
     * with a limit of 90 sends "60".
     */
    private fun reportCallEnd(reason: HangUpReason) {
        val endReason = when (reason) {
            HangUpReason.REPORT -> "report"
            HangUpReason.TIMEOUT -> "timeout"
            HangUpReason.HANG_UP_BY_USER, HangUpReason.COINS_OVER, HangUpReason.RINGING -> "hangupbyuser"
            HangUpReason.HANG_UP_BY_OTHER_USER -> "hangupbyotheruser"
            HangUpReason.INTERRUPT_BY_USER -> "interruptbyuser"
            HangUpReason.INTERRUPT_BY_WEB_RTC -> "interruptbywebrtc"
            HangUpReason.NOT_CONNECTED -> "notconnected"
            else -> ""
        }

        ServiceLocator.sessionComponent.callData?.let {
            it.matchId?.let { matchId ->
                // Interrupted or never connected calls are reported with no duration
                val maxDuration =
                    if (reason != HangUpReason.INTERRUPT_BY_USER && reason != HangUpReason.INTERRUPT_BY_WEB_RTC &&
                        reason != HangUpReason.NOT_CONNECTED
                    ) ServiceLocator.sessionComponent.callData?.callTime ?: 60
                    else 0
                val duration = if (maxDuration > callTimeLimit) callTimeLimit else maxDuration
                val request = CallEndedRequest(matchId, endReason, duration.toString(), false)
                callViewModel.sendCallEnded(request)
            }
        }
    }

    /**
     * The socket payload is Base64 (NO_WRAP) of a MySDPModel JSON. The type string is turned into
     * a SessionDescription type by its canonical form. If peerConnection is null the answer is
     * lost, because answerReceived is already set.
     */
    private fun applyRemoteAnswer(message: String) {
        val gson = Gson()
        val remoteSDPModel: MySDPModel =
            gson.fromJson(Base64.decode(message, Base64.NO_WRAP).toString(Charsets.UTF_8), MySDPModel::class.java)

        peerConnection?.setRemoteDescription(
            SdpObserverAdapter("localSetRemote"),
            SessionDescription(
                SessionDescription.Type.fromCanonicalForm(remoteSDPModel.payload.type),
                remoteSDPModel.payload.sdp
            )
        )
    }

    /**
     * Same Base64 JSON wrapping as the SDP messages. IceCandidate takes sdpMid, line index and sdp
     * in that order.
     */
    private fun applyRemoteIceCandidate(message: String) {
        val gson = Gson()
        val candidateModel: MyCandidateModel =
            gson.fromJson(Base64.decode(message, Base64.NO_WRAP).toString(Charsets.UTF_8), MyCandidateModel::class.java)

        peerConnection?.addIceCandidate(
            IceCandidate(
                candidateModel.payload.sdpMid,
                candidateModel.payload.sdpMLineIndex,
                candidateModel.payload.sdp
            )
        )
    }

    /**
     * The answering side's path. The offer must be set as the remote description before sendAnswer
     * asks for an answer.
     */
    private fun handleOffer(message: String) {
        val gson = Gson()
        val remoteSDPModel: MySDPModel =
            gson.fromJson(Base64.decode(message, Base64.NO_WRAP).toString(Charsets.UTF_8), MySDPModel::class.java)
        ServiceLocator.appComponent.logEvent("stomp_audio_offer_received", null)

        val appPayload = Gson().toJson(remoteSDPModel)
        peerConnection?.setRemoteDescription(
            SdpObserverAdapter("localSetRemote"),
            SessionDescription(
                SessionDescription.Type.fromCanonicalForm(remoteSDPModel.payload.type),
                remoteSDPModel.payload.sdp
            )
        )

        sendAnswer()
    }

    private fun startCallSetup() {
        // The active flag is set before receivers and coin checks. It is cleared by endCall,
        // leaveCallScreen and a locked keyguard.
        ServiceLocator.sessionComponent.setAudioCallActivity(true)
        callConnected = false

        registerCallReceivers()
        setupCoinMonitoring()
    }

    /**
     * Registered here and unregistered by hangUp, endCall and onDestroy. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so each of those paths wraps
     * it in try.
     */
    private fun registerCallReceivers() {
        val filter = IntentFilter().apply { addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED) }
        registerReceiver(phoneStateReceiver, filter)

        val bluetoothFilter = IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
        registerReceiver(bluetoothReceiver, bluetoothFilter)
    }

    /**
     * Caller side only. The data channel is created before createOffer so the offer includes it.
     * On success the local description is set and the encoded SDP goes to matchUserId under the
     * key "sdp". Null match data makes nothing.
     */
    private fun createLocalOffer(matchData: CallMatchData?) {
        if (matchData == null) return

        val constraints = MediaConstraints()
        constraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
        dataChannel = peerConnection?.createDataChannel("i_am_connected", DataChannel.Init())
        dataChannel?.registerObserver(dataChannelObserver)

        peerConnection?.createOffer(object : SdpObserverAdapter("localCreateOffer") {
            override fun onCreateSuccess(p0: SessionDescription) {
                super.onCreateSuccess(p0)
                peerConnection?.setLocalDescription(SdpObserverAdapter("rht_localSetLocalDesc"), p0)

                val encodedPayload = callViewModel.encodeSessionDescription(p0)
                val param: Map<String, String> = mapOf("sdp" to encodedPayload)
                val message = PushMessageRequest(matchData.matchUserId ?: "", param, SocketEvent.SDP_OFFER.event)
                requestViewModel.sendMessage(message)
            }
        }, constraints)
    }

    /**
     * With coinsPerMinute 10 and a balance of 8, the state becomes NO_CALLS, searching is set and
     * the coins popup shows. With a balance of 10 or more, the state becomes SEARCHING and
     * startRtcAndTcp runs 3000 ms later on the main handler.
     */
    private fun setupCoinMonitoring() {
        val pid = ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: ""
        CoinsRepository.fetchCoins(pid) { coins ->
            if (keepPolling) {
                keepPolling = false
                if (coinsPerMinute <= coins) {
                    callStateLiveData.value = (SearchState(searchType = SearchState.SearchType.SEARCHING))
                    handler.postDelayed({
                        startRtcAndTcp()
                        ServiceLocator.appComponent.logEvent("stomp_audio_searchingview", null)
                    }, 3000)
                } else {
                    searching = true
                    callStateLiveData.value = (SearchState(searchType = SearchState.SearchType.NO_CALLS))
                    Toast.makeText(this@DummyAudioCallActivity, "Not Enough Coins", Toast.LENGTH_LONG).show()
                    showCoinsOverPopup(coinsPerMinute)
                }
            }
        }

        // Bound to the activity lifecycle, so updates stop when it is destroyed.
        BluetoothConnectionReceiver.scoConnected.observe(this) { bluetoothConnected = it }
    }

    /**
     * Not cancelable by touch or back. The first button runs the action and the second only closes
     * the popup. popupDialog is kept so dismissEndPopup can close it from any path, and
     * onBackPressed closes the previous one before opening another.
     */
    private fun showEndPopup(text: String?, label1: String?, label2: String?, action: () -> Unit) {
        popupDialog = Dialog(this).apply {
            setContentView(R.layout.end_chat_popup)
            setCancelable(false)

            findViewById<TextView>(R.id.textView_endChatPopup_title)?.text = text
            findViewById<Button>(R.id.button_endChatPopup_end)?.apply {
                this.text = label1
                setOnClickListener { action.invoke() }
            }
            findViewById<Button>(R.id.button_endChatPopup_cancel)?.apply {
                this.text = label2
                setOnClickListener {
                    popupDialog?.cancel()
                    popupDialog = null
                }
            }
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }.also { it.show() }
    }

    /**
     * Runs initWebRtc on the IO dispatcher, off the main thread. The scope is not tied to the
     * activity lifecycle.
     */
    private fun startRtcAndTcp() {
        offerSent = false

        CoroutineScope(Dispatchers.IO).launch { initWebRtc() }
    }

    /**
     * Builds in this order: global initialize, factory, audio source and track, configuration,
     * peer connection, track added, then socket connect. The socket connects only after a peer
     * connection exists, so MATCH_FOUND always finds one to offer from. If createPeerConnection
     * returns null, the socket is never connected.
     */
    private fun initWebRtc() {
        CallAudioController.setNormalMode()
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(this).createInitializationOptions())
        val peerConnectionFactoryOptions = PeerConnectionFactory.Options()
        peerConnectionFactory =
            PeerConnectionFactory.builder().setOptions(peerConnectionFactoryOptions)
                .setVideoDecoderFactory(DefaultVideoDecoderFactory(eglBase.eglBaseContext))
                .setVideoEncoderFactory(DefaultVideoEncoderFactory(eglBase.eglBaseContext, false, false))
                .createPeerConnectionFactory()

        val mediaConstraints = MediaConstraints()
        audioSource = peerConnectionFactory?.createAudioSource(mediaConstraints)
        localAudioTrack = peerConnectionFactory?.createAudioTrack("audio0", audioSource)
        val iceServers = requestViewModel.buildIceServers()
        val rtcConfig = PeerConnection.RTCConfiguration(iceServers).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
            enableDtlsSrtp = true
        }
        peerConnection = peerConnectionFactory?.createPeerConnection(rtcConfig, peerObserver)
        if (peerConnection != null) {
            peerConnection?.addTrack(localAudioTrack)

            CoroutineScope(Dispatchers.IO).launch { connectOrDisconnect(false) }
        }
    }

    /**
     * true disconnects the socket. false connects it, with matchLiveData for events and
     * callListener for connection changes.
     */
    private fun connectOrDisconnect(disconnect: Boolean) {
        if (disconnect) requestViewModel.disconnect()
        else requestViewModel.connect(this, matchLiveData, callListener)
    }

    /**
     * Used to send the binary "hangup" message that the peer's onMessage treats as a hang-up.
     */
    private fun encodeString(msg: String) = ByteBuffer.wrap(msg.toByteArray(Charsets.UTF_8))

    /**
     * Does nothing until AUDIO_SCHEDULE_CALL has stored params. It sends a skip for the scheduled
     * match when searching is cancelled ("cancel_search") or when the found user differs. For
     * example, scheduled "u1" and found "u2" sends the skip, while found "u1" sends nothing.
     */
    private fun cancelSearch(matchUserId: String) {
        if (callParams.isEmpty()) return
        if (matchUserId == "cancel_search" || matchUserId != callParams.get("matchUserId")) {
            callViewModel.sendCallSkipped(callParams)
        }
    }

    /**
     * Closes the screen without reportCallEnd or a data-channel message. Back press and an
     * incoming phone call use it before a call connects. The finally block removes the task
     * whether or not the teardown threw.
     */
    private fun endCall() {
        cancelSearch("cancel_search")
        dismissEndPopup()
        CallAudioController.disableBluetoothSco()
        // hangUp restores these itself; here the screen closes without it.
        ServiceLocator.sessionComponent.setAudioCallActivity(false)
        CallAudioController.setNormalMode()

        try {
            connectOrDisconnect(true)
            peerConnection?.close()
            unregisterReceiver(phoneStateReceiver)
            unregisterReceiver(bluetoothReceiver)
            stopService(Intent(this, AudioCallService::class.java))
        } catch (e: Exception) {
            finishAndRemoveTask()
        } finally {
            handler.removeCallbacksAndMessages(null)
            finishAndRemoveTask()
        }
    }

    private fun dismissEndPopup() {
        popupDialog?.cancel()
        popupDialog = null
    }

    /**
     * Needs callData for the target user. Without it no answer is created. The answer goes to
     * matchUserId under the key "sdp", the same as an offer.
     */
    private fun sendAnswer() {
        ServiceLocator.sessionComponent.callData?.let {
            peerConnection?.createAnswer(object : SdpObserverAdapter("localCreateAns") {
                override fun onCreateSuccess(p0: SessionDescription) {
                    super.onCreateSuccess(p0)
                    peerConnection?.setLocalDescription(SdpObserverAdapter("localSetLocal"), p0)

                    val encodedPayload = callViewModel.encodeSessionDescription(p0)
                    val param: Map<String, String> = mapOf("sdp" to encodedPayload)
                    val message =
                        PushMessageRequest(it.matchUserId ?: "", data = param, type = SocketEvent.SDP_ANSWER.event)
                    requestViewModel.sendMessage(message)
                }
            }, MediaConstraints())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The locale is applied before setContentView so the layout's strings use the session
        // language.
        LocaleWrapper().wrapWithLocale(this, ServiceLocator.sessionComponent.language)
        setContentView(R.layout.activity_audio_call)

        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // A locked keyguard finishes the task and clears the session's audio-call flag.
        if (keyguardManager.isKeyguardLocked) {
            finishAndRemoveTask()
            ServiceLocator.sessionComponent.setAudioCallActivity(false)
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        coinsPerMinute = ServiceLocator.sessionComponent.chatCoinsData?.getCount() ?: 0

        // SCO is enabled at start. endCall disables it again.
        CallAudioController.enableBluetoothSco()

        showFragment(AudioSearchFragment())
        // Both permissions must already be granted. RECORD_AUDIO feeds the local track, and
        // READ_PHONE_STATE feeds phoneStateReceiver.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
        ) {

            if (isOnline()) startCallSetup()
            else findViewById<View>(R.id.constraintLayout_parent_audioCall).showSnackbar(
                getString(R.string.no_internet_found_check_your_connection_or_try_again),
                Snackbar.LENGTH_SHORT
            )

        } else {
            // onRequestPermissionsResult checks for this same request code.
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE
                ), 420
            )
        }
    }

    /**
     * The prompt depends on the phase, in priority order: connected, connecting, searching with
     * too few coins (closes at once), and otherwise searching. Each popup action leads to hangUp
     * or endCall.
     */
    override fun onBackPressed() {
        dismissEndPopup()

        when {
            callConnected -> showEndPopup(
                getString(R.string.do_you_really_want_to_end_the_call),
                getString(R.string.end),
                getString(R.string.no)
            ) { hangUp(HangUpReason.HANG_UP_BY_USER) }
            connecting -> showEndPopup(
                getString(R.string.are_you_sure_to_stop_connecting),
                getString(R.string.stop),
                getString(R.string.no)
            ) { hangUp(HangUpReason.INTERRUPT_BY_USER) }
            searching -> endCall()
            else -> showEndPopup(
                getString(R.string.are_you_sure_to_stop_searching),
                getString(R.string.stop),
                getString(R.string.no)
            ) { endCall() }
        }
    }

    /**
     * Repeats the teardown for when hangUp or endCall have not run. The catch absorbs the
     * unregister failure when they have. Disposal sits outside the try so it still runs. The
     * connection is disposed before its track, source and factory, and the EGL context is released
     * last.
     */
    override fun onDestroy() {
        super.onDestroy()

        try {
            dismissEndPopup()
            handler.removeCallbacksAndMessages(null)
            connectOrDisconnect(true)
            unregisterReceiver(phoneStateReceiver)
            unregisterReceiver(bluetoothReceiver)
            stopService(Intent(this, AudioCallService::class.java))
            peerConnection?.close()
        } catch (ignored: Exception) {
        }
        peerConnection?.dispose()
        localAudioTrack?.dispose()
        audioSource?.dispose()
        peerConnectionFactory?.let {
            it.dispose()
            eglBase.release()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The results follow the order requested in onCreate, so index 1 is READ_PHONE_STATE. Any
        // denial shows the explanation and closes the task.
        if (requestCode == 420 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
            grantResults[1] == PackageManager.PERMISSION_GRANTED
        ) {

            startCallSetup()
        } else {
            Toast.makeText(
                baseContext,
                getString(R.string.audio_permission_explanation),
                Toast.LENGTH_LONG
            ).show()
            finishAndRemoveTask()
        }
    }

    fun setMicMuted(muted: Boolean) {
        if (muted) ServiceLocator.appComponent.logEvent("stomp_audio_mphone_mute", null)
        CallAudioController.muteMicrophone(muted)
    }

    /**
     * While a Bluetooth SCO link is up, the speaker switch only shows a toast.
     */
    fun setSpeakerOn(on: Boolean) {
        if (bluetoothConnected) runOnUiThread { Toast.makeText(this@DummyAudioCallActivity, "Connected with Bluetooth", Toast.LENGTH_LONG).show() }
        else {
            if (!on) ServiceLocator.appComponent.logEvent("stomp_audio_speaker_mute", null)
            CallAudioController.setSpeakerphone(on)
        }
    }

    /**
     * Called from outside with the call duration. The local balance is checked against
     * coinsPerMinute before the server request. For example, with a rate of 10, a balance of 25
     * sends the request and a balance of 5 hangs up as COINS_OVER. Without userCoinsData nothing
     * happens.
     */
    fun deductCoinsPerMinute(duration: Int) {
        if (coinsPerMinute == 0) return

        ServiceLocator.sessionComponent.userCoinsData?.let {
            it.coins_balance.toString()
            if ((it.coins_balance ?: 0) >= coinsPerMinute) {
                ServiceLocator.sessionComponent.callData?.let {
                    val param = mapOf(
                        "match_id" to (it.matchId ?: ""),
                        "amount" to coinsPerMinute,
                        "action" to "audio_chat_per_min",
                        "duration" to duration
                    )
                    // A failed deduction and a request error both end the call as COINS_OVER,
                    // which removes the task in leaveCallScreen.
                    callViewModel.sendCallMapRequest(param).observe(this) {
                        it.response?.let {
                            val response = it as DeductChatCoinResponse
                            if (response.success) ServiceLocator.appComponent.logEvent("success_coin_deduct_per_min", null)
                            else {
                                ServiceLocator.appComponent.logEvent("out_of_coins_at_call", null)
                                showToast(getString(R.string.oops_you_re_out_of_coins), Toast.LENGTH_SHORT, Gravity.CENTER)
                                hangUp(HangUpReason.COINS_OVER)
                            }
                        }
                        if (it.error != null) {
                            ServiceLocator.appComponent.logEvent("connectivity_error", null)
                            showToast(getString(R.string.poor_internet_connectivity), Toast.LENGTH_SHORT, Gravity.CENTER)
                            hangUp(HangUpReason.COINS_OVER)
                        }
                    }
                }
            } else {
                showToast(getString(R.string.oops_you_re_out_of_coins), Toast.LENGTH_SHORT, Gravity.CENTER)
                ServiceLocator.appComponent.logEvent("out_of_coins_at_call", null)
                hangUp(HangUpReason.COINS_OVER)
            }
        }
    }

    /**
     * The crediting counterpart to deductCoinsPerMinute. It runs only while the audio-call flag is
     * set. The amount comes from the app configuration's audio value, or 5 when absent, and any
     * failure ends the call as COINS_OVER.
     */
    fun addCoinsPerMinute(duration: Int) {
        if (!ServiceLocator.sessionComponent.audioCallActivity) return

        ServiceLocator.sessionComponent.callData?.let {
            val param: Map<String, Any> = mapOf(
                "match_id" to (it.matchId ?: ""),
                "amount" to (ServiceLocator.sessionComponent.checkAppVersion?.hostCoinsOnAction?.audio
                    ?: 5),
                "action" to "host_audio_chat",
                "duration" to duration
            )
            callViewModel.sendCallMapUpdate(param).observe(this) {
                it.response?.let {
                    val response = it as DeductChatCoinResponse
                    if (response.success) ServiceLocator.appComponent.logEvent("success_coin_added_per_min", null)
                    else {
                        showToast(getString(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT, Gravity.CENTER)
                        hangUp(HangUpReason.COINS_OVER)
                    }
                }
                if (it.error != null) {
                    showToast(getString(R.string.poor_internet_connectivity), Toast.LENGTH_SHORT, Gravity.CENTER)
                    ServiceLocator.appComponent.logEvent("connectivity_error", null)
                    hangUp(HangUpReason.COINS_OVER)
                }
            }
        }
    }

    /**
     * Gifts coins to the matched user, but only when both hasEnoughCoins and showCoinsOverPopup
     * return true for the amount. The server message is shown whether the gift succeeds or fails.
     */
    fun requestCoinsForHost(amount: Int) {
        ServiceLocator.sessionComponent.callData?.let {
            if (hasEnoughCoins(amount)) {
                if (showCoinsOverPopup(amount)) {
                    val param = mapOf("send_to" to (it.matchUserId ?: ""), "amount" to amount, "gift_for" to "audio")
                    showToast(getString(R.string.sending_coins), Toast.LENGTH_SHORT, Gravity.CENTER)

                    giftViewModel.giftCoins(param)?.observe(this) {
                        it.response?.let {
                            val response = it as GiftCoinsResponse
                            if (response.success) showToast(response.message.orEmpty(), Toast.LENGTH_SHORT, Gravity.CENTER)
                            else showToast(response.message.orEmpty(), Toast.LENGTH_SHORT, Gravity.CENTER)
                        }
                        if (it.error != null) showToast(getString(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT, Gravity.CENTER)
                    }
                }
            } else showToast(getString(R.string.oops_you_re_out_of_coins), Toast.LENGTH_SHORT, Gravity.CENTER)
        }
    }

    /**
     * Idempotent in effect: it sets peerConnection to null, so a second call skips the message,
     * the report and the disconnect. isFinishing stops a second screen change.
     */
    fun hangUp(reason: HangUpReason = HangUpReason.SKIPPED) {
        dismissEndPopup()

        if (reason != HangUpReason.SKIPPED && reason != HangUpReason.INTERRUPT_BY_WEB_RTC &&
            reason != HangUpReason.INTERRUPT_BY_USER && reason != HangUpReason.NOT_CONNECTED
        ) ServiceLocator.appComponent.logEvent("stomp_audio_call_end", null)
        if (reason == HangUpReason.INTERRUPT_BY_USER) ServiceLocator.appComponent.logEvent("stomp_interruptbyuser", null)

        vibrateDevice()

        try {
            if (peerConnection != null) {
                // A "hangup" message goes to the peer only when this side ends the call (user,
                // report or phone ring). When the other side ended it, there is nobody to tell.
                if (reason == HangUpReason.HANG_UP_BY_USER || reason == HangUpReason.REPORT || reason == HangUpReason.RINGING)
                    dataChannel?.send(DataChannel.Buffer(encodeString("hangup"), true))
                // && binds tighter than ||, so offerSent limits only TIMEOUT, INTERRUPT_BY_WEB_RTC
                // and NOT_CONNECTED. The other listed reasons are always reported.
                if (reason == HangUpReason.REPORT || reason == HangUpReason.HANG_UP_BY_USER ||
                    reason == HangUpReason.HANG_UP_BY_OTHER_USER ||
                    reason == HangUpReason.TIMEOUT && offerSent ||
                    reason == HangUpReason.INTERRUPT_BY_USER ||
                    reason == HangUpReason.INTERRUPT_BY_WEB_RTC && offerSent ||
                    reason == HangUpReason.NOT_CONNECTED && offerSent
                ) reportCallEnd(reason)

                connectOrDisconnect(true)
                peerConnection?.close()
            }
            peerConnection = null

            // Audio routing is reset before the receivers are unregistered. If unregistering
            // throws because endCall or an earlier hangUp already did it, the finally block still
            // leaves the screen.
            try {
                CallAudioController.setSpeakerphone(false)
                CallAudioController.muteMicrophone(false)
                CallAudioController.setNormalMode()

                unregisterReceiver(phoneStateReceiver)
                unregisterReceiver(bluetoothReceiver)
                stopService(Intent(this@DummyAudioCallActivity, AudioCallService::class.java))
            } catch (e: Exception) {
                dismissEndPopup()
            } finally {
                if (!isFinishing) leaveCallScreen(reason)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            dismissEndPopup()
        }
    }

    /**
     * Most reasons restart this activity with its own intent, marked isCreated false, for a fresh
     * search. RINGING and COINS_OVER remove the task instead. The flag is cleared here because
     * hangUp does not clear it itself.
     */
    private fun leaveCallScreen(reason: HangUpReason) {
        val intent = intent
        intent.putExtra("isCreated", false)

        dismissEndPopup()
        ServiceLocator.sessionComponent.setAudioCallActivity(false)
        if (reason != HangUpReason.RINGING &&
            reason != HangUpReason.COINS_OVER
        ) {
            finish()
            startActivity(intent)
        } else finishAndRemoveTask()
    }
}
