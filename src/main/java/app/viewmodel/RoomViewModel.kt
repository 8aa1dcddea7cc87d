/*
 * Runs one watch-together room over a STOMP websocket and exposes its events as LiveData. connect
 * builds a client; on OPENED, subscribeToTopic listens on the room topic and the getRedisUsers
 * destination, then joinRoom announces the user and requests the user list. Incoming frames are
 * dispatched by their "type" field into LiveData streams or into chat rows stored through the
 * repository, which chatMessages pages out. Outgoing actions send a Gson-serialized request with
 * the current user's id and roomId, and do nothing while no client exists. CLOSED while active
 * starts a main-thread reconnect loop; disconnect clears flags, client, stored messages and
 * pending retries.
 */
package app.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.video.dto.VideoRoomData
import app.repository.WatchAndChatRepository
import app.chat.WatchAndChatMessage
import app.network.request.ChatRequest
import app.network.request.PurchaseRequest
import app.room.model.GetRedisUser as GetRedisUserResponse
import app.room.model.JoinRequest
import app.room.model.JoinResponse
import app.room.model.RemoveUserRequest
import app.room.model.StompMessageRequest
import app.room.model.StompMessageResponse
import app.room.model.VideoDataRequest
import app.room.model.VideoDataResponse
import com.google.gson.Gson
import com.velvitix.android.network.ApiClient
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.VideoCommand
import com.velvitix.android.utils_new.isOnline
import okhttp3.OkHttpClient
import org.json.JSONObject
import rx.functions.Action0
import rx.functions.Action1
import rx.Subscription
import ua.naiksoftware.stomp.LifecycleEvent
import ua.naiksoftware.stomp.Stomp
import ua.naiksoftware.stomp.client.StompClient
import ua.naiksoftware.stomp.client.StompMessage
import java.util.concurrent.TimeUnit

class RoomViewModel : ViewModel() {

    /**
     * Replaced by each connect and set to null by disconnect and by the reconnect runnable; every
     * send uses a safe call, so while it is null outgoing requests are skipped.
     */
    private var stompClient: StompClient? = null
    /**
     * Interpolated into every destination path; it stays null until connect, and a null videoRoom
     * yields paths ending in the text null.
     */
    private var roomId: String? = null
    private var reconnectTask: Runnable? = null
    /**
     * Kept so loadRoomAdmin can unsubscribe the previous getRoomAdmin listener first; otherwise
     * each ADMIN_LEFT would add a listener and every admin reply would decrement the count once
     * per listener.
     */
    private var roomAdminSubscription: Subscription? = null
    /**
     * Saved so the reconnect runnable can call connect again with the same room after the socket
     * closes.
     */
    private var currentRoom: VideoRoomData? = null

    //room information
    val participantCount = MutableLiveData<Int?>()
    /**
     * Working count behind participantCount; LiveData only receives the values posted from it.
     * Nothing keeps it at or above zero.
     */
    private var participants = 0

    private val chatRepository: WatchAndChatRepository by lazy(ChatRepositoryFactory)

    private var pagedChatMessages: LiveData<PagedList<WatchAndChatMessage>>? = null

    val chatMessages: LiveData<PagedList<WatchAndChatMessage>>
        get() {
            // Each read builds a new LiveData paged list over the DAO's data source factory, 10
            // items per page, and overwrites pagedChatMessages, so two reads give two separate
            // LiveData instances.
            val dataSourceFactory = chatRepository.chatDao.getPagedPlayers()
            pagedChatMessages = LivePagedListBuilder<Int, WatchAndChatMessage>(
                dataSourceFactory,
                10
            ).build()
            return pagedChatMessages as LiveData<PagedList<WatchAndChatMessage>>
        }

    fun loadChatMessages(chatRequest: ChatRequest): MutableLiveData<ApiResponse> {
        return chatRepository.sendChatRequest(chatRequest)
    }

    val logTag = "StompCallListener"
    val joinedState = MutableLiveData<Boolean>()
    val roomInfo = MutableLiveData<JoinResponse>()
    val videoEvents = MutableLiveData<VideoDataResponse>()
    val durationEvents = MutableLiveData<VideoDataResponse>()
    val removeUserEvents = MutableLiveData<JoinResponse>()
    /**
     * Set to 1 after OPENED and 0 after CLOSED or ERROR; postValue hands the value to the main
     * thread whichever thread delivers the lifecycle event.
     */
    val connectionState = MutableLiveData<Int>()

