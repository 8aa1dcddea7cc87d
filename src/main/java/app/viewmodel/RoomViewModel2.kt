/*
 * Keeps a room screen connected to a STOMP websocket and turns its frames into repository rows and
 * LiveData values, while passing REST calls such as follow, gift and report through to lazily
 * created repositories. connectStomp must run first: it reads the room id from the session and
 * opens the socket. On each OPENED event it subscribes the room topic, which then subscribes the
 * user-list destination and announces this user with a newUser frame. Incoming frames are
 * dispatched by type into NewRoomRepository, WatchAndChatRepository and observable LiveData, and
 * the public send methods post JSON to /app/ destinations scoped by the same room id. Each Rx
 * subscription made here goes into one shared list that retry, disconnect and onCleared release
 * together, and a main-thread Handler schedules reconnection after a socket error.
 */
package app.viewmodel

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.chat.WatchAndChatMessage
import app.follow.FollowRequest
import app.model.room.request.ReportRoomRequest
import app.model.room.request.SendRoomMessageRequest
import app.network.room.JoinSpeaker
import app.network.room.JoinUser
import app.repository.FeedsRepository
import app.repository.NewRoomRepository
import app.repository.UserProfileRepository
import app.repository.WatchAndChatRepository
import app.room.model.GoIntoAudienceRequest
import app.room.model.SendCoinRequest
import app.room.model.SendCoinResponse
import app.room.model.StompMessageRequest
import app.room.model.StompMessageResponse
import app.room.request.BecomeSpeakerRequest
import app.room.request.GetRoomsRedisUser
import app.room.request.MuteSpeakerRequest
import app.room.request.MuteSpeakerResponse
import app.room.request.RemoveUserFromSpeakerRequest
import app.room.request.ReportStompRoomRequest
import app.room.response.ReportStompRoomResponse
import app.room.request.RoomJoinRequest
import com.google.gson.Gson
import com.velvitix.android.network.ApiClient
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.chatevents.AdminEvent
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.isOnline
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.json.JSONObject
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import ua.naiksoftware.stomp.LifecycleEvent
import ua.naiksoftware.stomp.Stomp
import ua.naiksoftware.stomp.client.StompClient
import ua.naiksoftware.stomp.client.StompMessage
import java.util.concurrent.TimeUnit

class RoomViewModel2 : ViewModel(), NewRoomRepository.SpeakerUpdateListener {

    /**
     * Holds the list built by the latest getChatMessages call; each call replaces it.
     */
    private var pagedChatList: LiveData<PagedList<WatchAndChatMessage>>? = null
    /**
     * Null before connectStomp and after disconnect, onCleared or a retry. Every send and
     * subscribe goes through ?., so calls made while it is null do nothing and add no
     * subscription.
     */
    private var socketClient: StompClient? = null
    /**
     * Sent as the reconnect flag of the newUser join request. retryConnection sets it true and
     * nothing here sets it back to false, so every later join from this instance reports a
     * reconnect.
     */
    private var reconnecting = false
    /**
     * Works as a once-per-connection guard for the room-admin subscription. connectStomp and
     * ADMIN_LEFT clear it, and the next Joined or ALREADY_JOINED_AS_SPEAKER frame sets it and
     * subscribes again.
     */
    private var isAdmin = false
    /**
     * Assigned only in connectStomp from the session's room data; every /app/ and /topic/
     * destination in this class appends it.
     */
    private var roomId: String? = null
    /**
     * Latest retry task; the Handler cleanup in onCleared and disconnect removes it along with
     * every other pending post.
     */
    private var retryRunnable: Runnable? = null
    private val logTag = "StompCallListener"
    private val subscriptions: ArrayList<Subscription> = object : ArrayList<Subscription>() {
        @Synchronized
        override fun add(element: Subscription): Boolean = super.add(element)
    }
    private var mainHandler = Handler(Looper.getMainLooper())
    private val coSpeakerIterator: Iterator<JoinSpeaker> = iterator { }
    /**
     * Reassigned for each getRedisUsers frame and read only inside that frame's loop.
     */
    private var speakerIterator: Iterator<JoinSpeaker> = iterator { }

