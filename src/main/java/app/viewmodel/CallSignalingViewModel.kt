/*
 * Runs a STOMP-over-WebSocket signaling channel for calls. connect builds a client, opens it and
 * watches its lifecycle; once the socket opens, it subscribes to the user's topic and tells the
 * listener one second later. Each topic message is parsed as JSON, routed by its "type" field, and
 * set on the caller's LiveData as a CallingData pair of event and payload. On a connection error
 * it drops every subscription and polls for network every two seconds, then calls connect again
 * with the same LiveData and listener. Outgoing messages go to paths keyed by the user id, and
 * every Rx subscription sits in one list so that clearState or disconnect can drop them together.
 */
package app.viewmodel

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.audio.request.PushMessageRequest
import app.audio.response.AudioCallResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.velvitix.android.dataModels.audio_call.CallMatchData
import com.velvitix.android.network.ApiClient
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.SocketEvent
import com.velvitix.android.utils_new.isOnline
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.webrtc.PeerConnection
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import ua.naiksoftware.stomp.LifecycleEvent
import ua.naiksoftware.stomp.Stomp
import ua.naiksoftware.stomp.client.StompClient
import java.util.Locale
import java.util.concurrent.TimeUnit

class CallSignalingViewModel : ViewModel() {

    private val logTag = "stomp_calling"

    /**
     * Replaced by each connect and set to null by disconnect or a reconnect; every use is
     * null-safe, so sends made while it is null do nothing.
     */
    private var stompClient: StompClient? = null
    /**
     * Posts the delayed onConnected call and the network retries on the main thread; disconnect
     * removes everything still pending on it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var retryRunnable: Runnable? = null
    /**
     * Read once when the ViewModel is built and used in the topic name and both send destinations.
     */
    private val userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: ""
    /**
     * Holds the lifecycle, topic and send subscriptions so they can all be unsubscribed in one
     * pass.
     */
    private val subscriptions = ArrayList<Subscription>()
    /**
     * Set true by the first MATCH_FOUND and never reset here; while true, later MATCH_FOUND
     * messages and sendConnect calls are ignored.
     */
    private var matchFound = false
    /**
     * Kept with connectionListener so that waitForNetwork can pass both back into connect.
     */
    private var callData: MutableLiveData<CallingData>? = null
    private var connectionListener: ConnectionListener? = null