    /**
     * Posted from a CLOSE_ROOM frame; the view model itself neither disconnects nor clears
     * anything when the room closes.
     */
    val roomClosedEvents = MutableLiveData<JoinResponse>()

    private var active = true

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set by the current user's first Joined notice and used to drop repeated self-join notices.
     */
    private var joined = false

    /**
     * Wraps the text with the current user's id and roomId and sends it to the room's sendMessage
     * destination. No chat row is written here; rows are stored only from MESSAGE frames on the
     * room topic.
     */
    fun sendChatMessage(message: String) {
        val chatMessageRequest =
            StompMessageRequest(
                message,
                ServiceLocator.sessionComponent?.onboardingData?.userData?.id,
                roomId
            )

        val jsonString = Gson().toJson(chatMessageRequest)
        stompClient?.send("/app/sendMessage/$roomId", jsonString)?.subscribe()
    }

    /**
     * Publishes player commands keyed by VideoCommand event names; receivers drop VIDEO_SYNC
     * frames whose userId matches their own, so the sender does not act on its own echo.
     */
    fun sendVideoSync(videoData: Map<String, String>) {
        val videoDataRequest = VideoDataRequest(
            ServiceLocator.sessionComponent?.onboardingData?.userData?.id,
            roomId,
            videoData
        )
        val jsonString = Gson().toJson(videoDataRequest)
        stompClient?.send("/app/videoSync/$roomId", jsonString)?.subscribe()
    }

    fun loadWatchTogetherChat(watchTogetherChatRequest: PurchaseRequest): MutableLiveData<ApiResponse> {
        return chatRepository.watchTogetherChatRequest(watchTogetherChatRequest)
    }

    fun clearMessages() {
        chatRepository.deleteMessage()
    }

    /**
     * The local clock replaces whatever date the message carried, including the date copied from a
     * MESSAGE frame, before the row is stored.
     */
    private fun insertMessage(message: WatchAndChatMessage) {
        message.date = System.currentTimeMillis()
        chatRepository.addNewMessage(message)
    }

    /**
     * Asks for removeUserId to be removed from the room; the local count and removeUserEvents
     * change only when a REMOVE_USER frame arrives.
     */
    fun removeUser(removeUserId: String) {
        val removeUserRequest = RemoveUserRequest(
            ServiceLocator.sessionComponent?.onboardingData?.userData?.id,
            removeUserId,
            roomId
        )

        stompClient?.send("/app/removeUser/" + roomId, Gson().toJson(removeUserRequest))?.subscribe()
    }

    /**
     * Sends the same JoinRequest body as joinRoom to the closeRoom destination and changes no
     * local state; roomClosedEvents is posted only from a CLOSE_ROOM frame.
     */
    fun closeRoom() {
        val joinRequest = JoinRequest(ServiceLocator.sessionComponent?.onboardingData?.userData?.id, roomId)

        val jsonString = Gson().toJson(joinRequest)
        jsonString.toString()
        stompClient?.send("/app/closeRoom/$roomId", jsonString)?.subscribe()
    }

    /**
     * Stores the room, re-arms active so a later CLOSED triggers retries, and builds a fresh
     * client; each retry calls this again, repeating the whole setup including topic
     * subscriptions.
     */
    fun connect(room: VideoRoomData?, context: Context) {
        this.currentRoom = room
        this.roomId = room?.videoRoom
        this.active = true

        // A one-second connect timeout makes an unreachable server fail quickly, while reads and
        // writes may wait up to a minute and a whole call up to two.
        val okHttpClient = OkHttpClient.Builder()
            .callTimeout(2, TimeUnit.MINUTES)
            .connectTimeout(1, TimeUnit.SECONDS)
            .readTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .build()
        val intervalMillis = 1000

        stompClient = Stomp.over(
            Stomp.ConnectionProvider.OKHTTP,
            ApiClient.watchTogetherSocketUrl + "/websocketApp/websocket",
            null,
            okHttpClient
        )

        // Configured before connect() so the heartbeat setting is in place when the CONNECT frame
        // is sent.
        stompClient?.withClientHeartbeat(intervalMillis)
        onSessionReset()
        stompClient?.connect()
        stompClient?.lifecycle()
            ?.subscribe(object : Action1<LifecycleEvent> {
                @SuppressLint("CheckResult")
                override fun call(lifecycleEvent: LifecycleEvent?) {
                    when (lifecycleEvent?.type) {
                        LifecycleEvent.Type.OPENED -> {
                            Log.d(logTag, "Stomp connection opened")
                            // Topics are subscribed only after the socket is open; each reconnect
                            // builds a new client, so this runs again for every successful
                            // connection.
                            subscribeToTopic()
                            connectionState.postValue(1)
                        }

                        LifecycleEvent.Type.CLOSED -> {
                            onSessionReset()
                            connectionState.postValue(0)
                            Log.d(logTag, "Stomp connection closed")
                            // active becomes false in disconnect() and true again in connect().
                            // After a deliberate disconnect, a CLOSED event does not retry until
                            // connect() is called again.
                            if (active) {
                                Log.e(logTag, "StateChange: SC_GONE, retry to connect")
                                scheduleReconnect(context)
                            }
                        }

                        // ERROR only reports state and logs; it does not schedule a reconnect,
                        // which comes solely from a CLOSED event while active.
                        LifecycleEvent.Type.ERROR -> {
                            connectionState.postValue(0)
                            Log.e(logTag, "Stomp 1", lifecycleEvent?.exception)
                        }

                        else -> {
                            Log.e(logTag, "Stomp 2")
                        }
                    }

                }
            }, object : Action1<Throwable> {
                override fun call(throwable: Throwable) {
                    Log.e(logTag, "doOnError " + throwable.message)
                }
            })

    }