    /**
     * Carries AdminEvent strings from topic frames. postValue keeps only the latest pending value,
     * so two events posted before the main thread runs, such as ADMIN_JOIN_ROOM then
     * ADMIN_REMOVE_FROM_SPEAKER, may reach the observer as just the second.
     */
    private val eventLiveData = MutableLiveData<String>()
    /**
     * 1 after OPENED and 3 after ERROR; it is set with value rather than postValue because the
     * lifecycle stream is observed on the main thread.
     */
    private val connectionStateLiveData = MutableLiveData<Int>()
    /**
     * Receives a userId from both MOVE_TO_AUDIENCE and COIN_FINISH_ACKNOWLEDGEMENT frames, so an
     * observer cannot tell which of the two produced a value.
     */
    private val _coinFinishLiveData = MutableLiveData<String>()
    private val reportAckLiveData = MutableLiveData<ReportStompRoomResponse>()
    private val sendCoinSuccessLiveData = MutableLiveData<SendCoinResponse>()
    /**
     * Posted true on every Joined frame, whichever user it names; _selfJoinedLiveData is the one
     * limited to the session user.
     */
    private val joinedLiveData = MutableLiveData<Boolean>()
    private val muteUserLiveData = MutableLiveData<MuteSpeakerResponse>()
    /**
     * Fed by the user-list reply and by Joined, ADD_TO_SPEAKER and BECOME SPEAKER frames.
     */
    private val speakerLiveData = MutableLiveData<JoinSpeaker>()
    private val _selfJoinedLiveData = MutableLiveData<Boolean>()

    private val followRepositoryLazy = lazy { UserProfileRepository() }
    private val userRepositoryLazy = lazy { FeedsRepository() }

    /**
     * Repositories are built on first getter call. disconnect still calls the room and chat
     * getters, so it creates those two if nothing used them earlier.
     */
    private val roomRepositoryLazy = lazy { NewRoomRepository() }
    private val chatRepositoryLazy = lazy { WatchAndChatRepository() }


    fun followUser(followRequest: FollowRequest): MutableLiveData<ApiResponse> =
        getFollowRepository().followUnFollow(followRequest)


    suspend fun fetchCoSpeakers(): List<JoinSpeaker> {
        return getRoomRepository().getAllEmptyJoinSpeaker()
    }

    fun getCoSpeakerDataList(): LiveData<List<JoinSpeaker>> {
        return getRoomRepository().joinSpeakers
    }

    fun getEventLiveData(): MutableLiveData<String> = eventLiveData
    fun getJoinedLiveData(): MutableLiveData<Boolean> = joinedLiveData


    suspend fun fetchSpeaker(id: String): JoinSpeaker? {
        val speaker = getRoomRepository().getJoinSpeakerDetail(id)
        return speaker
    }

    fun getSocketStatus(): MutableLiveData<ApiResponse> =
        getRoomRepository().openViduTokenApi()

    fun getSpeakerLiveData(): MutableLiveData<JoinSpeaker> = speakerLiveData
    fun getConnectionStateLiveData(): MutableLiveData<Int> = connectionStateLiveData
    fun getCoinFinishLiveData(): MutableLiveData<String> = _coinFinishLiveData
    fun getSendCoinSuccessLiveData(): MutableLiveData<SendCoinResponse> = sendCoinSuccessLiveData
    fun getMuteUserLiveData(): MutableLiveData<MuteSpeakerResponse> = muteUserLiveData

    fun getSelfJoinedLiveData(): MutableLiveData<Boolean> = _selfJoinedLiveData

    /**
     * Starts the join handshake. Each frame on the room's getRedisUsers destination is parsed as
     * GetRoomsRedisUser, its speakers are stored and posted one by one, and then sendNewUser
     * announces this user. Both branches end in sendNewUser, so an empty speaker list still
     * completes the join, and each frame on this destination sends a further newUser request.
     */
    private fun subscribeRedisUsers() {
        val disposable = socketClient?.topic("/app/getRedisUsers/" + roomId)
            ?.doOnError { }
            ?.subscribe(
                { topicMessage: StompMessage ->
                    ServiceLocator.appComponent.logEvent(
                        "rooms_stomp_subscribe_getRedisUsers",
                        null
                    )
                    val gson = Gson()
                    val joinSpeaker: GetRoomsRedisUser = gson.fromJson(
                        topicMessage.payload,
                        GetRoomsRedisUser::class.java
                    )
                    if (joinSpeaker.speakerData.isNotEmpty()) {
                        speakerIterator = joinSpeaker.speakerData.iterator()
                        while (speakerIterator.hasNext()) {
                            val item = speakerIterator.next()
                            // The view model itself is handed over as the repository's
                            // SpeakerUpdateListener.
                            getRoomRepository().insertJoinSpeaker(item, this)
                            // With three speakers in one frame the repository gets three inserts,
                            // but the observer may see only the third, because postValue keeps
                            // only the latest pending value.
                            getSpeakerLiveData().postValue(item)

                        }
                        sendNewUser()

                    } else {
                        sendNewUser()
                    }
                },
                {
                    // onError
                }
            )
        disposable?.let {
            subscriptions.add(it)
        }
    }