    /**
     * Given as the onError action, so a failed stream ends quietly instead of RxJava reporting a
     * missing error handler.
     */
    private object NoOpErrorHandler : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            //do nothing
        }
    }

    /**
     * The type of data depends on the event: CallMatchData for MATCH_FOUND, String for
     * ICE_CANDIDATE, SDP_OFFER, SDP_ANSWER and CALL_SKIP, and AudioCallResponse for
     * AUDIO_SCHEDULE_CALL.
     */
    data class CallingData(
        val callBacks: SocketEvent, val data: Any
    )

    /**
     * onConnected fires about one second after the socket opens; onDisconnected fires on a
     * lifecycle ERROR or CLOSED.
     */
    interface ConnectionListener {
        fun onConnected()
        fun onDisconnected()
    }

    /**
     * Every call builds a new client and replaces the stored LiveData and listener. The older
     * client's subscriptions are dropped first (clearState), so it re-arms no retry.
     */
    fun connect(
        context: Context,
        data: MutableLiveData<CallingData>?,
        listener: ConnectionListener?
    ) {
        callData = data
        connectionListener = listener

        // The one-second connect timeout makes an unreachable server fail fast into the ERROR
        // branch, which starts the network wait.
        val httpClient = OkHttpClient.Builder()
            .callTimeout(2, TimeUnit.MINUTES)
            .connectTimeout(1, TimeUnit.SECONDS)
            .readTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .build()

        stompClient = Stomp.over(
            Stomp.ConnectionProvider.OKHTTP,
            "${ApiClient.videoSocketUrl}/websocketApp/websocket",
            null,
            httpClient
        )

        // Asks the client to send a heartbeat every 1000 ms, so the server can detect a dead
        // connection.
        stompClient?.withClientHeartbeat(1000)

        clearState()

        // Open connection to backend
        stompClient?.connect()

        // Observe lifecycle and subscribe to an app-specific STOMP topic
        stompClient?.let { client ->
            val subscription = client.lifecycle()
                ?.doOnError { logTag }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ event ->
                    when (event.type) {
                        // The topic can only be subscribed once the socket is open.
                        LifecycleEvent.Type.OPENED -> {
                            logTag
                            subscribeToTopic()
                            // The listener is told 1000 ms after opening; disconnect cancels this
                            // if it is still pending.
                            mainHandler.postDelayed({
                                connectionListener?.onConnected()
                            }, 1000)
                        }

                        // Subscriptions are cleared before the network wait, so this client's
                        // lifecycle stream stops and its reconnect happens only through the fresh
                        // client that connect builds.
                        LifecycleEvent.Type.ERROR -> {
                            connectionListener?.onDisconnected()
                            logTag
                            "Stomp connection error ${event.exception?.message}"
                            clearState()
                            waitForNetwork(context)
                        }

                        // Unlike ERROR, a close only clears the subscriptions and notifies the
                        // listener; no reconnect is scheduled.
                        LifecycleEvent.Type.CLOSED -> {
                            clearState()
                            connectionListener?.onDisconnected()
                            logTag
                        }
                        else -> logTag
                    }

                }, { error ->
                    logTag
                    "doOnError ${error.message}"
                })
            // Because the lifecycle subscription is in the same list, clearState also stops
            // lifecycle handling.
            subscription?.let { subscriptions.add(it) }
        }


    }

    /**
     * Uses the first two entries of iceServerDetails when the list is present, so the list needs
     * at least two entries; with no version data it falls back to the two fixed URLs, and both
     * servers get the same credentials.
     */
    fun buildIceServers(): ArrayList<PeerConnection.IceServer> {
        val iceServers = ArrayList<PeerConnection.IceServer>()
        val iceData = ServiceLocator.sessionComponent.checkAppVersion
        val iceServer: PeerConnection.IceServer = PeerConnection.IceServer.builder(
            iceData?.iceServerDetails?.get(0) ?: "stun:203.0.113.10:3478"
        ).setUsername("<TURN_USERNAME>").setPassword("<TURN_PASSWORD>").createIceServer()
        val iceServer1: PeerConnection.IceServer = PeerConnection.IceServer.builder(
            iceData?.iceServerDetails?.get(1) ?: "turn:203.0.113.10:3478"
        ).setUsername("<TURN_USERNAME>").setPassword("<TURN_PASSWORD>").createIceServer()
        iceServers.add(iceServer)
        iceServers.add(iceServer1)
        return iceServers
    }

    /**
     * Unsubscribing before disconnecting means the CLOSED event this causes is not observed, so
     * onDisconnected is not called.
     */
    fun disconnect() {
        clearState()
        stompClient?.disconnect()
        stompClient = null
        // Clearing the handler stops the waitForNetwork polling loop and any pending onConnected
        // call.
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Only unsubscribes and empties the list; it neither closes the socket nor cancels handler
     * callbacks.
     */
    private fun clearState() {
        subscriptions.forEach { it.unsubscribe() }
        subscriptions.clear()
    }


    // Checks every 2 seconds until the device is online, then reconnects.
    private fun waitForNetwork(context: Context) {
        // When the device is online, the client reference is dropped and connect builds a fresh
        // one.
        retryRunnable = object : Runnable {
            override fun run() {
                logTag
                if (context.isOnline()) {
                    logTag
                    stompClient = null
                    connect(context, callData, connectionListener)
                } else {
                    // Reposts itself: if the device is offline for 5 s, checks run at 0, 2, 4 and
                    // 6 s, and the reconnect happens at 6 s.
                    mainHandler.postDelayed(this, 2_000)
                }
            }

        }
        // A zero delay runs the first check on the next main-loop pass instead of inside the ERROR
        // handler.
        retryRunnable?.let { mainHandler.postDelayed(it, 0) }
    }

    /**
     * Called only from the OPENED branch.
     */
    private fun subscribeToTopic() {
        val subscription =
            stompClient?.topic("/topic/$userId")
                ?.doOnError(NoOpErrorHandler)
                ?.observeOn(AndroidSchedulers.mainThread())
                // Each event is set at once on the main thread: postValue kept only the last of two
                // events handled in one main-loop turn, and so lost a MATCH_FOUND followed by its offer.
                ?.subscribe(Action1 { topicMessage ->
                    val responseJson = JSONObject(topicMessage.payload)
                    logTag
                    "Received ${topicMessage.payload}"
                    // Messages without "type" are ignored. The type is uppercased with
                    // Locale.ENGLISH, so a lowercase type still matches the event names whatever
                    // the device locale is.
                    if (responseJson.has("type")) {
                        val type = responseJson.getString("type").uppercase(Locale.ENGLISH)
                        if (type == SocketEvent.ADD_TO_QUEUE.event) {
                            // Clears the stored match without emitting any LiveData event.
                            ServiceLocator.sessionComponent.callData = null
                        } else if (type == SocketEvent.MATCH_FOUND.event) {
                            if (!matchFound) { // only the first match is handled
                                logTag
                                "Received ${topicMessage.payload}"
                                matchFound = true
                                // Stored in the session so that logCallRequest can later read
                                // matchId and matchUserId.
                                ServiceLocator.sessionComponent.callData = Gson().fromJson(
                                        topicMessage.payload,
                                        CallMatchData::class.java
                                    )
                                callData?.setValue(
                                    CallingData(
                                        SocketEvent.MATCH_FOUND, ServiceLocator.sessionComponent.callData!!
                                    )
                                )
                            }
                        } else if (type == SocketEvent.ICE_CANDIDATE.event) {
                            "Received ${topicMessage.payload}"
                            // getJSONObject throws when "data" is missing, and the cast throws
                            // when "ice" is not a String.
                            val data = responseJson.getJSONObject("data")
                            val sdp = data["ice"] as String
                            callData?.setValue(CallingData(SocketEvent.ICE_CANDIDATE, sdp))
                        } else if (type == SocketEvent.SDP_OFFER.event) {
                            logTag
                            "Received ${topicMessage.payload}"
                            val data = responseJson.getJSONObject("data")
                            // SDP_OFFER and SDP_ANSWER share this shape: a string at data.sdp.
                            val sdp = data["sdp"] as String
                            callData?.setValue(CallingData(SocketEvent.SDP_OFFER, sdp))
                        } else if (type == SocketEvent.SDP_ANSWER.event) {
                            logTag
                            "Received ${topicMessage.payload}"
                            val data = responseJson.getJSONObject("data")
                            val sdp = data["sdp"] as String
                            callData?.setValue(CallingData(SocketEvent.SDP_ANSWER, sdp))
                        } else if (type == SocketEvent.AUDIO_SCHEDULE_CALL.event) {
                            logTag
                            "Received ${topicMessage.payload}"
                            // match_id and match_user_id are read from the top level of the
                            // message, not from "data"; status, flag and the "SCHEDULE" type are
                            // fixed.
                            val status = "success"
                            val data = true
                            val details = responseJson.getString("match_id")
                            val matchUserId = responseJson.getString("match_user_id")
                            callData?.setValue(
                                CallingData(
                                    SocketEvent.AUDIO_SCHEDULE_CALL,
                                    AudioCallResponse(
                                        status,
                                        data,
                                        "SCHEDULE",
                                        details,
                                        matchUserId
                                    )
                                )
                            )
                        } else if (type == SocketEvent.CALL_SKIP.event) {
                            // Any parsing failure is caught here, so a malformed skip message does
                            // not end the topic subscription.
                            try {
                                logTag
                                "Received ${topicMessage.payload}"
                                val data = responseJson.getJSONObject("data")
                                val matchId = data["matchId"] as String
                                callData?.setValue(CallingData(SocketEvent.CALL_SKIP, matchId))
                            } catch (e: Exception) {
                                logTag
                                "Exception ${e.localizedMessage}"
                            }
                        }
                    }
                }, Action1 {
                    // Runs when the stream errors, including on an exception thrown while handling
                    // a message. The subscription then ends, and the topic is subscribed again
                    // only on the next OPENED.
                    logTag
                    "onError should not be printed! ${it.printStackTrace()}"
                })
        subscription?.let { subscriptions.add(it) }
    }


    /**
     * Writes a call request to Firebase.
     *
     * Creates a map with match_id, request_type and the current timestamp and writes it to
     * the "callsignaling/{matchUserId}/request" node.
     *
     * @param requestType The type of request being written.
     */
    fun logCallRequest(requestType: String) {
        // Reads the match stored by MATCH_FOUND; once ADD_TO_QUEUE has cleared it, nothing is
        // written.
        val matchData = ServiceLocator.sessionComponent.callData

        matchData?.let { data ->
            val requestMap: MutableMap<String, Any?> = mutableMapOf(
                "match_id" to data.matchId,
                "request_type" to requestType,
                "request_time" to System.currentTimeMillis()
            )

            // setValue overwrites the request node, so only the latest request per matchUserId is
            // kept.
            ServiceLocator.databaseReference
                .child("callsignaling")
                .child(data.matchUserId ?: "")
                .child("request")
                .setValue(requestMap)
                .addOnCompleteListener(CompletionListener)
        }
    }

    /**
     * The task result is read but not acted on, so a failed write goes unreported.
     */
    private object CompletionListener : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            task.isSuccessful
        }
    }


    /**
     * Once a match has been found, calls to this method send nothing.
     */
    fun sendConnect(callRequest: String) {

        if (!matchFound) {
            "user id: $userId"
            // Errors are dropped through NoOpErrorHandler; with no client, nothing is sent.
            val subscription = stompClient?.send("/app/connect/$userId", callRequest)
                ?.subscribe(EmptyAction, NoOpErrorHandler)
            subscription?.let { subscriptions.add(it) }
        }

    }

    fun sendMessage(message: PushMessageRequest) {
        // Serialized with Gson; unlike sendConnect, this is not gated by matchFound.
        val json = Gson().toJson(message)
        val subscription = stompClient?.send("/app/message/$userId", json)
            ?.subscribe(EmptyAction, NoOpErrorHandler)
        // Send subscriptions build up in the list until clearState runs.
        subscription?.let { subscriptions.add(it) }
    }
}