    // Retries the connection every 2 seconds until the device is online again
    private fun scheduleReconnect(context: Context) {
        // The runnable re-posts itself through this while the device is offline, 2000 ms at a
        // time, and stops after calling connect once online.
        val runnable: Runnable = object : Runnable {
            override fun run() {
                if (context.isOnline()) {
                    Log.d(logTag, "Trying to reconnect to websocket")
                    stompClient = null
                    connect(currentRoom, context)
                } else {
                    mainHandler.postDelayed(this, 2000L)
                }
            }
        }

        reconnectTask = runnable
        mainHandler.postDelayed(runnable, 0L)
    }

    private fun onSessionReset() {
    }

    @SuppressLint("CheckResult")
    private fun subscribeToTopic() {

        // Room topic frames are JSON objects with a "type" field; frames without it, or with a
        // type not listed below, are read and ignored.
        stompClient?.topic("/topic/$roomId")
            ?.doOnError(EmptyErrorAction<Throwable?>())
            ?.subscribe(object : Action1<StompMessage> {
                override fun call(topicMessage: StompMessage?) {
                    // topicMessage is forced non-null; the payload is parsed as a JSONObject only
                    // to read the type, and each branch parses it again with Gson into its own
                    // model.
                    topicMessage!!.payload.let { it ->
                        val jsonObject = JSONObject(it)
                        Log.d(logTag, "Received " + topicMessage.payload)
                        if (jsonObject.has("type")) {
                            when (jsonObject.getString("type")) {
                                "MESSAGE" -> {
                                    // MESSAGE frames become chat rows with attachmentType 1; the
                                    // sender's own message is stored only if it comes back on this
                                    // topic, since sendChatMessage stores nothing.
                                    val stompMessageResponse = Gson().fromJson(
                                        topicMessage.payload,
                                        StompMessageResponse::class.java
                                    )

                                    //insert message
                                    val message = WatchAndChatMessage(
                                        messageId = stompMessageResponse.messageId,
                                        name = stompMessageResponse.name,
                                        body = stompMessageResponse.message,
                                        date = stompMessageResponse.date,
                                        senderId = stompMessageResponse.userId,
                                        attachmentType = 1
                                    )
                                    insertMessage(message)
                                }

                                "Joined" -> {

                                    val joinResponse =
                                        Gson().fromJson(topicMessage.payload, JoinResponse::class.java)

                                    // Built for every Joined frame but stored only for the current
                                    // user's first join, with the current user's id as sender.
                                    val joinedMessage =
                                        WatchAndChatMessage(
                                            messageId = joinResponse.messageId,
                                            name = joinResponse.name,
                                            body = "",
                                            date = joinResponse.date,
                                            senderId = ServiceLocator.sessionComponent?.onboardingData?.userData?.id ?: "",
                                            attachmentType = 2
                                        )
                                    // Ignore repeated join notices for the current user
                                    if (joined && joinResponse.userId == ServiceLocator.sessionComponent?.onboardingData?.userData?.id) {
                                        // Returns from call() only, skipping this one frame. The
                                        // joined flag becomes true on the current user's first
                                        // Joined notice, so after that every Joined notice carrying the
                                        // current user's id is dropped. disconnect() resets the
                                        // flag.
                                        return
                                    }
                                    if (joinResponse.userId == ServiceLocator.sessionComponent?.onboardingData?.userData?.id) {
                                        joined = true
                                        insertMessage(joinedMessage)
                                    }
                                    joinedState.postValue(true)
                                    // participantCount carries the running total: the full list
                                    // size from getRedisUsers, one more on a join and one less on
                                    // LEFT, REMOVE_USER and admin replies.
                                    participantCount.postValue(++participants)
                                    Log.d(logTag, "JOINED")
                                }

                                "LEFT" -> {
                                    // Prefix decrement posts the new value: with 3 participants a
                                    // LEFT posts 2, and a LEFT at 0 posts -1, since nothing clamps
                                    // the count.
                                    participantCount.postValue(--participants)
                                    val joinResponse =
                                        Gson().fromJson(
                                            topicMessage.payload,
                                            JoinResponse::class.java
                                        )
                                    val joinedMessage =
                                        WatchAndChatMessage(
                                            messageId = joinResponse.messageId,
                                            name = joinResponse.name,
                                            body = "",
                                            date = joinResponse.date,
                                            senderId = joinResponse.userId,
                                            attachmentType = 3
                                        )
                                }

                                "VIDEO_SYNC" -> {
                                    // Frames whose userId equals the current user's id are
                                    // skipped, so commands sent via sendVideoSync are not replayed
                                    // locally; a null current id never matches a non-null sender.
                                    val videoDataResponse = Gson().fromJson(
                                        topicMessage.payload,
                                        VideoDataResponse::class.java
                                    )


                                    if (videoDataResponse.userId != ServiceLocator.sessionComponent?.onboardingData?.userData?.id) {
                                        // Each command key is checked separately by presence; a
                                        // frame with two keys posts the same response twice, and
                                        // postValue keeps only the latest pending value. Only
                                        // CURRENT_DURATION_VIDEO goes to durationEvents.
                                        videoDataResponse.videoData.get(VideoCommand.PLAY_VIDEO.event)
                                            ?.let {
                                                videoEvents.postValue(videoDataResponse)
                                            }

                                        videoDataResponse.videoData.get(VideoCommand.PAUSE_VIDEO.event)
                                            ?.let {
                                                videoEvents.postValue(videoDataResponse)
                                            }

                                        videoDataResponse.videoData.get(VideoCommand.FORWARD_VIDEO.event)
                                            ?.let {
                                                videoEvents.postValue(videoDataResponse)
                                            }

                                        videoDataResponse.videoData.get(VideoCommand.BACKWARD_VIDEO.event)
                                            ?.let {
                                                videoEvents.postValue(videoDataResponse)
                                            }

                                        videoDataResponse.videoData.get(VideoCommand.CURRENT_DURATION_VIDEO.event)
                                            ?.let {
                                                durationEvents.postValue(videoDataResponse)
                                            }

                                        videoDataResponse.videoData.get(VideoCommand.REPLAY_VIDEO.event)
                                            ?.let {
                                                videoEvents.postValue(videoDataResponse)
                                            }

                                        videoDataResponse.videoData.get(VideoCommand.NEED_CURRENT_DURATION.event)
                                            ?.let {
                                                videoEvents.postValue(videoDataResponse)
                                            }
                                    }
                                }

                                "ADMIN_LEFT" -> {
                                    val joinResponse =
                                        Gson().fromJson(
                                            topicMessage.payload,
                                            JoinResponse::class.java
                                        )
                                    val joinedMessage =
                                        WatchAndChatMessage(
                                            messageId = joinResponse.messageId,
                                            name = joinResponse.name,
                                            body = "",
                                            date = joinResponse.date,
                                            senderId = joinResponse.userId,
                                            attachmentType = 3
                                        )
                                    // Re-subscribes to the getRoomAdmin destination, replacing any
                                    // earlier subscription; the count change and the roomInfo
                                    // update happen in that subscription's callback, not here.
                                    loadRoomAdmin()
                                }

                                "CLOSE_ROOM" -> {

                                    val joinResponse =
                                        Gson().fromJson(
                                            topicMessage.payload,
                                            JoinResponse::class.java
                                        )

                                    roomClosedEvents.postValue(joinResponse)
                                    Log.d(logTag, "Received " + topicMessage.payload)
                                }

                                "REMOVE_USER" -> {

                                    participantCount.postValue(--participants)
                                    val joinResponse =
                                        Gson().fromJson(
                                            topicMessage.payload,
                                            JoinResponse::class.java
                                        )
                                    val joinedMessage =
                                        WatchAndChatMessage(
                                            messageId = joinResponse.messageId,
                                            name = joinResponse.name,
                                            body = "",
                                            date = joinResponse.date,
                                            senderId = joinResponse.userId,
                                            attachmentType = 3
                                        )
                                    removeUserEvents.postValue(joinResponse)
                                }
                            }

                        }
                    }
                }
            }, object : Action1<Throwable> {
                override fun call(e: Throwable) {
                    e.printStackTrace()
                    Log.e(logTag, "onError should not be printed! " + Unit)
                }
            })

        // Listens for the user-list reply before joinRoom requests it, so the reply is not missed.
        stompClient?.topic("/app/getRedisUsers/" + roomId)
            ?.subscribe(object : Action1<StompMessage> {
                override fun call(topicMessage: StompMessage?) {
                    val joinResponse =
                        Gson().fromJson(topicMessage!!.payload, GetRedisUserResponse::class.java)
                    // A null or empty connectedUsers leaves the count as it was; otherwise it is
                    // reset to the list size, e.g. a reply listing 4 users sets participants to 4
                    // whatever came before.
                    if (!joinResponse.connectedUsers.isNullOrEmpty()) {
                        participants = joinResponse.connectedUsers.size
                        participantCount.postValue(participants)
                    }
                    Log.d(logTag, "getRedisUsers " + topicMessage.payload + " ")
                }
            }, object : Action1<Throwable> {
                override fun call(e: Throwable) {
                    e.printStackTrace()
                    Log.e(logTag, "onError should not be printed! " + Unit)
                }
            })

        // Called last, after both subscriptions, because joinRoom's completion triggers the
        // user-list request whose reply the second subscription receives.
        joinRoom()
    }