    /**
     * Marks the userId of each frame on the room-admin destination as admin in the repository. It
     * is called only behind the isAdmin guard in the room-topic handler.
     */
    private fun subscribeRoomAdmin() {
        val disposable = socketClient?.topic("/app/getRoomAdmin/" + roomId)
            ?.doOnError { }
            ?.subscribe({ topicMessage: StompMessage ->
                ServiceLocator.appComponent.logEvent("rooms_stomp_getRoomAdmin", null)
                val gson = Gson()
                val joinUser = gson.fromJson(topicMessage.payload, JoinUser::class.java)
                getRoomRepository().updateAdminStatus(joinUser.userId, true)
            }, { })
        disposable?.let {
            subscriptions.add(it)
        }
    }

    /**
     * Sends an empty-body frame to the same getRedisUsers destination that subscribeRedisUsers
     * listens on. It is called only from the success callback of sendNewUser.
     */
    private fun requestRedisUsers() {
        val disposable = socketClient?.send("/app/getRedisUsers/" + roomId)
            ?.subscribe(
                {
                    ServiceLocator.appComponent.logEvent(
                        "rooms_stomp_subscribe_getRedisUsers",
                        null
                    )
                }
            )
        disposable?.let {
            subscriptions.add(it)
        }
    }

    /**
     * Builds the join request from the literal Joined, the session user id, the room id, a fixed
     * true, the reconnecting flag and whether the session holds subscription data. It then sends
     * it to the room's newUser destination.
     */
    private fun sendNewUser() {
        val gson = Gson()
        val sessionId =
            ServiceLocator.sessionComponent.onboardingData?.userData?.id
        val roomJoinRequest = RoomJoinRequest(
            "Joined", sessionId, roomId, true, reconnecting,
            ServiceLocator.sessionComponent
                .subscriptionData != null
        )
        val roomJoinRequestJSON = gson.toJson(roomJoinRequest)
        socketClient?.send("/app/newUser/" + roomId, roomJoinRequestJSON)
            ?.subscribe(
                {
                    // on success
                    requestRedisUsers()
                    ServiceLocator.appComponent.logEvent("rooms_stomp_join_newUser", null)
                }
            )?.let {
                subscriptions.add(it)
            }
    }


    /**
     * Polls connectivity on the main looper until the device is online, then rebuilds the
     * connection from scratch. For example, if the device comes back online after five seconds,
     * the checks run at 0, 2, 4 and 6 seconds, and the reconnect happens on the 6-second check.
     */
    private fun retryConnection(context: Context) {
        retryRunnable = object : Runnable {
            override fun run() {
                if (context.isOnline()) {
                    ServiceLocator.appComponent.logEvent("rooms_stomp_reconnect", null)
                    reconnecting = true
                    // This also releases the old client's lifecycle subscription, so its later
                    // events no longer reach this model. The old client is dropped without a
                    // disconnect call.
                    releaseSubscriptions()
                    socketClient = null
                    connectStomp(context)
                } else {
                    mainHandler.postDelayed(this, 2000L)
                }
            }
        }
        // A zero delay still defers the first check to a later main-loop pass rather than running
        // it inline inside the ERROR handler.
        mainHandler.postDelayed(retryRunnable as Runnable, 0)

    }


    fun getLogTag(): String = logTag


    private fun getFollowRepository(): UserProfileRepository =
        followRepositoryLazy.value


    fun getFollowers(userId: String?): MutableLiveData<ApiResponse> =
        getFollowRepository().getUserDetails(userId)

    fun getReportAckLiveData(): MutableLiveData<ReportStompRoomResponse> = reportAckLiveData


    private fun getUserRepository(): FeedsRepository =
        userRepositoryLazy.value


