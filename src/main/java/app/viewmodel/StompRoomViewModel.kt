/*
 * Keeps a chat room in sync with a server over a STOMP WebSocket and exposes the room's state to
 * the UI through LiveData. connect builds the client, and once the lifecycle stream reports OPENED
 * it subscribes to the room topic and to the Redis user snapshot. Each incoming frame is
 * dispatched on its "type" field, written into RoomRepository and announced on one or more
 * LiveData fields. The user-action methods serialize a request with Gson, send it to an /app/...
 * destination and keep the returned Subscription in one shared list that clearSubscriptions
 * empties. Join state lives in roomId, hasJoined and newUserSent, which connect resets before each
 * new client, and an ERROR event starts main-thread polling that reconnects once the device is
 * online.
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
import app.repository.RoomRepository
import app.repository.UserProfileRepository
import app.repository.WatchAndChatRepository
import app.room.model.CoSpeakerResponse
import app.room.model.GoIntoAudienceRequest
import app.room.model.SendCoinRequest
import app.room.model.SendCoinResponse
import app.room.model.StompMessageRequest
import app.room.model.StompMessageResponse
import app.room.request.BecomeSpeakerRequest
import app.room.request.CoSpeakerFromRedisUser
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
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.AdminEvent
import com.velvitix.android.utils_new.isOnline
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.json.JSONObject
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import ua.naiksoftware.stomp.LifecycleEvent
import ua.naiksoftware.stomp.Stomp
import ua.naiksoftware.stomp.client.StompClient
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Also serves as the repository's CoSpeakerUpdateListener: speaker rows from a snapshot are
 * written one at a time, and each repository call is handed this instance so that
 * onCoSpeakerUpdated can continue with the next row.
 */