    @SuppressLint("CheckResult")
    private fun loadRoomAdmin() {
        roomAdminSubscription?.unsubscribe()
        roomAdminSubscription = stompClient?.topic("/app/getRoomAdmin/" + roomId)
            ?.subscribe(object : Action1<StompMessage> {
                override fun call(topicMessage: StompMessage) {
                    // Each reply here lowers the count by one, e.g. 5 to 4; this is the only
                    // decrement tied to ADMIN_LEFT, since that branch itself does not touch the
                    // count.
                    participantCount.postValue(--participants)
                    Log.d(logTag, "getRoomAdmin " + topicMessage.payload)
                    val joinResponse =
                        Gson().fromJson(topicMessage?.payload, JoinResponse::class.java)

                    //insert message
                    val joinedMessage =
                        WatchAndChatMessage(
                            messageId = joinResponse.messageId,
                            name = joinResponse.name,
                            body = "",
                            date = joinResponse.date,
                            senderId = ServiceLocator.sessionComponent?.onboardingData?.userData?.id ?: "",
                            attachmentType = 4
                        )

                    // Stored with attachmentType 4 and the current user's id as sender, then
                    // roomInfo carries the parsed response.
                    insertMessage(joinedMessage)

                    roomInfo.postValue(joinResponse)
                }
            }, object : Action1<Throwable> {
                override fun call(e: Throwable) {
                    Log.e(logTag, "Throwable1 " + e.message)
                }
            })
    }