    /**
     * Builds a fresh paged LiveData over the chat DAO with a page size of 10 on every call.
     * Callers must observe the returned instance, because the field is overwritten each time.
     */
    fun getChatMessages(): LiveData<PagedList<WatchAndChatMessage>> {
        val dataSourceFactory = getChatRepository().chatDao.getPagedPlayers()
        pagedChatList =
            LivePagedListBuilder(dataSourceFactory, 10).build()
        return pagedChatList as LiveData<PagedList<WatchAndChatMessage>>
    }

    private fun saveMessage(message: WatchAndChatMessage) {
        // Overwrites any date the caller set, so a MESSAGE frame is stored with the local receive
        // time rather than the date it carried.
        message.date = System.currentTimeMillis()
        getChatRepository().addNewMessage(message)
    }

    private fun getRoomRepository(): NewRoomRepository =
        roomRepositoryLazy.value

    private fun getChatRepository(): WatchAndChatRepository =
        chatRepositoryLazy.value

    fun giftCoins(mapData: Map<String, Any?>) =
        getRoomRepository().giftCoins(mapData)


    /**
     * Only tells the server to move the session user to the audience; no local repository row
     * changes here.
     */
    fun sendGoIntoAudience() {
        val gson = Gson()
        val sessionId =
            ServiceLocator.sessionComponent.onboardingData?.userData?.id
        val goIntoAudience =
            GoIntoAudienceRequest(sessionId, roomId)
        val goIntoAudienceJSON = gson.toJson(goIntoAudience)
        socketClient?.send("/app/goIntoAudience/" + roomId, goIntoAudienceJSON)
            ?.subscribe({
                ServiceLocator.appComponent.logEvent(
                    "rooms_stomp_subscribe_goIntoAudience",
                    null
                )
            })?.let {
                subscriptions.add(it)
            }
    }

    private fun releaseReconnect() {
    }

    /**
     * A subscription whose add was blocked during the release is appended after the clear, so it
     * survives this release.
     */
    private fun releaseSubscriptions() {
        synchronized(subscriptions) {
            subscriptions.forEach { it.unsubscribe() }
            subscriptions.clear()
        }
    }

    /**
     * Same teardown as disconnect, except that repository rows and stored chat messages are left
     * in place.
     */
    override fun onCleared() {
        releaseSubscriptions()
        socketClient?.disconnect()
        socketClient = null
        mainHandler.removeCallbacksAndMessages(null)
        super.onCleared()
    }

    /**
     * Ends the room session and wipes local room and chat data. It then drops pending Handler
     * posts, so a queued retry cannot reconnect after the user has left.
     */
    fun disconnect() {
        releaseReconnect()
        releaseSubscriptions()
        // Any existing client is asked to disconnect, even one still connecting. socketClient is
        // cleared in either case.
        if (socketClient != null) {
            socketClient?.disconnect()
        }
        socketClient = null
        getRoomRepository().delete()
        getChatRepository().deleteMessage()
        mainHandler.removeCallbacksAndMessages(null)
    }


    /**
     * Only sends the request; the local mute state changes through setUserMuted or the MUTE_USER
     * frame observer.
     */
    fun sendMuteUser(muteSpeakerRequest: MuteSpeakerRequest) {
        socketClient?.send("/app/muteUser/" + roomId, Gson().toJson(muteSpeakerRequest))
            ?.subscribe()?.let {
                subscriptions.add(it)
            }
    }