class StompRoomViewModel : ViewModel(),
    RoomRepository.CoSpeakerUpdateListener {

    val tag = "StompCallListener"

    /**
     * Replaced on every connect, including reconnects, and null before connect and after
     * disconnect; while null, every send and subscription below is skipped through the safe calls.
     */
    private var stompClient: StompClient? = null
    /**
     * Starts false and becomes true only in the retry runnable; it is sent with the newUser
     * request and is not reset by later connects of this instance.
     */
    private var isReconnect = false
    private var roomId: String? = null
    /**
     * Becomes true on the first Joined or ALREADY_JOINED_AS_SPEAKER frame and is reset by connect
     * and by ADMIN_LEFT; while it is false, speaker ids from snapshots and join frames are not
     * posted to speakerJoinedId.
     */
    private var hasJoined = false
    /**
     * Atomic because sendNewUserRequest is reached both from the STOMP subscription callback and
     * from an IO coroutine in onCoSpeakerUpdated; compareAndSet lets only the first caller after
     * each connect send the join.
     */
    private val newUserSent = AtomicBoolean(false)
    /**
     * A synchronized list because subscription callbacks add to it from whatever thread they run
     * on; iterating it still needs the explicit lock taken in clearSubscriptions.
     */
    private val subscriptions = Collections.synchronizedList(arrayListOf<Subscription>())
    /**
     * Holds the current polling runnable, which is posted on mainHandler; it stops only when it
     * reconnects or when disconnect removes every mainHandler callback.
     */
    private var reconnectRunnable: Runnable? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Assigned and returned only inside getPagedChatSource, and each call there replaces it with a
     * newly built paged list.
     */
    private lateinit var watchAndChatMessage: LiveData<PagedList<WatchAndChatMessage>>


    /**
     * Subscribes to the room's Redis snapshot and rebuilds local speaker and audience state from
     * it. The payload is parsed twice: once as GetRoomsRedisUser for the speaker rows and once as
     * CoSpeakerFromRedisUser for the matching co-speaker flags. Both speakerData lists are then
     * walked in step. With no speakers the join request is sent at once; otherwise it is sent from
     * onCoSpeakerUpdated after the speaker iterator runs out.
     */
    private fun fetchRedisUsers() {
        stompClient?.topic("/app/getRedisUsers/$roomId")
            ?.doOnError {
            }
            ?.subscribe({
                ServiceLocator.appComponent.logEvent("rooms_stomp_subscribe_getRedisUsers", null)
                val userDataReceived = Gson().fromJson(it.payload, GetRoomsRedisUser::class.java)
                val userList: CoSpeakerFromRedisUser =
                    Gson().fromJson(it.payload, CoSpeakerFromRedisUser::class.java)

                // Emptiness is tested on the co-speaker parse, while the loop and the iterators
                // below use both parses of the same payload.
                if (userList.speakerData.isNotEmpty()) {
                    userDataReceived.speakerData.forEach {
                        if (hasJoined && ServiceLocator.sessionComponent.canSpeak()) {
                            speakerJoinedId.postValue(it.userId)
                        }
                    }
                    // Two parallel iterators keep entry i of both lists together. With three
                    // speakers, row 1 is handled here and rows 2 and 3 in the next two
                    // onCoSpeakerUpdated calls; the call after that finds no next row and moves on
                    // to the join request.
                    coSpeakerIterator = userList.speakerData.iterator()
                    speakerIterator = userDataReceived.speakerData.iterator()
                    val firstSpeaker = speakerIterator.next()
                    if (firstSpeaker != null) {
                        /**
                         * Updating the first speaker; onCoSpeakerUpdated continues with the rest
                         */
                        roomRepo.handleCoSpeakerResponse(coSpeakerIterator.next(), firstSpeaker, this)
                        joinedSpeaker.postValue(firstSpeaker)
                    }
                } else {
                    sendNewUserRequest()
                }

                // Each audience member is stored in the join-users table and its id is posted on
                // removedUserId. postValue keeps only the latest value until the main thread runs,
                // so with several members observers may see just the last id.
                if (userDataReceived.audienceData.isNotEmpty()) {
                    userDataReceived.audienceData.forEach {
                        roomRepo.insertJoinUsers(it)
                        removedUserId.postValue(it.userId)
                    }
                }
            }, EmptyErrorHandler)?.let { subscriptions.add(it) }
    }

    /**
     * Subscribes to the room's admin destination and marks the received user as admin in the
     * repository. It is called on the first join frame and on every frame of the room topic, and
     * each call adds one more subscription to the shared list.
     */
    private fun fetchRoomAdmin() {
        stompClient?.topic("/app/getRoomAdmin/$roomId")
            ?.doOnError {
            }
            ?.subscribe({
                ServiceLocator.appComponent.logEvent("rooms_stomp_getRoomAdmin", null)
                val userList: JoinUser = Gson().fromJson(it.payload, JoinUser::class.java)
                roomRepo.updateAdminStatus(userList.userId, true)
            }, {
            })?.let { it1 -> subscriptions.add(it1) }
    }

    /**
     * Completion callbacks for the one-way sends below; each one only logs an analytics event
     * named after its destination once the send completes.
     */
    object BecomeSpeakerCallback : Action0 {
        override fun call() {
            ServiceLocator.appComponent
                .logEvent("rooms_stomp_subscribe_becomeSpeaker", null)
        }
    }

    object RemoveSpeakerFromRoomCallback : Action0 {
        override fun call() {
            ServiceLocator.appComponent
                .logEvent("rooms_stomp_subscribe_removeSpeakerFromRoom", null)
        }
    }

    object RemoveUserFromSpeakerCallback : Action0 {
        override fun call() {
            ServiceLocator.appComponent
                .logEvent("rooms_stomp_subscribe_removeUserFromSpeaker", null)
        }
    }

    object GetRedisUsersCallback : Action0 {
        override fun call() {
            ServiceLocator.appComponent
                .logEvent("rooms_stomp_subscribe_getRedisUsers", null)
        }
    }

    object GoIntoAudienceCallback : Action0 {
        override fun call() {
            ServiceLocator.appComponent
                .logEvent("rooms_stomp_subscribe_goIntoAudience", null)
        }
    }

    object CoinFinishCallback : Action0 {
        override fun call() {
            ServiceLocator.appComponent
                .logEvent("rooms_stomp_subscribe_coinFinishAcknowledgement", null)
        }
    }

    /**
     * Error consumer for subscriptions whose failures are meant to be ignored; its empty body
     * drops the throwable.
     */
    object EmptyErrorHandler : Action1<Throwable> {
        override fun call(error: Throwable?) {}
    }

    /**
     * Sends to the getRedisUsers path, the same path fetchRedisUsers subscribes to, and logs when
     * the send completes; it is called only from the completion of a newUser send.
     */
    private fun subscribeRedisUsers() {
        stompClient?.run {
            send("/app/getRedisUsers/$roomId")
        }?.let {
            it.subscribe(GetRedisUsersCallback)?.let {
                subscriptions.add(it)
            }
        }
    }

    /**
     * Sends the "Joined" request at most once per connect, because a second caller finds
     * newUserSent already true and returns. The request carries the own user id, roomId, a fixed
     * true flag, isReconnect and whether the session holds subscription data. When the send
     * completes, it requests the Redis users again and logs the join.
     */
    private fun sendNewUserRequest() {
        if (!newUserSent.compareAndSet(false, true)) return


        val newUserRequestMap = Gson().toJson(
            RoomJoinRequest(
                "Joined",
                ServiceLocator.sessionComponent.onboardingData?.userData?.id,
                roomId,
                true,
                isReconnect,
                ServiceLocator.sessionComponent
                    .subscriptionData != null
            )
        )
        stompClient?.run {
            send("/app/newUser/$roomId", newUserRequestMap)
        }?.let { it ->
            it.subscribe(Action0 {
                subscribeRedisUsers()
                ServiceLocator.appComponent
                    .logEvent("rooms_stomp_join_newUser", null)
            })?.let {
                subscriptions.add(it)
            }
        }
    }

    /**
     * Polls connectivity on the main looper. The first check runs on the next loop turn, and while
     * the device is offline the runnable re-posts itself every 2000 ms, so after a 5 s outage the
     * reconnect happens at the 6 s check. Once online, it clears the join users, marks the session
     * as a reconnect and calls connect.
     */
    private fun retryConnectWhenOnline(context: Context) {
        reconnectRunnable = object : Runnable {
            override fun run() {
                if (context.isOnline()) {
                    // Join users from the previous session are cleared here; connect then wipes
                    // the rest of the room data.
                    roomRepo.deleteJoinUsers()
                    ServiceLocator.appComponent
                        .logEvent("rooms_stomp_reconnect", null)
                    isReconnect = true
                    stompClient = null
                    connect(context)
                } else {
                    mainHandler.postDelayed(this, 2000L)
                }
            }
        }
        // The cast is needed because the field is nullable; later checks re-post the runnable
        // itself through this inside run.
        mainHandler.postDelayed(reconnectRunnable as Runnable, 0L)
    }

    private fun onConnectionClosed() {
    }

    /**
     * Starts the snapshot subscription, then listens on the room topic. Every frame first triggers
     * fetchRoomAdmin; a frame with no "type" field or with an unlisted type does nothing more.
     * Each branch parses the payload again with Gson into the shapes it needs, updates
     * RoomRepository and then uses postValue, because this callback is not moved to the main
     * thread.
     */
    private fun subscribeTopic() {
        fetchRedisUsers()
        stompClient?.topic("/topic/$roomId")
            ?.doOnError {
            }
            ?.subscribe({
                fetchRoomAdmin()
                val jsonObject = JSONObject(it.payload)
                if (jsonObject.has("type")) {
                    // Type strings must match exactly, including the mixed-case "Joined" and
                    // "Left" and "BECOME SPEAKER" with a space.
                    when (jsonObject.getString("type")) {
                        "Joined" -> {
                            val userList: JoinSpeaker =
                                Gson().fromJson(it.payload, JoinSpeaker::class.java)

                            val isCoSpeaker: CoSpeakerResponse =
                                Gson().fromJson(it.payload, CoSpeakerResponse::class.java)

                            // coSpeaker is a nullable Boolean, so only an explicit true takes the
                            // co-speaker path; null or false falls through to the isSpeaker check.
                            if (isCoSpeaker.coSpeaker == true) {
                                roomRepo.updateCoSpeaker(userList)
                                joinedSpeaker.postValue(userList)
                                adminEvent.postValue(AdminEvent.ADMIN_JOIN_ROOM.event)
                            } else {
                                if (userList.isSpeaker) {
                                    joinedSpeaker.postValue(userList)
                                    roomRepo.updateSpeaker(userList)
                                    adminEvent.postValue(AdminEvent.ADMIN_JOIN_ROOM.event)
                                    if (hasJoined && ServiceLocator.sessionComponent.canSpeak()) {
                                        speakerJoinedId.postValue(userList.userId)
                                    }
                                } else {
                                    // A plain audience member goes to the join-users table with
                                    // both the user and speaker shapes and raises adminJoined.
                                    val adminJoinUser: JoinUser =
                                        Gson().fromJson(it.payload, JoinUser::class.java)
                                    roomRepo.insertJoinUsers(adminJoinUser, userList)
                                    adminJoined.postValue(true)
                                }
                            }

                            // The first join frame of a session sets hasJoined and opens the admin
                            // subscription; later join frames skip this until connect or
                            // ADMIN_LEFT resets the flag.
                            if (hasJoined.not()) {
                                hasJoined = true
                                fetchRoomAdmin()
                            }

                            ServiceLocator.appComponent
                                .logEvent("rooms_stomp_join", null)
                            // joinSuccess is posted for every join frame, not only the own one;
                            // selfJoined below is the one limited to the own user id.
                            joinSuccess.postValue(true)

                            if (userList.userId == ServiceLocator.sessionComponent
                                    .onboardingData?.userData?.id
                            ) {
                                selfJoined.postValue(true)
                            }
                        }
                        "Left" -> {
                            // Left removes the user from both the speaker list and the join-users
                            // table, so it works whether they were a speaker or in the audience.
                            val adminJoinUser: JoinUser =
                                Gson().fromJson(it.payload, JoinUser::class.java)
                            roomRepo.removeSpeakerFromSpeakerList(
                                Gson().fromJson(
                                    it.payload,
                                    JoinSpeaker::class.java
                                )
                            )
                            roomRepo.deleteJoinUsersTable(adminJoinUser.userId)
                            removedUserId.postValue(adminJoinUser.userId)
                            ServiceLocator.appComponent
                                .logEvent("rooms_stomp_room_left", null)
                        }
                        "COIN_FINISH_ACKNOWLEDGEMENT" -> {
                            // After a coin-finish acknowledgement the user is written back to the
                            // join-users table with their speaker data and posted on both
                            // removedUserId and userLeftId. If it is the own user, speakerStatus
                            // becomes false.
                            val adminJoinUser: JoinUser =
                                Gson().fromJson(it.payload, JoinUser::class.java)
                            roomRepo.insertJoinUsers(
                                adminJoinUser,
                                Gson().fromJson(
                                    it.payload,
                                    JoinSpeaker::class.java
                                )
                            )
                            removedUserId.postValue(adminJoinUser.userId)
                            userLeftId.postValue(
                                Gson().fromJson(it.payload, JoinSpeaker::class.java)?.userId)
                            ServiceLocator.appComponent
                                .logEvent("STOMP_COIN_FINISH_ACKNOWLEDGEMENT", null)
                            if (adminJoinUser.userId == ServiceLocator.sessionComponent
                                    .onboardingData?.userData?.id
                            ) {
                                speakerStatus.postValue(false)
                            }

                        }

                        "MUTE_USER" -> {
                            val muteUserResponseDataClass =
                                Gson().fromJson(it.payload, MuteSpeakerResponse::class.java)
                            ServiceLocator.appComponent
                                .logEvent("rooms_stomp_remove_user_from_speaker", null)
                            muteUser.postValue(muteUserResponseDataClass)
                        }
                        "SEND_COIN_SUCCESS" -> {
                            val successCoinResponseDataClass =
                                Gson().fromJson(it.payload, SendCoinResponse::class.java)
                            coinSuccess.postValue(successCoinResponseDataClass)
                        }

                        "REPORT_ACKNOWLEDGEMENT" -> {
                            val reportSuccessResponseDataClass =
                                Gson().fromJson(it.payload, ReportStompRoomResponse::class.java)
                            // Acknowledgements for other users' reports are dropped, so only the
                            // reporting user's client posts one.
                            if (reportSuccessResponseDataClass.userId == ServiceLocator.sessionComponent
                                    .onboardingData?.userData?.id
                            ) {
                                reportAcknowledgement.postValue(reportSuccessResponseDataClass)
                            }
                        }

                        "MOVE_TO_AUDIENCE" -> {
                            // For a move to the audience, co-speakers are stored with the plain
                            // user record only and others with their speaker record as well; the
                            // own user also gets speakerStatus false.
                            val audienceAck: JoinUser =
                                Gson().fromJson(it.payload, JoinUser::class.java)
                            roomRepo.removeSpeakerFromSpeakerList(
                                Gson().fromJson(
                                    it.payload,
                                    JoinSpeaker::class.java
                                )
                            )
                            val isCoSpeaker: CoSpeakerResponse =
                                Gson().fromJson(it.payload, CoSpeakerResponse::class.java)
                            if (isCoSpeaker.coSpeaker == true) {
                                roomRepo.insertJoinUsers(audienceAck)
                            } else {
                                roomRepo.insertJoinUsers(
                                    audienceAck,
                                    Gson().fromJson(
                                        it.payload,
                                        JoinSpeaker::class.java
                                    )
                                )
                            }
                            removedUserId.postValue(audienceAck.userId)
                            userLeftId.postValue(
                                Gson().fromJson(it.payload, JoinSpeaker::class.java)?.userId)
                            if (audienceAck.userId == ServiceLocator.sessionComponent
                                    .onboardingData?.userData?.id
                            ) {
                                speakerStatus.postValue(false)
                            }
                            ServiceLocator.appComponent
                                .logEvent("rooms_stomp_move_to_audience", null)
                        }

                        "ALREADY_JOINED_AS_SPEAKER" -> {
                            // Same repository handling as Joined, with these differences:
                            // joinedSpeaker, joinSuccess and adminJoined are not posted, and
                            // speakerJoinedId is also posted for co-speakers when hasJoined and
                            // canSpeak allow. When the frame is about the own user,
                            // ADMIN_REMOVE_FROM_SPEAKER is raised on adminEvent.
                            val joinUser: JoinSpeaker =
                                Gson().fromJson(it.payload, JoinSpeaker::class.java)

                            val isCoSpeaker: CoSpeakerResponse =
                                Gson().fromJson(it.payload, CoSpeakerResponse::class.java)

                            if (isCoSpeaker.coSpeaker == true) {
                                roomRepo.updateCoSpeaker(joinUser)
                                adminEvent.postValue(AdminEvent.ADMIN_JOIN_ROOM.event)
                                if (hasJoined && ServiceLocator.sessionComponent.canSpeak()) {
                                    speakerJoinedId.postValue(joinUser.userId)
                                }
                            } else {
                                if (joinUser.isSpeaker) {
                                    roomRepo.updateSpeaker(joinUser)
                                    adminEvent.postValue(AdminEvent.ADMIN_JOIN_ROOM.event)
                                    if (hasJoined && ServiceLocator.sessionComponent.canSpeak()) {
                                        speakerJoinedId.postValue(joinUser.userId)
                                    }
                                } else {
                                    val adminJoinUser: JoinUser =
                                        Gson().fromJson(it.payload, JoinUser::class.java)
                                    roomRepo.insertJoinUsers(adminJoinUser, joinUser)
                                }

                            }

                            if (hasJoined.not()) {
                                hasJoined = true
                                fetchRoomAdmin()
                            }
                            if (joinUser.userId == ServiceLocator.sessionComponent
                                    .onboardingData?.userData?.id
                            ) {
                                adminEvent.postValue(
                                    AdminEvent.ADMIN_REMOVE_FROM_SPEAKER.event)
                            }
                            ServiceLocator.appComponent
                                .logEvent("rooms_stomp_join", null)
                        }

                        "BECOME SPEAKER" -> {
                            // BECOME SPEAKER and ADD_TO_SPEAKER both move a user out of the
                            // join-users table and into the speaker list, one through
                            // updateBecomeSpeaker and the other through updateSpeaker. A null
                            // userId skips the delete, but the update and posts still run.
                            val becomeSpeakerAck: JoinSpeaker =
                                Gson().fromJson(it.payload, JoinSpeaker::class.java)
                            becomeSpeakerAck.userId?.let { it1 ->
                                roomRepo.deleteJoinUsersTable(
                                    it1
                                )
                            }
                            roomRepo.updateBecomeSpeaker(becomeSpeakerAck)
                            speakerJoinedId.postValue(becomeSpeakerAck.userId)
                            if (becomeSpeakerAck.userId == ServiceLocator.sessionComponent
                                    .onboardingData?.userData?.id
                            ) {
                                speakerStatus.postValue(true)
                            }
                            joinedSpeaker.postValue(becomeSpeakerAck)
                            ServiceLocator.appComponent
                                .logEvent("rooms_stomp_become_speaker", null)
                        }

                        "ADD_TO_SPEAKER" -> {
                            val addToSpeakerAck: JoinSpeaker =
                                Gson().fromJson(it.payload, JoinSpeaker::class.java)
                            addToSpeakerAck.userId?.let { it1 ->
                                roomRepo.deleteJoinUsersTable(
                                    it1
                                )
                            }
                            roomRepo.updateSpeaker(addToSpeakerAck)
                            speakerJoinedId.postValue(addToSpeakerAck.userId)
                            if (addToSpeakerAck.userId == ServiceLocator.sessionComponent
                                    .onboardingData?.userData?.id
                            ) {
                                speakerStatus.postValue(true)
                            }
                            joinedSpeaker.postValue(addToSpeakerAck)
                            ServiceLocator.appComponent
                                .logEvent("rooms_stomp_add_to_speaker", null)
                        }

                        "ADMIN_LEFT" -> {
                            // Clearing hasJoined makes the next join frame reopen the admin
                            // subscription, and until then speaker ids from snapshots and join
                            // frames are not posted.
                            hasJoined = false
                            roomRepo.removeSpeakerFromSpeakerList(
                                Gson().fromJson(
                                    it.payload,
                                    JoinSpeaker::class.java
                                )
                            )
                            adminEvent.postValue(AdminEvent.ADMIN_LEFT.event)
                            ServiceLocator.appComponent
                                .logEvent("rooms_stomp_admin_left", null)
                        }

                        "REMOVE_USER_FROM_SPEAKER" -> {
                            val removeUserFromSpeakerAck: JoinUser =
                                Gson().fromJson(it.payload, JoinUser::class.java)
                            // Handled like MOVE_TO_AUDIENCE, with one difference: the own user's
                            // speakerStatus is posted after the event is logged, under the same
                            // event name that MUTE_USER uses.
                            roomRepo.removeSpeakerFromSpeakerList(
                                Gson().fromJson(
                                    it.payload,
                                    JoinSpeaker::class.java
                                )
                            )
                            val isCoSpeaker: CoSpeakerResponse =
                                Gson().fromJson(it.payload, CoSpeakerResponse::class.java)
                            if (isCoSpeaker.coSpeaker == true) {
                                roomRepo.insertJoinUsers(
                                    removeUserFromSpeakerAck
                                )
                            } else {
                                roomRepo.insertJoinUsers(
                                    removeUserFromSpeakerAck,
                                    Gson().fromJson(
                                        it.payload,
                                        JoinSpeaker::class.java
                                    )
                                )
                            }
                            removedUserId.postValue(removeUserFromSpeakerAck.userId)
                            userLeftId.postValue(
                                Gson().fromJson(it.payload, JoinSpeaker::class.java)?.userId)
                            ServiceLocator.appComponent
                                .logEvent("rooms_stomp_remove_user_from_speaker", null)
                            if (removeUserFromSpeakerAck.userId == ServiceLocator.sessionComponent
                                    .onboardingData?.userData?.id
                            ) {
                                speakerStatus.postValue(false)
                            }
                        }

                        "MESSAGE" -> {
                            val stompMessage =
                                Gson().fromJson(it.payload, StompMessageResponse::class.java)

                            // Chat frames become WatchAndChatMessage rows; the server's date is
                            // passed in, but stampAndPersist overwrites it with the device clock
                            // before storing.
                            val watchAndChatMessage = WatchAndChatMessage(
                                stompMessage.messageId,
                                stompMessage.name,
                                stompMessage.message,
                                stompMessage.date,
                                stompMessage.userId,
                                1
                            )
                            stampAndPersist(watchAndChatMessage)
                        }
                        "REMOVE_SPEAKER_FROM_ROOM" -> {

                            // Acted on only when the removed user is the own user; frames about
                            // other users are ignored in this branch.
                            val removeSpeakerFromRoomAck: JoinUser =
                                Gson().fromJson(it.payload, JoinUser::class.java)

                            if (removeSpeakerFromRoomAck.userId == ServiceLocator.sessionComponent
                                    .onboardingData?.userData?.id
                            ) {
                                roomRepo.removeSpeakerFromSpeakerList(
                                    Gson().fromJson(
                                        it.payload,
                                        JoinSpeaker::class.java
                                    )
                                )
                                roomRepo.deleteJoinUsersTable(removeSpeakerFromRoomAck.userId!!)
                                removedUserId.postValue(removeSpeakerFromRoomAck.userId)
                                adminEvent.postValue(AdminEvent.ADMIN_REMOVE.event)
                                ServiceLocator.appComponent
                                    .logEvent("rooms_stomp_remove_speaker_from_room", null)
                                speakerStatus.postValue(false)
                            }
                        }
                        "REQUEST_SPEAKER_FEEDBACK" -> {
                            // Moves the user into the speaker list and posts their id, but unlike
                            // ADD_TO_SPEAKER it never touches speakerStatus or joinedSpeaker.
                            val requestSpeakerFeedbackAck: JoinSpeaker =
                                Gson().fromJson(it.payload, JoinSpeaker::class.java)

                            requestSpeakerFeedbackAck.userId?.let { it1 ->
                                roomRepo.deleteJoinUsersTable(
                                    it1
                                )
                            }
                            roomRepo.updateSpeaker(requestSpeakerFeedbackAck)
                            speakerJoinedId.postValue(requestSpeakerFeedbackAck.userId)
                            ServiceLocator.appComponent
                                .logEvent("rooms_stomp_request_speaker_feedback", null)
                        }


                    }
                }
            }, {
            })?.let { subscriptions.add(it) }
    }


    /**
     * Opens a new STOMP session for the room held by the session component. Local room data is
     * wiped and the join flags reset before the client exists, so frames from the new session
     * start from an empty state. OkHttp gets 2-minute call and connect timeouts and 1-minute read
     * and write timeouts. OPENED subscribes the topics and sets connectionState to 1; ERROR sets
     * it to 3 and starts retryConnectWhenOnline.
     */
    fun connect(context: Context) {

        roomRepo.delete()

        ServiceLocator.sessionComponent.getRoomsData()

        val roomData = ServiceLocator.sessionComponent.getRoomsData()
        roomId = roomData?.run {
            this.roomId
        }
        hasJoined = false
        newUserSent.set(false)
        /**
         * Longer timeouts for the websocket connection.
         *
         */
        val okClient = OkHttpClient.Builder().callTimeout(
            2,
            TimeUnit.MINUTES
        )
            .connectTimeout(2, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .build()

        // The socket URL is roomsSocketUrl followed by the fixed "/websocketApp/websocket" path,
        // built with the custom OkHttp client above.
        stompClient =
            Stomp.over(
                Stomp.ConnectionProvider.OKHTTP,
                ApiClient.roomsSocketUrl + "/websocketApp/websocket",
                null,
                okClient
            )

        onConnectionClosed()

        stompClient?.connect()

        // Lifecycle events are observed on the main thread, so connectionState can be set directly
        // with value instead of postValue.
        stompClient?.lifecycle()
            ?.doOnError {
            }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                when (it.type) {
                    LifecycleEvent.Type.OPENED -> {
                        ServiceLocator.appComponent
                            .logEvent("rooms_stomp_reconnected", null)
                        // subscribeTopic runs on every OPENED, so each reconnect adds a fresh set
                        // of topic subscriptions to the shared list.
                        subscribeTopic()
                        connectionState.value = 1
                    }
                    LifecycleEvent.Type.CLOSED -> {
                        onConnectionClosed()
                    }
                    LifecycleEvent.Type.ERROR -> {
                        connectionState.value = 3
                        ServiceLocator.appComponent
                            .logEvent("rooms_stomp_connection_error", null)
                        onConnectionClosed()

                        retryConnectWhenOnline(context)
                    }
                    else -> {
                    }
                }
            }, {
            })?.let { it1 -> subscriptions.add(it1) }
    }

    /**
     * Called back after each speaker row is written. While rows remain, it takes the next
     * co-speaker flag and the next speaker together. Co-speakers go through updateCoSpeaker and
     * others through updateSpeaker with their flag, and each call passes this listener so the walk
     * continues. When no rows remain, it checks the "4" entry on an IO coroutine and then sends
     * the join request, which newUserSent limits to one per connect.
     */
    override fun onCoSpeakerUpdated() {
        if (speakerIterator.hasNext()) {
            // Only speakerIterator is checked; both iterators come from the same snapshot, so the
            // co-speaker iterator is read in step with it.
            val nextItemFromCoSpeakers = coSpeakerIterator.next()
            nextItemFromCoSpeakers?.let {
                if (nextItemFromCoSpeakers.coSpeaker == true) {
                    val nextItemFromSpeakers = speakerIterator.next()
                    if (nextItemFromSpeakers != null) {
                        roomRepo.updateCoSpeaker(nextItemFromSpeakers, this)
                        // joinedSpeaker is set with value here rather than postValue, and LiveData
                        // only accepts that on the main thread.
                        joinedSpeaker.value = nextItemFromSpeakers
                    }
                } else {
                    val nextItemFromSpeakers = speakerIterator.next()
                    if (nextItemFromSpeakers != null) {
                        roomRepo.updateSpeaker(
                            nextItemFromSpeakers,
                            nextItemFromCoSpeakers,
                            this
                        )
                        joinedSpeaker.value = nextItemFromSpeakers
                    }
                }
            }
        } else {
            CoroutineScope(Dispatchers.IO).launch {
                // Looks up the co-speaker entry for "4". If it exists and has a user id, the
                // session's roomId is cleared; in either case the join request follows.
                val fourthSpeakerIfExists = roomRepo.getJoinCoSpeakerDetail("4")
                fourthSpeakerIfExists?.let {
                    if (fourthSpeakerIfExists.userId == null) {
                    } else {
                        ServiceLocator.sessionComponent.roomId = null
                    }
                }
                sendNewUserRequest()
            }
        }

    }


    /**
     * Replaces any date from the server with the device time in milliseconds, then adds the
     * message through the chat repository.
     */
    private fun stampAndPersist(message: WatchAndChatMessage) {
        message.date = System.currentTimeMillis()
        messageRepo.addNewMessage(message)
    }

    /**
     * Sends userId and roomId to the becomeSpeaker destination and changes no local state; speaker
     * changes arrive later as room-topic frames.
     */
    fun becomeSpeaker(userId: String?) {
        val becomeSpeakerMap = Gson().toJson(
            BecomeSpeakerRequest(
                userId,
                roomId
            )
        )
        stompClient?.send("/app/becomeSpeaker/$roomId", becomeSpeakerMap)?.let {
            it.subscribe(BecomeSpeakerCallback)?.let { subscription ->
                subscriptions.add(subscription)
            }
        }
    }

    /**
     * Reports that the own user's coins are used up, reusing the GoIntoAudienceRequest shape with
     * the own id and roomId; the COIN_FINISH_ACKNOWLEDGEMENT frame is handled in subscribeTopic.
     */
    fun coinFinishAcknowledgement() {

        val unsubscriptionMap = Gson().toJson(
            GoIntoAudienceRequest(
                ServiceLocator.sessionComponent.onboardingData?.userData?.id,
                roomId
            )
        )

        stompClient?.send("/app/coinFinishAcknowledgement/$roomId", unsubscriptionMap)?.let { it ->
            it.subscribe(CoinFinishCallback)?.let { subscription ->
                subscriptions.add(subscription)
            }
        }
    }


    fun followUser(followRequest: FollowRequest): MutableLiveData<ApiResponse> =
        followRepo.followUnFollow(followRequest)

    suspend fun loadSpeakers(): List<JoinSpeaker> {
        return roomRepo.getAllEmptyJoinSpeaker()
    }

    /**
     * A null userId becomes an empty string before the repository lookup.
     */
    suspend fun fetchSpeaker(userId: String?): JoinSpeaker? =
        roomRepo.getJoinSpeakerDetail(userId.orEmpty())

    fun fetchFollowStatus(userId: String?): MutableLiveData<ApiResponse> =
        followRepo.getUserDetails(userId)


    /**
     * Frame-driven fields are written with postValue from the subscription thread. The exceptions
     * are connectionState, set on the main thread, and joinedSpeaker, which onCoSpeakerUpdated
     * also sets directly.
     */
    val adminEvent = MutableLiveData<String>()
    val userLeftId = MutableLiveData<String>()
    val connectionState = MutableLiveData<Int>()
    val reportAcknowledgement = MutableLiveData<ReportStompRoomResponse>()
    val coinSuccess = MutableLiveData<SendCoinResponse>()
    val removedUserId = MutableLiveData<String>()
    val speakerJoinedId = MutableLiveData<String>()
    val muteUser = MutableLiveData<MuteSpeakerResponse>()
    val speakerStatus = MutableLiveData<Boolean>()
    val joinSuccess = MutableLiveData<Boolean>()
    val joinedSpeaker = MutableLiveData<JoinSpeaker>()
    val adminJoined = MutableLiveData<Boolean>()
    val selfJoined = MutableLiveData<Boolean>()

    /**
     * Repositories are created on first access and then shared by every method of this view model.
     */
    private val followRepo: UserProfileRepository by lazy {
        UserProfileRepository()
    }
    private val userRepo: FeedsRepository by lazy {
        FeedsRepository()
    }
    private val roomRepo: RoomRepository by lazy {
        RoomRepository()
    }

    private val messageRepo: WatchAndChatRepository by lazy {
        WatchAndChatRepository()
    }

    /**
     * Builds a new paged list with a page size of 10 on every call, so each call returns a
     * separate LiveData to observe.
     */
    fun getPagedChatSource(): LiveData<PagedList<WatchAndChatMessage>> {
        val pagedListBuilder = LivePagedListBuilder(messageRepo.chatDao.getPagedPlayers(), 10)
        watchAndChatMessage = pagedListBuilder.build()
        return watchAndChatMessage
    }

    /**
     * A getter, so every read asks the repository again rather than returning a stored LiveData.
     */
    val speakerList: LiveData<List<JoinSpeaker>>
        get() = roomRepo.getJoinSpeakersLiveData()

    /**
     * A getter, so every read calls openViduTokenApi again instead of reusing an earlier result.
     */
    val networkStatus: MutableLiveData<ApiResponse>
        get() = roomRepo.openViduTokenApi()

    fun giftCoins(mapData: Map<String, Any>) = roomRepo.giftCoins(mapData)


    /**
     * Sends the own id and roomId to the goIntoAudience destination; local changes wait for the
     * MOVE_TO_AUDIENCE frame.
     */
    fun sendGoIntoAudienceRequest() {

        val goIntoAudienceMap = Gson().toJson(
            GoIntoAudienceRequest(
                ServiceLocator.sessionComponent.onboardingData?.userData?.id,
                roomId
            )
        )
        stompClient?.send("/app/goIntoAudience/$roomId", goIntoAudienceMap)?.let { it ->
            it.subscribe(GoIntoAudienceCallback)?.let { subscription ->
                subscriptions.add(subscription)
            }
        }
    }

    /**
     * Tears down in this order: the client is disconnected, even one still connecting, then dropped,
     * then the local room and chat data are deleted. Last, every pending runnable on mainHandler
     * is removed, which stops any reconnect polling.
     */
    fun disconnect() {
        onConnectionClosed()
        // Subscriptions are released before the client is disconnected, so lifecycle and topic
        // callbacks set off by the disconnect no longer run.
        clearSubscriptions()

        stompClient?.disconnect()
        stompClient = null
        roomRepo.delete()
        messageRepo.deleteMessage()
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Unsubscribes and clears while holding the list's own lock, as iteration over a synchronized
     * list requires; an add from another thread waits until this finishes.
     */
    private fun clearSubscriptions() {
        synchronized(subscriptions) {
            subscriptions.forEach { it.unsubscribe() }
            subscriptions.clear()
        }
    }

    /**
     * Releases only the subscriptions; the client, the local data and any pending reconnect
     * runnable are handled by disconnect.
     */
    override fun onCleared() {
        clearSubscriptions()
        super.onCleared()
    }

    /**
     * Sends the request as JSON unchanged; the result comes back as a MUTE_USER frame posted on
     * muteUser.
     */
    fun muteSpeaker(muteSpeakerRequest: MuteSpeakerRequest) {
        stompClient?.send("/app/muteUser/$roomId", Gson().toJson(muteSpeakerRequest))?.let {
            it.subscribe()?.let {
                subscriptions.add(it)
            }
        }

    }

    fun sendRoomChat(roomsChatRequest: SendRoomMessageRequest) =
        roomRepo.velvitixRoomsChatRequest(roomsChatRequest)


    /**
     * The local join-users row is deleted before the request is sent, so the user disappears
     * locally whatever the send does; a null userId deletes with an empty id.
     */
    fun removeSpeakerFromRoom(userId: String?) {
        roomRepo.deleteJoinUsersTable(userId ?: "")
        val removeUserFromSpeakerRequest = Gson().toJson(
            RemoveUserFromSpeakerRequest(
                ServiceLocator.sessionComponent.onboardingData?.userData?.id,
                roomId,
                userId
            )
        )
        stompClient?.send("/app/removeSpeakerFromRoom/$roomId", removeUserFromSpeakerRequest)?.let {
            it.subscribe(RemoveSpeakerFromRoomCallback)?.let { subscription ->
                subscriptions.add(subscription)
            }
        }
    }

    /**
     * Unlike removeSpeakerFromRoom, this changes nothing locally; the REMOVE_USER_FROM_SPEAKER
     * frame does that.
     */
    fun removeUserFromSpeaker(userId: String?) {
        val removeUserFromSpeakerRequest = Gson().toJson(
            RemoveUserFromSpeakerRequest(
                ServiceLocator.sessionComponent.onboardingData?.userData?.id,
                roomId,
                userId
            )
        )
        stompClient?.send("/app/removeUserFromSpeaker/$roomId", removeUserFromSpeakerRequest)?.let {
            it.subscribe(RemoveUserFromSpeakerCallback)?.let { subscription ->
                subscriptions.add(subscription)
            }
        }
    }

    fun reportRoom(reportRoomRequest: ReportRoomRequest) =
        roomRepo.reportRooms(reportRoomRequest)

    /**
     * Sends the coin request as JSON; the server's SEND_COIN_SUCCESS frame is posted on
     * coinSuccess.
     */
    fun sendCoinSuccess(sendCoinRequest: SendCoinRequest) {
        stompClient?.send("/app/sendCoinSuccess/$roomId", Gson().toJson(sendCoinRequest))?.let {
            it.subscribe()?.let {
                subscriptions.add(it)
            }
        }

    }

    /**
     * Sends the text with the own id and roomId; the message shows up locally only when its
     * MESSAGE frame returns through the room topic.
     */
    fun sendMessage(message: String) {

        val addMessageRequest = Gson().toJson(
            StompMessageRequest(
                message,
                ServiceLocator.sessionComponent.onboardingData?.userData?.id,
                roomId

            )
        )
        stompClient?.send("/app/sendMessage/$roomId", addMessageRequest)?.let {
            it.subscribe()?.let {
                subscriptions.add(it)
            }
        }
    }


    /**
     * Sends the own id and roomId to the pingPong destination; no reply to it is handled in this
     * class.
     */
    fun sendPingPongRequest() {

        val unsubscriptionMap = Gson().toJson(
            GoIntoAudienceRequest(
                ServiceLocator.sessionComponent.onboardingData?.userData?.id,
                roomId
            )
        )

        stompClient?.send("/app/pingPong/$roomId", unsubscriptionMap)?.let { it ->
            it.subscribe()?.let {
                subscriptions.add(it)
            }
        }
    }

    /**
     * The new CoroutineScope is not tied to the view model, so onCleared does not cancel the
     * write.
     */
    fun setFollowStatus(userId: String, isFollow: Boolean) {
        /*DB should not able to call from Main thread or UI thread*/
        CoroutineScope(Dispatchers.IO).launch {
            userRepo.feedDao.updateAvailable(userId, isFollow)
        }
    }

    fun updateUserFollow(isFollow: Boolean, userId: String) {
        followRepo.updateFollow(isFollow, userId)
    }

    fun updateSpeakerStatus(userId: String, isSpeaker: Boolean) {
        roomRepo.updateSpeakerMuteStatus(userId, isSpeaker)
    }

    /**
     * Sends the report as JSON; the resulting REPORT_ACKNOWLEDGEMENT frame is surfaced only to the
     * reporting user.
     */
    fun sendStompRoomReport(reportStompRoomRequest: ReportStompRoomRequest) {
        stompClient?.send(
            "/app/userReportAcknowledgement/$roomId",
            Gson().toJson(reportStompRoomRequest)
        )?.let {
            it.subscribe()?.let {
                subscriptions.add(it)
            }
        }
    }

    /**
     * Inserts six speaker rows keyed "1" to "6", each stamped with the current time. Rows "4" to
     * "6" carry the "Add co-host" label, and "4" is the key onCoSpeakerUpdated looks up.
     */
    fun seedTestSpeakers() {
        val seedList = mutableListOf<JoinSpeaker>()

        seedList.add(JoinSpeaker("1", true, false, false, null, System.currentTimeMillis(), "f", false, 0,1))

        seedList.add(JoinSpeaker("2", true, false, false, null, System.currentTimeMillis(), "f", false, 0,1))

        seedList.add(JoinSpeaker("3", true, false, false, null, System.currentTimeMillis(), "f", false, 0,1))

        seedList.add(JoinSpeaker("4", true,false, false,
            null, System.currentTimeMillis(),
            "Add co-host", false, 0,1))

        seedList.add(JoinSpeaker("5", true, false, false,
            null, System.currentTimeMillis(),
            "Add co-host", false, 0,1))

        seedList.add(JoinSpeaker("6", true, false, false,
            null, System.currentTimeMillis(),
            "Add co-host", false, 0,1))

        for (item in seedList) {
            roomRepo.insertJoinSpeaker(item)
        }
    }

    /**
     * Both start as empty iterators, so an onCoSpeakerUpdated call before any snapshot goes
     * straight to the join-request branch.
     */
    private var speakerIterator = iterator<JoinSpeaker> { }
    private var coSpeakerIterator = iterator<CoSpeakerResponse> { }
}