    /**
     * Ends the session and wipes local chat rows; connect can be called again afterwards because
     * it re-arms active and builds a new client.
     */
    fun disconnect() {
        joined = false
        // Cleared before the client disconnects so the CLOSED event that follows does not schedule
        // a reconnect.
        active = false
        stompClient?.disconnect()
        stompClient = null
        chatRepository.deleteMessage()
        // A null token removes every pending callback on the handler, cancelling any reconnect
        // runnable still waiting on its 2-second delay.
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Announces the current user on the room's newUser destination; the Action0 runs when the send
     * completes, so the user list is requested only after the join went out.
     */
    private fun joinRoom() {
        val joinRequest = JoinRequest(ServiceLocator.sessionComponent?.onboardingData?.userData?.id, roomId)
        val jsonString = Gson().toJson(joinRequest)
        Log.e(logTag, "joinRequest " + jsonString)
        stompClient?.send("/app/newUser/" + roomId, jsonString)
            ?.subscribe(object : Action0 {
                override fun call() {
                    loadRedisUsers()
                }
            })
    }

    private fun loadRedisUsers() {
        // The request has no body; the reply arrives on the getRedisUsers subscription set up in
        // subscribeToTopic, and EmptyAction ignores the completion.
        stompClient?.send("/app/getRedisUsers/" + roomId)?.subscribe(EmptyAction)
    }
}