    /**
     * Payloads are dispatched on their "type" field. Payloads without "type" and unknown types are
     * dropped. Topic frames arrive off the main thread, so the LiveData updates below use
     * postValue. The room topic is subscribed before the handshake starts, so the Joined notice
     * that sendNewUser brings is not missed when the getRedisUsers reply comes at once.
     */
    private fun subscribeTopic() {
        val disposable = socketClient?.topic("/topic/" + roomId)
            ?.doOnError { }
            ?.subscribe(
                { topicMessage: StompMessage ->
                    val payloadJSON = JSONObject(topicMessage.payload)
                    if (!payloadJSON.has("type")) {
                        return@subscribe
                    }
                    val type = payloadJSON.getString("type")
                    when (type) {
                        "REQUEST_SPEAKER_FEEDBACK" -> {
                            // The user's join-users row is removed before the speaker is inserted.
                            // A payload without userId skips the delete but is still inserted.
                            val joinSpeaker =
                                Gson().fromJson(topicMessage.payload, JoinSpeaker::class.java)
                            joinSpeaker.userId?.let {
                                getRoomRepository().deleteJoinUsersTable(it)
                            }

                            getRoomRepository().insertJoinSpeaker(joinSpeaker,this)

                            ServiceLocator.appComponent.logEvent(
                                "rooms_stomp_request_speaker_feedback",
                                null
                            )
                        }

                        "Joined" -> {
                            val joinSpeaker =
                                Gson().fromJson(topicMessage.payload, JoinSpeaker::class.java)
                            // The speaker is posted before the insert and before the join event,
                            // so an observer may run ahead of the repository row.
                            getSpeakerLiveData().postValue(joinSpeaker)
                            getRoomRepository().insertJoinSpeaker(joinSpeaker,this)
                            getEventLiveData().postValue(
                                AdminEvent.ADMIN_JOIN_ROOM.event)
                            // Only the first such frame after connectStomp, or after an
                            // ADMIN_LEFT, opens the admin subscription; later ones reuse it.
                            if (!isAdmin) {
                                isAdmin = true
                                subscribeRoomAdmin()
                            }
                            ServiceLocator.appComponent.logEvent("rooms_stomp_join", null)

                            getJoinedLiveData().postValue(true)

                            // If the session has no user id, a frame without userId also matches
                            // here, because both sides are null.
                            if (joinSpeaker.userId == ServiceLocator.sessionComponent
                                    .onboardingData?.userData?.id
                            ) {
                                getSelfJoinedLiveData().postValue(true)
                            }
                        }

                        "ALREADY_JOINED_AS_SPEAKER" -> {
                            // Unlike Joined, this frame posts neither the speaker nor the joined
                            // flags. When it names the session user, an ADMIN_REMOVE_FROM_SPEAKER
                            // event follows the join event.
                            val joinSpeaker =
                                Gson().fromJson(topicMessage.payload, JoinSpeaker::class.java)
                            getRoomRepository().insertJoinSpeaker(joinSpeaker,this)
                            getEventLiveData().postValue(
                                AdminEvent.ADMIN_JOIN_ROOM.event)
                            if (!isAdmin) {
                                isAdmin = true
                                subscribeRoomAdmin()
                            }
                            if (joinSpeaker.userId == ServiceLocator.sessionComponent
                                    .onboardingData?.userData?.id
                            ) {
                                getEventLiveData().postValue(
                                    AdminEvent.ADMIN_REMOVE_FROM_SPEAKER.event)
                            }
                            ServiceLocator.appComponent.logEvent("rooms_stomp_join", null)
                        }

                        "MESSAGE" -> {
                            val message =
                                Gson().fromJson(
                                    topicMessage.payload,
                                    StompMessageResponse::class.java
                                )
                            // message.date is passed in but replaced by the receive time inside
                            // saveMessage.
                            val saveMessageForDB = WatchAndChatMessage(
                                message.messageId,
                                message.name,
                                message.message,
                                message.date,
                                message.userId,
                                1
                            )

                            saveMessage(saveMessageForDB)

                        }

                        "Left" -> {
                            val joinSpeaker =
                                Gson().fromJson(topicMessage.payload, JoinSpeaker::class.java)

                            // Left only removes the speaker and logs; no LiveData is posted.
                            getRoomRepository().removeSpeakerFromSpeakerList(joinSpeaker)
                            ServiceLocator.appComponent.logEvent("rooms_stomp_room_left", null)
                        }

                        "ADMIN_LEFT" -> {
                            // Clearing the guard makes the next Joined or
                            // ALREADY_JOINED_AS_SPEAKER frame subscribe the admin destination
                            // again.
                            isAdmin = false
                            val joinSpeaker =
                                Gson().fromJson(topicMessage.payload, JoinSpeaker::class.java)

                            getRoomRepository().removeSpeakerFromSpeakerList(joinSpeaker)

                            getEventLiveData().postValue(
                                AdminEvent.ADMIN_LEFT.event)
                            ServiceLocator.appComponent.logEvent("rooms_stomp_admin_left", null)
                        }

                        "REMOVE_SPEAKER_FROM_ROOM" -> {
                            val joinUser =
                                Gson().fromJson(topicMessage.payload, JoinUser::class.java)
                            // Frames naming any other user are ignored entirely. For the session
                            // user, the payload is read again as JoinSpeaker for the removal.
                            if (joinUser.userId == ServiceLocator.sessionComponent
                                    .onboardingData?.userData?.id
                            ) {
                                val joinSpeaker =
                                    Gson().fromJson(topicMessage.payload, JoinSpeaker::class.java)

                                getRoomRepository().removeSpeakerFromSpeakerList(joinSpeaker)
                                getRoomRepository().deleteJoinUsersTable(joinUser.userId)
                                getEventLiveData().postValue(
                                    AdminEvent.ADMIN_REMOVE.event)
                                ServiceLocator.appComponent.logEvent(
                                    "rooms_stomp_remove_speaker_from_room",
                                    null
                                )

                            }
                        }

                        "MOVE_TO_AUDIENCE" -> {
                            val joinUser =
                                Gson().fromJson(topicMessage.payload, JoinUser::class.java)
                            val joinSpeaker =
                                Gson().fromJson(topicMessage.payload, JoinSpeaker::class.java)

                            // The removal applies to whichever user the frame names, and that
                            // user's id is then posted on the coin-finish LiveData. The payload is
                            // parsed a third time for it.
                            getRoomRepository().removeSpeakerFromSpeakerList(joinSpeaker)
                            _coinFinishLiveData.postValue(
                                Gson().fromJson(topicMessage.payload, JoinSpeaker::class.java).userId)
                            ServiceLocator.appComponent.logEvent(
                                "rooms_stomp_move_to_audience",
                                null
                            )
                        }

                        "COIN_FINISH_ACKNOWLEDGEMENT" -> {
                            // Shares its LiveData with MOVE_TO_AUDIENCE.
                            _coinFinishLiveData.postValue(
                                Gson().fromJson(topicMessage.payload, JoinSpeaker::class.java).userId)
                            ServiceLocator.appComponent.logEvent(
                                "STOMP_COIN_FINISH_ACKNOWLEDGEMENT",
                                null
                            )
                        }

                        "ADD_TO_SPEAKER" -> {
                            val joinSpeaker =
                                Gson().fromJson(topicMessage.payload, JoinSpeaker::class.java)
                            // Like REQUEST_SPEAKER_FEEDBACK, the join-users row goes first and the
                            // speaker insert follows.
                            joinSpeaker.userId?.let {
                                getRoomRepository().deleteJoinUsersTable(it)
                            }
                            getRoomRepository().insertJoinSpeaker(joinSpeaker,this)
                            getSpeakerLiveData().postValue(joinSpeaker)
                            ServiceLocator.appComponent.logEvent(
                                "rooms_stomp_add_to_speaker",
                                null
                            )
                        }

                        "BECOME SPEAKER" -> {
                            // The type here contains a space, not an underscore. This branch
                            // removes the join-users row and posts the speaker but, unlike
                            // ADD_TO_SPEAKER, inserts no speaker row.
                            val joinSpeaker =
                                Gson().fromJson(topicMessage.payload, JoinSpeaker::class.java)
                            joinSpeaker.userId?.let {
                                getRoomRepository().deleteJoinUsersTable(it)
                            }
                            getSpeakerLiveData().postValue(joinSpeaker)
                            ServiceLocator.appComponent.logEvent(
                                "rooms_stomp_become_speaker",
                                null
                            )
                        }

                        "REPORT_ACKNOWLEDGEMENT" -> {
                            val reportStompRoomResponse =
                                Gson().fromJson(
                                    topicMessage.payload,
                                    ReportStompRoomResponse::class.java
                                )

                            // Only acknowledgements for the session user are posted; with no
                            // session id, a response lacking userId also matches.
                            if (reportStompRoomResponse.userId == ServiceLocator.sessionComponent
                                    .onboardingData?.userData?.id
                            ) {
                                reportAckLiveData.postValue(reportStompRoomResponse)
                            }
                        }

                        "SEND_COIN_SUCCESS" -> {
                            val sendCoinResponse =
                                Gson().fromJson(
                                    topicMessage.payload,
                                    SendCoinResponse::class.java
                                )
                            // Posted for every sender; observers must check the payload themselves
                            // if only their own coins matter.
                            sendCoinSuccessLiveData.postValue(sendCoinResponse)
                        }

                        "MUTE_USER" -> {
                            val muteSpeakerResponse =
                                Gson().fromJson(
                                    topicMessage.payload,
                                    MuteSpeakerResponse::class.java
                                )
                            ServiceLocator.appComponent.logEvent(
                                "rooms_stomp_remove_user_from_speaker",
                                null
                            )
                            // No repository mute status is changed here; setUserMuted is the local
                            // path for that.
                            muteUserLiveData.postValue(muteSpeakerResponse)
                        }

                        else -> {
                        }
                    }

                },
                {
                    // onError
                }
            )
        disposable?.let {
            subscriptions.add(it)
        }
        // subscribeTopic runs on every OPENED event, so each reconnect restarts the join handshake
        // from here.
        subscribeRedisUsers()
    }

    /**
     * Deletes the user's join-users row locally before sending; a null userId is deleted under the
     * key "". The send happens whether or not the delete did anything.
     */
    fun sendRemoveSpeaker(userId: String?) {
        getRoomRepository().deleteJoinUsersTable(userId ?: "")
        val gson = Gson()
        val sessionId =
            ServiceLocator.sessionComponent.onboardingData?.userData?.id

        val removeUser =
            RemoveUserFromSpeakerRequest(
                sessionId, roomId, userId
            )
        val removeUserJSON = gson.toJson(removeUser)
        socketClient?.send("/app/removeSpeakerFromRoom/" + roomId, removeUserJSON)
            ?.subscribe(
                {
                    ServiceLocator.appComponent.logEvent(
                        "rooms_stomp_subscribe_removeSpeakerFromRoom",
                        null
                    )
                }
            )?.let {
                subscriptions.add(it)
            }
    }

    /**
     * Unlike sendRemoveSpeaker, no local row is deleted before the request is sent.
     */
    fun sendRemoveUserFromSpeaker(userId: String?) {
        val gson = Gson()
        val sessionId =
            ServiceLocator.sessionComponent.onboardingData?.userData?.id

        val removeUserFromSpeakerRequest =
            RemoveUserFromSpeakerRequest(
                sessionId, roomId, userId
            )
        val removeUserJSON = gson.toJson(removeUserFromSpeakerRequest)
        socketClient?.send("/app/removeUserFromSpeaker/" + roomId, removeUserJSON)
            ?.subscribe(
                {
                    ServiceLocator.appComponent.logEvent(
                        "rooms_stomp_subscribe_removeUserFromSpeaker",
                        null
                    )
                }
            )?.let {
                subscriptions.add(it)
            }
    }

    /**
     * This method and the next two forward straight to REST calls of the room repository and
     * return its result; none of them touches the socket.
     */
    fun sendRoomChat(roomsChatRequest: SendRoomMessageRequest) =
        getRoomRepository().roomsChatRequest(roomsChatRequest)


    fun reportRoom(reportRoomRequest: ReportRoomRequest) =
        getRoomRepository().reportRooms(reportRoomRequest)

    fun sendRoomRequest(requestMap: Map<String, Any>) = getRoomRepository().roomStatusApi(requestMap)

    fun sendCoinSuccess(sendCoinRequest: SendCoinRequest) {
        socketClient?.send("/app/sendCoinSuccess/" + roomId, Gson().toJson(sendCoinRequest))
            ?.subscribe()?.let {
                subscriptions.add(it)
            }
    }

    /**
     * Nothing is stored locally here; only MESSAGE frames from the room topic are written to the
     * chat repository.
     */
    fun sendMessage(message: String) {
        val gson = Gson()
        val sessionId =
            ServiceLocator.sessionComponent.onboardingData?.userData?.id
        val stompMessageRequest =
            StompMessageRequest(
                message,
                sessionId,
                roomId
            )
        val stompMessageRequestJSON = gson.toJson(stompMessageRequest)

        socketClient?.send("/app/sendMessage/" + roomId, stompMessageRequestJSON)
            ?.subscribe()
            ?.let {
                subscriptions.add(it)
            }
    }

    /**
     * Sends a single frame shaped like the go-into-audience request. No timer lives here, so any
     * repetition depends on the caller.
     */
    fun sendPingPong() {
        val gson = Gson()
        val sessionId =
            ServiceLocator.sessionComponent.onboardingData?.userData?.id
        val pingPong =
            GoIntoAudienceRequest(sessionId, roomId)
        val pingPongJSON = gson.toJson(pingPong)
        socketClient?.send("/app/pingPong/" + roomId, pingPongJSON)
            ?.subscribe()
            ?.let {
                subscriptions.add(it)
            }
    }

    fun setFollowStatus(userId: String, value: Boolean) {
        // A new scope is created per call and is not tied to this ViewModel, so the DAO update
        // still runs after onCleared.
        CoroutineScope(Dispatchers.IO).launch {
            getUserRepository().feedDao.updateAvailable(
                userId,
                value
            )

        }
    }

    fun setFollowState(state: Boolean, userId: String) {
        getFollowRepository().updateFollow(state, userId)
    }

    fun setUserMuted(userId: String, isMute: Boolean) {
        getRoomRepository().updateSpeakerMuteStatus(userId, isMute)
    }

    fun sendReportAcknowledgement(reportStompRoomRequest: ReportStompRoomRequest) {
        socketClient?.send(
            "/app/userReportAcknowledgement/" + roomId,
            Gson().toJson(reportStompRoomRequest)
        )
            ?.subscribe()?.let {
                subscriptions.add(it)
            }
    }

    /**
     * Uses the caller's userId rather than the session user id.
     */
    fun becomeSpeaker(userId: String?) {
        val gson = Gson()
        val becomeSpeakerRequest =
            BecomeSpeakerRequest(userId, roomId)
        val becomeSpeakerRequestJSON = gson.toJson(becomeSpeakerRequest)
        socketClient?.send("/app/becomeSpeaker/" + roomId, becomeSpeakerRequestJSON)
            ?.subscribe({
                ServiceLocator.appComponent.logEvent(
                    "rooms_stomp_subscribe_becomeSpeaker",
                    null
                )
            })?.let {
                subscriptions.add(it)
            }
    }

    fun sendCoinFinishAcknowledgement() {
        val gson = Gson()
        val sessionId =
            ServiceLocator.sessionComponent.onboardingData?.userData?.id
        val coinFinishAcknowledgement =
            GoIntoAudienceRequest(sessionId, roomId)
        val coinFinishAcknowledgementJSON = gson.toJson(coinFinishAcknowledgement)
        // toJson already returns a String, so toString passes the same text through.
        socketClient?.send(
            "/app/coinFinishAcknowledgement/" + roomId,
            coinFinishAcknowledgementJSON.toString()
        )
            ?.subscribe({
                ServiceLocator.appComponent.logEvent(
                    "rooms_stomp_subscribe_coinFinishAcknowledgement",
                    null
                )
            })?.let {
                subscriptions.add(it)
            }
    }

    /**
     * Must run before any send or subscription can do anything, because it creates the client and
     * sets roomId. Subscriptions are made only later, when the lifecycle stream reports OPENED.
     */
    fun connectStomp(context: Context) {
        // Clears the repository's join users so rows from an earlier connection are gone before
        // the user-list reply inserts speakers again.
        getRoomRepository().deleteJoinUsers()
        val currentRoomData =
            ServiceLocator.sessionComponent.getRoomsData()
        roomId = ServiceLocator.sessionComponent.getRoomsData()?.roomId
        // After a retry the old admin subscription has been released, so the guard must be cleared
        // to let the next Joined frame resubscribe.
        isAdmin = false
        // Connect and whole-call timeouts are two minutes, and reads and writes are one minute
        // each.
        val client = OkHttpClient.Builder()
            .callTimeout(2L, TimeUnit.MINUTES)
            .connectTimeout(2L, TimeUnit.MINUTES)
            .readTimeout(1L, TimeUnit.MINUTES)
            .writeTimeout(1L, TimeUnit.MINUTES)
            .build()
        socketClient = Stomp.over(
            Stomp.ConnectionProvider.OKHTTP,
            ApiClient.awsSocketUrl + "/websocketApp/websocket",
            null,
            client
        )

        releaseReconnect()
        socketClient?.connect()

        socketClient?.lifecycle()
            ?.doOnError { }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ lifecycleEvent: LifecycleEvent ->
                when (lifecycleEvent.type) {
                    LifecycleEvent.Type.OPENED -> {
                        ServiceLocator.appComponent.logEvent("rooms_stomp_reconnected", null)
                        // Topic subscriptions are made here rather than right after connect, so
                        // each one is created on an open socket, and again after every reconnect.
                        subscribeTopic()
                        getConnectionStateLiveData().value = 1
                    }

                    LifecycleEvent.Type.ERROR -> {
                        // Each ERROR event schedules its own retry task on the main Handler.
                        getConnectionStateLiveData().value = 3
                        ServiceLocator.appComponent.logEvent(
                            "rooms_stomp_connection_error",
                            null
                        )
                        releaseReconnect()
                        retryConnection(context)
                    }

                    LifecycleEvent.Type.CLOSED -> {
                        // A close sets no connection state and schedules no retry; only ERROR
                        // triggers reconnection.
                        releaseReconnect()
                    }

                    else -> {
                    }
                }
            }, { })?.let {
                subscriptions.add(it)
            }
    }

}
