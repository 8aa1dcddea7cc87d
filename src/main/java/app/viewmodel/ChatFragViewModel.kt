/*
 * Keeps chat data in Room in step with two remote stores: chats flagged isFireStore live in
 * Firestore under chatdata/chats/{matchId}, and all others live in the Realtime Database under
 * chats/{matchId}. Remote listener callbacks and the parse methods turn remote changes into
 * repository writes, and screens observe paged LiveData built from Room, so updates flow from the
 * remote store to Room to LiveData. Sending a message writes the remote node first and then a
 * local copy, without waiting for the remote result. All methods share the lazily built
 * chatRepository and the session user, and Firestore message listeners are registered once per
 * match through the process-wide ListenerRegistry.matchListeners map. Most work runs in fresh IO
 * coroutines that onCleared does not cancel, and onCleared detaches only the presence listeners.
 */
package app.viewmodel

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.Timestamp
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import com.velvitix.android.data.remote.chat.MatchPreferences
import com.velvitix.android.data.remote.chat.Message
import com.velvitix.android.data.remote.chat.MessageFireStore
import com.velvitix.android.data.remote.chat.ReplyData
import com.velvitix.android.data.remote.chat.bot.request.ChatWithBotRequest
import com.velvitix.android.data.remote.chat.count.ChatCountRemaining
import com.velvitix.android.data.remote.chat.now.request.ChatNowRequest
import com.velvitix.android.data.remote.chat.report.BlockData
import com.velvitix.android.data.remote.chat.reveal.ChatRevealUserImageBotRequest
import com.velvitix.android.data.remote.chat.search.MatchSearchRequest
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.ListenerRegistry
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.BookmarkType
import com.velvitix.android.utils_new.chatevents.GenderPreference
import com.velvitix.android.utils_new.chatevents.MatchStatus
import com.velvitix.android.utils_new.chatevents.MessageType
import com.velvitix.android.utils_new.ServiceLocator.firestore as fireStoreDatabase
import com.velvitix.android.utils_new.ServiceLocator.appComponent as firebaseAnalytics
import com.velvitix.android.utils_new.ServiceLocator.databaseReference as firebaseDatabase
import com.velvitix.android.utils_new.getImageMediaDirectory
import com.velvitix.android.utils_new.getMaxValueForGender
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.logApiFailures
import com.velvitix.android.utils_new.ServiceLocator.sessionComponent as session
import app.bookmark.BookMarkModel
import app.auth.Authentication
import app.chat.delete.request.Body
import app.chat.delete.request.DeleteChatRequest
import g.b.a.d.b.feedreply.Message as ChatMessage
import logging.api.LogApiRequest
import app.notification.NotificationRequest
import notification.request.SendTypeNotificationRequest
import app.repository.ChatRepository
import app.user.presence.UserPresenceFirebase
import java.io.File
import java.util.Locale
import okhttp3.MultipartBody
import okhttp3.RequestBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Extends AndroidViewModel so the application is reachable for broadcasts, permission checks and
 * Glide. Coroutines here are started in new CoroutineScope(Dispatchers.IO) instances or in
 * GlobalScope, not in viewModelScope, so their work runs to completion even after the ViewModel is
 * cleared. Callers get results only through returned LiveData, callbacks or Room observers.
 */
class ChatFragViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Assigned only by getMessagesPaged, which replaces it on every call; reading it before the
     * first call throws UninitializedPropertyAccessException.
     */
    private lateinit var chatMessagesWithMatchId: LiveData<PagedList<Message>>

    private var listenerRegistration: ListenerRegistration? = null

    /**
     * A delegated private property still gets a JVM getter, and its default name would have the
     * same signature as the public getChatRepository() below; the JvmName keeps the two apart. The
     * repository is created on first access, which the init block triggers.
     */
    @get:JvmName("chatRepositoryLazy")
    private val chatRepository by lazy {
        ChatRepository()
    }
    /**
     * Written with setValue by listenTypingStatus and resetTypingStatus, so every write must
     * happen on the main thread; read through getTypingStatus.
     */
    private val typingStatus = MutableLiveData<Boolean>()
    private val readStatus = MutableLiveData<Boolean>()
    private val bookMarkLiveData = MutableLiveData<BookMarkModel>()

    /**
     * A single ChildEventListener from MessageChildListenerFactory, built on first use. It is
     * shared by every chats/{matchId} reference that addMessageListenerOnRealtime attaches to, so
     * events from all realtime chats arrive at the same object.
     */
    private val messageDataSource by lazy {
        MessageChildListenerFactory(this, application).invoke()
    }
    /**
     * Holds the application context, never an activity, so it lives as long as the process and not
     * as long as a screen. While it is null, hasPermissions returns false and downloadChatImage
     * does nothing.
     */
    private var context: Context? = null

    /**
     * Room-backed paged list of chat friends, built once in init; every screen that shares this
     * ViewModel observes the same instance.
     */
    private val chatFriendsList: LiveData<PagedList<ChatFriendsModel>>

    init {
        val dataSourceFactory = chatRepository.getFriendDao().getPagedFriends()
        // With placeholders on, the list reports the full row count and holds nulls for rows not
        // yet loaded, so adapters must handle null items. Page size and initial load are both 10;
        // left unset, the initial load would default to three pages, which is 30 rows.
        val pagingConfig = PagedList.Config.Builder().apply {
            setEnablePlaceholders(true)
            setPageSize(10)
            setInitialLoadSizeHint(10)
        }.build()

        val chatPagedList = LivePagedListBuilder(dataSourceFactory, pagingConfig)
        context = application.applicationContext
        chatFriendsList = chatPagedList.build()
    }

    fun getChatFriendsList() = chatFriendsList

    fun getChatRepository() = chatRepository

    fun getFriendsLiveData() = chatRepository.getChatFriendsLive()

    /**
     * Sends a deactivation (is_active false) built from the saved schedule. With no schedule,
     * matchGender becomes MALE and the call time "5PM-9PM"; with no onboarding gender, the gender
     * becomes MALE. Gender is uppercased with Locale.US so that device locales with special casing
     * rules do not change the letters. The LiveData returned by disableScheduleCall is dropped, so
     * the request result is not observed.
     */
    fun updateUserPreferencesFromDetails() {
        val scheduleCallData = session.scheduleData
        val matchPreference = scheduleCallData?.matchGender ?: GenderPreference.MALE.event
        val callTimes = session.scheduleData?.callTime ?: "5PM-9PM"
        val chatTypes = 1

        val map = mapOf(
            "is_active" to false,
            "call_time" to callTimes,
            "gender" to (session.onboardingData?.userData?.gender?.uppercase(Locale.US)
                ?: GenderPreference.MALE.event),
            "matchGender" to matchPreference,
            "chat_type" to chatTypes
        )
        chatRepository.disableScheduleCall(map)
    }

    fun toggleActiveStatus(mapData: Map<String, Any>): MutableLiveData<ApiResponse> {
        // is_active must be present and Boolean, or the cast throws. Activating enables the
        // scheduled call, while deactivating disables it.
        return if (mapData["is_active"] as Boolean) chatRepository.enableScheduleCall(mapData)
        else chatRepository.disableScheduleCall(mapData)
    }

    /**
     * Activates a scheduled call with fixed values that ignore the session: call time "3PM-3AM",
     * own gender FEMALE, match gender MALE, chat type 1 and is_host true. As in
     * updateUserPreferencesFromDetails, the returned LiveData is ignored.
     */
    fun setDefaultPreferences() {
        val params = mapOf(
            "is_active" to true,
            "call_time" to "3PM-3AM",
            "gender" to GenderPreference.FEMALE.event,
            "matchGender" to GenderPreference.MALE.event,
            "chat_type" to 1,
            "is_host" to true
        )
        chatRepository.enableScheduleCall(params)
    }

    /**
     *  Fetches the single chatFriendsModel for particular  matchId
     */

    fun getChatFriend(matchId: String): MutableLiveData<ChatFriendsModel> {
        // Returns at once with an empty LiveData. The Room lookup runs on IO and is delivered with
        // postValue, so observers see the friend a main-loop pass later, or null when no row has
        // this matchId.
        val data = MutableLiveData<ChatFriendsModel>()
        CoroutineScope(Dispatchers.IO).launch {
            val friend = chatRepository.getChatFriendFromDb(matchId)
            data.postValue(friend)
        }
        return data
    }

    /**
     * Stores the match preferences derived from the given friend and the previously stored preferences
     */
    private fun updateChatRequest(chatFriend: ChatFriendsModel, isMatchRequest: Boolean = false) {
        // A match request always starts from default MatchPreferences and ignores the friend.
        if (isMatchRequest) {
            session.matchPreferences = MatchPreferences()
        } else {
            // With nothing stored yet, the preferences target this friend's matchId, take false as
            // the first argument and use defaults for the rest.
            if (session.matchPreferences == null) session.matchPreferences =
                MatchPreferences(
                    false,
                    chatFriend.matchId
                )
            else {
                val matchPrefer = session.matchPreferences
                val preferences = matchPrefer?.let {
                    // A stored target with limit 0 is kept together with its preferred gender and
                    // limit, and only the first argument is reset to false. Every other stored
                    // state is replaced by this friend's matchId, gender and gender code. For
                    // example, a friend with gender "female" gets getMaxValueForGender(), and one
                    // with a null or other gender gets 0.
                    if (matchPrefer.target != null && matchPrefer.limit == 0)
                        MatchPreferences(false, matchPrefer.target, matchPrefer.preferGender, matchPrefer.limit)
                    else if (matchPrefer.target != null && matchPrefer.limit == 0) MatchPreferences()
                    else MatchPreferences(
                        false, chatFriend.matchId,
                        chatFriend.gender, getGenderCode(chatFriend.gender)
                    )
                }
                if (preferences != null) session.matchPreferences = preferences
            }
        }
    }

    // Gets gender wise code
    private fun getGenderCode(gender: String?) = if (gender.equals("MALE", ignoreCase = true) ||
        gender.equals("FEMALE", ignoreCase = true)
    ) getMaxValueForGender() else 0

    /**
     * Removes expired active chats, expired requests and ended chats
     */

    fun deleteChats() {
        // Runs three independent selections on one IO coroutine and hands every chat found to
        // deleteChatFromList; a failing query stops the passes after it.
        CoroutineScope(Dispatchers.IO).launch {
            // Runs only when the app-version config carries deleteChatDays. The day count is
            // widened to Long before multiplying: as Int, 25 days × 86,400,000 ms is
            // 2,160,000,000, which is past Int.MAX_VALUE. With 3 days the cutoff is now minus
            // 259,200,000 ms, and active chats (ACTIVE_CHAT_ONE and ACTIVE_CHAT_TWO) older than
            // that are selected.
            session.checkAppVersion?.deleteChatDays?.let { deleteChatDays ->
                chatRepository.getExpiredFeedRequests(
                    System.currentTimeMillis() - (deleteChatDays.toLong() * 86400000),
                    listOf(
                        MatchStatus.ACTIVE_CHAT_ONE.matchStatus, MatchStatus.ACTIVE_CHAT_TWO.matchStatus
                    )
                ).forEach {
                    deleteChatFromList(it)
                }
            }

            // Pending requests (story, QnA, recommendation, audio) use a fixed cutoff of now minus
            // 28,800,000 ms, which is eight hours, independent of deleteChatDays.
            chatRepository.getExpiredOrEndedChat(
                System.currentTimeMillis() - 28800000,
                listOf(
                    MatchStatus.STORY_REQUEST.matchStatus,
                    MatchStatus.QNA_REQUEST.matchStatus,
                    MatchStatus.RECOMMENDATION_REQ.matchStatus,
                    MatchStatus.AUDIO_CHAT_REQUEST.matchStatus,
                )
            )
                .forEach {
                    deleteChatFromList(it)
                }

            // Chats ended by either side are selected with no time limit.
            chatRepository.getEndedChat(
                listOf(
                    MatchStatus.ENDED_BY_OTHER.matchStatus,
                    MatchStatus.ENDED_BY_USER.matchStatus
                )
            )
                .forEach {
                    deleteChatFromList(it)
                }
        }
    }

    private fun deleteChatFromList(chatFriendsModel: ChatFriendsModel) {
        chatFriendsModel.toString()
        session.userData?.userDetails?.playerId?.let { playerId ->
            DeleteChatRequest(session.userData?.authentication ?: Authentication("", ""), Body(chatFriendsModel.matchId, playerId))
        }
    }

    fun getChatMessages(matchId: String) = chatRepository.getMessagesLive(matchId)

    /**
     * Passes the player id twice: raw (empty when missing) and wrapped in % wildcards, so "p7"
     * becomes "%p7%". With no player id, the wrapped form is the literal "%null%", because string
     * templates print null as "null". Each call builds a new LivePagedListBuilder with page size
     * 10, so observers of an earlier result keep the old list.
     */
    fun getMessagesPaged(matchId: String, initialTime: Long): LiveData<PagedList<Message>> {
        val myId = "%${session.userData?.userDetails?.playerId}%"
        val dataSource =
            chatRepository.getMessageDao().getPagedMessages(matchId, session.userData?.userDetails?.playerId.orEmpty(), myId, initialTime)

        chatMessagesWithMatchId = LivePagedListBuilder(dataSource, 10).build()

        return chatMessagesWithMatchId
    }

    fun deleteChatHistory(matchId: String) {
        chatRepository.deleteAllMessagesWithMatchId(matchId)
    }

    private fun broadCastNewFriend(chatFriendsModel: ChatFriendsModel) {
        // Only matchStatus 1 triggers this broadcast. setPackage limits delivery to receivers
        // inside this app, and the friend travels as Gson JSON under "new_friend".
        if (chatFriendsModel.matchStatus == 1) {
            val intent = Intent("new_friend_added")
            intent.putExtra("new_friend", Gson().toJson(chatFriendsModel))
            intent.setPackage(getApplication<Application>().packageName)
            getApplication<Application>().sendBroadcast(intent)
        }
    }

    private fun broadCastIfMatched(chatFriendsModel: ChatFriendsModel) {
        // Fires for every non-zero status, with the same action as broadCastNewFriend but no
        // extra. A status-1 friend added by ChatChangesListener therefore produces two
        // new_friend_added broadcasts, one with JSON and one without, so receivers must accept a
        // missing "new_friend" extra.
        if (chatFriendsModel.matchStatus != 0) {
            getApplication<Application>().sendBroadcast(Intent("new_friend_added").setPackage(getApplication<Application>().packageName))
        }
    }

    /**
     * Uses its own action, new_message_added, but the same "new_friend" extra key as
     * broadCastNewFriend. ChatChangesListener calls it for newly added friends with matchStatus 0.
     */
    fun broadcastNewMessage(chatFriendsModel: ChatFriendsModel) {
        val intent = Intent("new_message_added")
        intent.putExtra("new_friend", Gson().toJson(chatFriendsModel))
        intent.setPackage(getApplication<Application>().packageName)
        getApplication<Application>().sendBroadcast(intent)
    }

    private fun sendChatNotification(chatFriendsModel: ChatFriendsModel, message: Message) {

        // Builds the preview text. Attachment type 1 shows an image line, 2 an audio line and 12 a
        // coin-gift line; any other type shows the message body itself.
        val data = when (message.attachmentType) {
            1 -> {
                "Sent you an image"
            }
            2 -> {
                "Sent you an audio message"
            }
            12 -> {
                "Gifted you coins"
            }
            else -> {
                message.body
            }
        }

        // Addressed to the friend's channelId. The sender name falls back from the profile name to
        // userName; if both are missing, the second gives the string "null", because toString on a
        // null receiver returns "null". A null photoRevealed counts as not revealed, so the flag
        // argument is true unless the photo was revealed.
        val notificationRequest = NotificationRequest(
            arrayListOf(chatFriendsModel.channelId),
            MessageType.CHAT.msgType,
            session.userDetails?.data?.name
                ?: session.userData?.userDetails?.userName.toString(),
            data, MessageType.CHAT.msgType, message.matchId,
            !(chatFriendsModel.photoRevealed ?: false), System.currentTimeMillis().toString()
        )
        chatRepository.sendNotification(notificationRequest)
    }

    fun checkFriendOnRealtime(chatFriendsModel: ChatFriendsModel) {
        // Only android and ios channels have a friends/{channelId}/{matchId} node to check, and it
        // is read once. If the other side still has the node, removeRealtimeFriendChat removes
        // this user's node and the local friend row; if not, only this user's node is removed.
        // Other channel types skip the read. A cancelled read does nothing, so neither removal
        // happens.
        if (chatFriendsModel.channelType == "android" || chatFriendsModel.channelType == "ios") {
            firebaseDatabase
                .child("friends").child(chatFriendsModel.channelId)
                .child(chatFriendsModel.matchId).addListenerForSingleValueEvent(object :
                    ValueEventListener {
                    override fun onCancelled(p0: DatabaseError) {
                        /* no-op */
                    }
                    override fun onDataChange(p0: DataSnapshot) {
                        if (p0.exists()) removeRealtimeFriendChat(chatFriendsModel)
                        else removeFriendFromRealtime(chatFriendsModel)
                    }
                })
        } else removeFriendFromRealtime(chatFriendsModel)
    }

    fun sendMessageToRealtime(attachmentBody: String?,
                              attachmentType: Int,
                              body: String,
                              date: Long,
                              matchId: String,
                              msgStatus: Int?,
                              senderId: String,
                              fromNeargroup: Boolean,
                              colorHex: String?,
                              question: String?,
                              duration: Int? = null, replyData: ReplyData? = null
    ) {
        if (matchId.isEmpty()) return
        val reference = firebaseDatabase.child("chats").child(matchId).ref
        // push() makes a new key on the client without a network round trip, and keys sort in
        // creation order, which addMessageListenerOnRealtime relies on when it resumes with
        // orderByKey().startAt. The key serves as the message id both remotely and in Room. If the
        // key is null, nothing is written at all.
        val uid = reference.push().key
        uid?.let {
            val chatMessage = HashMap<String, Any?>()
            chatMessage["attachmentType"] = attachmentType
            chatMessage["body"] = body
            // The remote date is a server timestamp placeholder that the server fills in, while
            // the Room copy below keeps the caller's date, so the two can differ.
            chatMessage["date"] = ServerValue.TIMESTAMP
            chatMessage["fromNeargroup"] = fromNeargroup
            chatMessage["id"] = uid
            chatMessage["matchId"] = matchId
            chatMessage["msgStatus"] = msgStatus
            chatMessage["senderId"] = senderId
            chatMessage["bmark"] = false
            chatMessage["isCom"] = false
            attachmentBody?.let {
                chatMessage["attachmentBody"] = it
            }
            duration?.let {
                chatMessage["duration"] = it
            }
            replyData?.let {
                chatMessage["replyData"] = replyData
            }
            // updateChildren merges these fields into the new node and is not awaited, so the Room
            // copy is saved whether or not the remote write succeeds. colorHex and question go
            // only to the Room copy and are not in the remote map.
            reference.child(uid).updateChildren(chatMessage)
            saveMessageToRoom(Message(attachmentBody, attachmentType, body, date, fromNeargroup, uid, matchId, msgStatus, senderId, colorHex, question, false, false, null, 0, 0, null, null))
        }
    }

    fun sendMessageToFireStore(attachmentType: Int,
                               body: String,
                               matchId: String,
                               msgStatus: Int?,
                               senderId: String,
                               fromNeargroup: Boolean,
                               attachmentBody: String? = null,
                               duration: Int? = null, replyData: ReplyData? = null
    ) {
        if (matchId.isNotEmpty()) {
            val reference = fireStoreDatabase
                .collection("chatdata")
                .document("chats")
                .collection(matchId)
                .document()

            val chatMessage = HashMap<String, Any?>()
            chatMessage["attachmentType"] = attachmentType
            chatMessage["body"] = body
            // The remote date is the device clock as a Firestore Timestamp, while the Room copy
            // takes System.currentTimeMillis() separately, so the two can differ by the time
            // between these lines.
            chatMessage["date"] = Timestamp.now()
            chatMessage["fromNeargroup"] = fromNeargroup
            chatMessage["id"] = reference.id
            chatMessage["matchId"] = matchId
            chatMessage["msgStatus"] = msgStatus
            chatMessage["senderId"] = senderId
            chatMessage["bmark"] = false
            chatMessage["isCom"] = false

            attachmentBody?.let {
                chatMessage["attachmentBody"] = it
            }
            duration?.let {
                chatMessage["duration"] = it
            }

            replyData?.let {
                chatMessage["replyData"] = replyData
            }

            // set() writes the whole document and is not awaited, and the Room copy is saved right
            // away regardless of the remote outcome. The snapshot listener for this match will
            // later report the same document id, which cacheFireStoreMessage also saves.
            reference.set(chatMessage)
            saveMessageToRoom(Message(null, attachmentType, body, System.currentTimeMillis(), fromNeargroup, reference.id, matchId, msgStatus, senderId, null, null, false, false, null, 0, 0, null, null))
        }
    }

    fun clearCache() {
        chatRepository.clearChatFriends()
    }

    suspend fun getLastChatFriend(): ChatFriendsModel? {
        return chatRepository.getSearching()
    }

    /**
     * Keyed by user id. Each entry pairs the LiveData handed to callers with the listener that
     * feeds it, so the listener can be detached in onCleared.
     */
    private val presenceListeners = HashMap<String, Pair<MutableLiveData<UserPresenceFirebase>, ValueEventListener>>()

    fun getPresence(userId: String): MutableLiveData<UserPresenceFirebase> {
        // A repeat call for the same user returns the existing LiveData, so each presence/{userId}
        // node gets at most one listener from this ViewModel.
        presenceListeners[userId]?.let { return it.first }
        val presenceLiveData = MutableLiveData<UserPresenceFirebase>()
        val listener = ProfileValueListener(presenceLiveData)
        presenceListeners[userId] = presenceLiveData to listener
        firebaseDatabase.child("presence")
            .child(userId).addValueEventListener(listener)
        return presenceLiveData
    }

    override fun onCleared() {
        // Only presence listeners are detached here. Listeners attached by listenTypingStatus,
        // listenTimelogs, listenFriendsChats, the Firestore message listeners and the other listen
        // methods keep running, as do IO coroutines already launched.
        presenceListeners.forEach { (userId, entry) ->
            firebaseDatabase.child("presence").child(userId).removeEventListener(entry.second)
        }
        presenceListeners.clear()
        super.onCleared()
    }

    /**
     * Listens for new messages of the friend on the realtime database, starting at the latest stored message
     */

    fun addMessageListenerOnRealtime(chatFriendsModel: ChatFriendsModel) {
        // An empty matchId is logged as firebase_realtime_invalid_data instead of attaching a
        // listener to the chats root.
        if (chatFriendsModel.matchId.isEmpty()) {
            logApiFailures(
                LogApiRequest(
                    null,
                    Gson().toJson(chatFriendsModel),
                    System.currentTimeMillis().toString(),
                    "firebase_realtime_invalid_data"
                )
            )

            return
        } else CoroutineScope(Dispatchers.IO).launch {

            // android friends, and ios friends when the version config sets isDelivery, take the
            // resume point from getLatestMessageOfMatchFriend. All others take it from
            // getLatestMessageOfMatchFriendNotDeleted. The two branches differ only in that
            // lookup.
            if (chatFriendsModel.channelType == "android" || (chatFriendsModel.channelType == "ios" && session.checkAppVersion?.isDelivery == true)) {
                firebaseDatabase
                    .child("chats").child(chatFriendsModel.matchId).also { reference ->
                        val message = chatRepository.getLatestMessageOfMatchFriend(chatFriendsModel.matchId)
                        // startAt is inclusive, so the resume message itself is delivered again
                        // along with every newer key, and with no stored message the whole chat
                        // history is delivered. There is no per-match registry here, unlike the
                        // Firestore path, so each call adds another registration of the shared
                        // listener to the reference.
                        if (message == null ) reference.addChildEventListener(messageDataSource) else reference.orderByKey()
                            .startAt(message.id).addChildEventListener(messageDataSource)
                    }
            } else {
                firebaseDatabase
                    .child("chats").child(chatFriendsModel.matchId).also { reference ->
                        val message = chatRepository.getLatestMessageOfMatchFriendNotDeleted(chatFriendsModel.matchId)
                        if (message == null) reference.addChildEventListener(messageDataSource) else reference.orderByKey()
                            .startAt(message.id).addChildEventListener(messageDataSource)
                    }
            }
        }
    }

    fun addMessageListenerToAllChatFriends() {

        CoroutineScope(Dispatchers.IO).launch {

            chatRepository.getAllChatFriends().forEach {
                // A null isFireStore counts as false, so friends without the flag are followed on
                // the Realtime Database.
                if (it.isFireStore == true) addMessageListenerOnFireStore(it)
                else addMessageListenerOnRealtime(it)
            }
        }
    }

    private fun processDocumentChanges(shapshots: QuerySnapshot) {
        for (dc in shapshots.documentChanges) {
            // ADDED and MODIFIED are handled the same way: the whole document is converted again
            // and saved through the same path as a new message. isCom is read from the raw field,
            // and a missing field prints as "null", which toBoolean turns into false.
            when (dc.type) {
                DocumentChange.Type.ADDED -> {
                    val mapData = dc.document.toObject(MessageFireStore::class.java)
                    cacheFireStoreMessage(mapData, dc.document["isCom"].toString().toBoolean())
                }
                DocumentChange.Type.MODIFIED -> {
                    val mapData = dc.document.toObject(MessageFireStore::class.java)
                    cacheFireStoreMessage(mapData, dc.document["isCom"].toString().toBoolean())
                }
                DocumentChange.Type.REMOVED -> {
                    // A removed document deletes the Room message with the same id. This is how
                    // remote deletions, such as those made by markMessageAsReadOnFireStore, reach
                    // this device.
                    try {
                        val mapData = dc.document.toObject(MessageFireStore::class.java)
                        chatRepository.deleteById(mapData.id)
                    } catch (databaseException: DatabaseException) {
                        /*no op*/
                    }
                }
                else -> {/*no op*/
                }
            }
        }
    }

    private fun cacheFireStoreMessage(messageFireStore: MessageFireStore, isIce: Boolean) {
        try {
            // The Timestamp becomes epoch milliseconds as seconds × 1000 plus nanoseconds /
            // 1,000,000, so 12 s and 345,678,901 ns give 12,345 ms; the integer division drops the
            // sub-millisecond rest. A document without a date gets the current device time. The
            // last argument stamps the row with the onboarding user id.
            val message = Message(
                messageFireStore.attachmentBody,
                messageFireStore.attachmentType,
                messageFireStore.body,
                if (messageFireStore.date == null) System.currentTimeMillis() else
                    messageFireStore.date.seconds.times(1000) + messageFireStore.date.nanoseconds.div(1000000),
                messageFireStore.fromNeargroup,
                messageFireStore.id,
                messageFireStore.matchId,
                messageFireStore.msgStatus,
                messageFireStore.senderId,
                messageFireStore.colorHex,
                messageFireStore.question,
                messageFireStore.bmark,
                isIce,
                messageFireStore.duration,
                0,
                0,
                messageFireStore.deleteIds,
                messageFireStore.replyData,
                session.onboardingData?.userData?.id.orEmpty()
            )

            saveMessageToDb(message)
            // The image is fetched only when both storage permissions are granted, the message has
            // an attachment URL, it is of type 1 and this user is its sender. Images sent by
            // others are not downloaded here.
            if (hasPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                )
            ) {
                if (message.attachmentBody != null &&
                    session.userData?.userDetails?.playerId == messageFireStore.senderId &&
                    messageFireStore.attachmentType == 1
                ) {
                    downloadChatImage(message)
                }
            }
        } catch (e: DatabaseException) {
            /*no op*/
        }
    }

    /**
     * Fire-and-forget insert in a new IO scope; callers cannot tell when or whether it finished.
     */
    private fun saveMessageToRoom(message: Message) {
        CoroutineScope(Dispatchers.IO).launch { chatRepository.addNewMessage(message) }
    }

    fun addMessageListenerOnFireStore(chatFriendsModel: ChatFriendsModel) {
        CoroutineScope(Dispatchers.IO).launch {

            if (chatFriendsModel.matchId.isNotEmpty()) {
                val endedByOthers = arrayOf(
                    MatchStatus.ENDED_BY_OTHER.matchStatus,
                    MatchStatus.ENDED_BY_USER.matchStatus
                )
                // The registry check and the marking happen in one synchronized block, so two
                // coroutines for the same match cannot both attach. The registration is not kept
                // and the mark is never cleared here, so the listener stays for the process
                // lifetime. Chats already ended by either side are not followed.
                synchronized(ListenerRegistry.matchListeners) {
                if (ListenerRegistry.matchListeners[chatFriendsModel.matchId] == null && !endedByOthers.contains(chatFriendsModel.matchStatus)) {
                    // Ordered newest first. The first snapshot reports every existing message as
                    // ADDED in that order, and later snapshots report only the changes. A null
                    // snapshot, which comes with an error, is skipped and the error dropped.
                    fireStoreDatabase
                        .collection("chatdata")
                        .document("chats")
                        .collection(chatFriendsModel.matchId)
                        .orderBy("date", Query.Direction.DESCENDING)
                        .addSnapshotListener(object : EventListener<QuerySnapshot> {
                            override fun onEvent(snapshots: QuerySnapshot?,
                                                 e: FirebaseFirestoreException?
                            ) {

                                if (snapshots != null) processDocumentChanges(snapshots)
                            }
                        })
                    ListenerRegistry.matchListeners[chatFriendsModel.matchId] = true
                }
                }
            } else {
                logApiFailures(
                    LogApiRequest(
                        null,
                        Gson().toJson(chatFriendsModel),
                        System.currentTimeMillis().toString(),
                        "firebase_store_invalid_data"
                    )
                )
            }
        }
    }

    /**
     * Reads the current bmark before toggling, and null counts as not bookmarked. Room is updated
     * first, then the userbookmarks/{playerId} document: a new bookmark stores the body under the
     * message id, and a removal deletes that field. The message object itself is not changed, so
     * its bmark still holds the old value afterwards.
     */
    fun toggleMessageBookmark(message: Message) {
        if (message.bmark != true) chatRepository.updateBookmarkLocally(message.id, true)
        else chatRepository.updateBookmarkLocally(message.id, false)
        try {
            // SetOptions.merge keeps the other bookmarks in the document. Without a player id, the
            // field goes to a document named "-1".
            val map = hashMapOf<String, Any?>(message.id to if (message.bmark != true) message.body else FieldValue.delete())
            fireStoreDatabase.collection("userbookmarks")
                .document(session.userData?.userDetails?.playerId ?: "-1")
                .set(map, SetOptions.merge())
        } catch (e: NullPointerException) { /*no-op*/
        }
    }

    /**
     * Removes only this user's friends/{playerId}/{matchId} node and leaves the Room row. Does
     * nothing without a player id, and an empty matchId is logged instead.
     */
    private fun removeFriendFromRealtime(chatFriendsModel: ChatFriendsModel) {
        if (chatFriendsModel.matchId.isNotEmpty()) {
            session.userData?.userDetails?.playerId?.let { it1 ->
                firebaseDatabase
                    .child("friends").child(it1)
                    .child(chatFriendsModel.matchId).removeValue()
                    .addOnCompleteListener(object : OnCompleteListener<Void?> {
                        override fun onComplete(it: Task<Void?>) {
                            chatFriendsModel.toString()
                        }
                    })
            }
        } else {
            logApiFailures(
                LogApiRequest(
                    null,
                    Gson().toJson(chatFriendsModel),
                    System.currentTimeMillis().toString(),
                    "firebase_realtime_invalid_data"
                )
            )

        }
    }

    /**
     *  Removes the friend node from the realtime database, then the local chat friend
     */

    private fun removeRealtimeFriendChat(chatFriendsModel: ChatFriendsModel) {
        session.userData?.userDetails?.playerId?.let {
            firebaseDatabase
                .child("friends").child(it)
                .child(chatFriendsModel.matchId).removeValue()
                .addOnCompleteListener(object : OnCompleteListener<Void?> {
                    override fun onComplete(it: Task<Void?>) {
                        // Runs on completion whether the removal succeeded or failed, so the local
                        // friend row is removed even if the remote node remains.
                        chatRepository.deleteChatFriendByMatchId(chatFriendsModel.matchId)
                    }
                })
        }
    }

    fun listenUserSubscription() {

        // The document is keyed by the onboarding user id, like the Firestore friends collection,
        // report_data, clearTime and deleteIds. Bookmarks, typing status and Realtime Database
        // friends use the player id instead. Each call adds a new snapshot listener.
        fireStoreDatabase.collection("userdata_subscription")
                .document(session.onboardingData?.userData?.id ?: "-1").addSnapshotListener(SubscriptionListener)
    }

    fun listenFriendsChats() {

        // Follows this user's Firestore friend documents, newest createdTime first.
        // ChatChangesListener turns each change into Room writes and attaches message listeners.
        // No registration is kept, so repeated calls stack listeners.
        fireStoreDatabase.collection("chatdata").document("friends").collection(
            session.onboardingData?.userData?.id ?: "-1").orderBy("createdTime", Query.Direction.DESCENDING)
                .addSnapshotListener(ChatChangesListener(this))
    }

    fun listenBookmarkMessages() {
        CoroutineScope(Dispatchers.IO).launch {
            chatRepository.getAllMessages().forEach { message ->

            }
        }
    }

    /**
     * Reads fields by key instead of mapping the snapshot to a class, so absent fields keep the
     * defaults above ("", 0, false, null). Numbers go through toString before toInt or toLong,
     * which accepts the Long values the database returns, while a non-numeric value throws
     * NumberFormatException. fromNeargroup, deleteIds and replyData are cast directly and throw on
     * a different type.
     */
    fun parseMessageFromSnapshot(dataSnapshot: DataSnapshot, application: Application) {
        var attachmentBody = ""
        var attachmentType = 0
        var body = ""
        var date: Long = 0
        var fromNeargroup = false
        var id = ""
        var matchId = ""
        var msgStatus = 0
        var senderId = ""
        var colorHex = ""
        var bookmark = false
        var isCom = false
        var duration: Int? = null
        var question = ""
        var deleteIds: ArrayList<String>? = null
        var replyData: ReplyData? = null
        dataSnapshot.children.forEach { item ->
            if (item.key.equals("attachmentBody")) attachmentBody = item.value.toString()
            if (item.key.equals("attachmentType")) {
                val aType = item.value.toString()
                attachmentType = aType.toInt()
            }
            if (item.key.equals("body")) body = item.value.toString()
            if (item.key.equals("date")) {
                val time = item.value.toString()
                date = time.toLong()
            }
            if (item.key.equals("fromNeargroup")) fromNeargroup = item.value as Boolean
            if (item.key.equals("id")) id = item.value.toString()
            if (item.key.equals("matchId")) matchId = item.value.toString()
            if (item.key.equals("msgStatus")) {
                val mStatus = item.value.toString()
                msgStatus = mStatus.toInt()
            }
            if (item.key.equals("senderId")) senderId = item.value.toString()
            if (item.key.equals("colorHex")) colorHex = item.value.toString()
            if (item.key.equals("question")) question = item.value.toString()
            if (item.key.equals("bmark")) bookmark = item.value.toString().toBoolean()
            if (item.key.equals("isCom")) isCom = item.value.toString().toBoolean()
            if (item.key.equals("duration")) duration = item.value.toString().toInt()
            if (item.key.equals("deleteIds")) deleteIds = item.value as ArrayList<String>
            if (item.key.equals("replyData")) {
                val hasMapData = item.value as HashMap<String, Any>
                // The database returns whole numbers as Long, hence the Long cast before toInt.
                // The cast requires attachmentType to be present in the reply map.
                val attachmentStatus = hasMapData["attachmentType"] as Long
                replyData = ReplyData(
                    attachmentStatus.toInt(),
                    hasMapData["body"] as String?,
                    hasMapData["messageId"] as String?,
                    hasMapData["attachmentBody"] as String?,
                )
            }
        }
        val message = "$body -> $date"
        // Online, a message still without a date is dropped. Offline, every message is stored with
        // the current device time instead of its own date. So date 1,500 is kept as 1,500 when
        // online but becomes now when offline.
        if (date == 0L && application.isOnline()) return else {
            saveMessageToDb(
                Message(
                    attachmentBody,
                    attachmentType,
                    body,
                    if (!application.isOnline()) System.currentTimeMillis() else date,
                    fromNeargroup,
                    id,
                    matchId,
                    msgStatus,
                    senderId,
                    colorHex,
                    question,
                    bookmark,
                    isCom,
                    duration,
                    0,
                    0,
                    deleteIds,
                    replyData
                )
            )
        }
    }

    /**
     * Marks every message that Room lists as unread for the match as msgStatus 1 on the Realtime
     * Database, with one write per message and none awaited. Nothing happens for an empty list,
     * and Room's own read state is not changed here.
     */
    fun markMessageAsReadOnFireBase(matchId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val unreadMessages = chatRepository.getUnreadMessages(matchId)
            if (unreadMessages.isNotEmpty()) unreadMessages.forEach { message ->
                val map: MutableMap<String, Any> = HashMap()
                map["msgStatus"] = 1
                firebaseDatabase
                    .child("chats").child(message.matchId)
                    .child(message.id).updateChildren(map)
                // Compared by id, so the match's audio status in Room is reset to 0 once, after
                // the write for the last unread message has been issued.
                if (unreadMessages[unreadMessages.size - 1].id == message.id) {
                    chatRepository.getMessageDao().updateChatAudioStatus(message.matchId, 0)
                }
            }
        }
    }

    /**
     * Media messages that are not from a group or a companion get deleted once read, the rest are marked as read
     */
    fun markMessageAsReadOnFireStore(matchId: String, isFireStore: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            val unreadMessages = chatRepository.getUnreadMessages(matchId)
            if (unreadMessages.isNotEmpty()) unreadMessages.forEach { message ->
                val map: MutableMap<String, Any> = HashMap()
                map["msgStatus"] = 1

                val messageReference = fireStoreDatabase.collection(
                    "chatdata"
                ).document(
                    "chats"
                ).collection(message.matchId).document(message.id)

                // Deletion needs all four conditions: attachment type in {1, 2, 5, 6, 11, 12},
                // isCom false, isFireStore true and fromNeargroup false. For example, a type-1
                // message with isCom and fromNeargroup false is deleted when isFireStore is true,
                // but only gets msgStatus 1 when it is false. update() fails on a document that no
                // longer exists, and that failure is not observed.
                if (arrayOf(1, 2, 5, 6, 11, 12).contains(message.attachmentType) && !message.isCom
                    && isFireStore && !message.fromNeargroup
                ) messageReference.delete() else messageReference.update(map)

                // Same end-of-list audio status reset as in markMessageAsReadOnFireBase.
                if (unreadMessages[unreadMessages.size - 1].id == message.id) {
                    chatRepository.getMessageDao().updateChatAudioStatus(message.matchId, 0)
                }
            }
        }
    }

    /**
     * Null is ignored; otherwise this is the same fire-and-forget insert as saveMessageToRoom.
     */
    fun saveMessageToDb(message: Message?) {
        if (message != null) {
            CoroutineScope(Dispatchers.IO).launch { chatRepository.addNewMessage(message) }
        }
    }

    /**
     * Removes only the remote node; the Room copy is left to deleteMessage.
     */
    fun deleteMessageFromRealtime(messageId: String, matchId: String) {
        if (matchId.isNotEmpty()) {
            firebaseDatabase.child("chats")
                .child(matchId).child(messageId).removeValue()
        }
    }

    fun deleteMessage(messageID: String) {
        try {
            CoroutineScope(Dispatchers.IO).launch { chatRepository.deleteById(messageID) }
        } catch (e: NullPointerException) {
            /*no-op*/
        }
    }

    /**
     * Writes to typingStatus/{other}/{me}, while listenTypingStatus reads
     * typingStatus/{me}/{other}. For example, when A types to B, A writes
     * typingStatus/B/A/isTyping, and B's listener on typingStatus/B/A sees it. Nothing is written
     * without a player id.
     */
    fun setTypingStatus(isUserTyping: Boolean, userId: String) {
        try {
            session.userData?.userDetails?.playerId?.let { playerId ->
                val child = firebaseDatabase
                    .child("typingStatus")
                    .child(userId).child(playerId)
                if (isUserTyping) child.updateChildren(HashMap<String, Any>().apply { put("isTyping", true) })
                else child.updateChildren(HashMap<String, Any>().apply { put("isTyping", false) })
            }
        } catch (e: Exception) { /* no op */ }
    }

    /**
     * setValue on typingStatus needs the main thread, and the Firebase Android SDK delivers these
     * callbacks there. Only the isTyping child updates the status, and its text must be "true" to
     * count as typing. A removed child changes nothing, so the last value stays until
     * resetTypingStatus. Each call attaches another listener, and none is detached.
     */
    fun listenTypingStatus(userId: String) {
        session.userData?.userDetails?.playerId?.let { playerId ->
            firebaseDatabase.child("typingStatus").child(playerId).child(userId)
                .addChildEventListener(object : ChildEventListener {
                    override fun onChildAdded(dataSnapShot: DataSnapshot, s: String?) {
                        try {
                            dataSnapShot.value.toString()
                            if (dataSnapShot.key.equals("isTyping")) {
                                getTypingStatus().value = dataSnapShot.value.toString().toBoolean()
                            }
                        } catch (e: DatabaseException) { /*no op*/
                        }
                    }

                    override fun onChildChanged(dataSnapShot: DataSnapshot, s: String?) {
                        try {
                            dataSnapShot.value.toString()
                            if (dataSnapShot.key.equals("isTyping")) {
                                getTypingStatus().value = dataSnapShot.value.toString().toBoolean()
                            }
                        } catch (e: DatabaseException) { /*no-op*/
                        }
                    }

                    override fun onChildRemoved(dataSnapShot: DataSnapshot) {
                        try {
                            val chatMessage: ChatMessage? =
                                dataSnapShot.getValue<ChatMessage>(ChatMessage::class.java)
                        } catch (e: DatabaseException) { /*no-op*/
                        }
                    }

                    override fun onChildMoved(dataSnapShot: DataSnapshot, s: String?) {
                        /*no-op*/
                    }
                    override fun onCancelled(databaseError: DatabaseError) { /*no-op*/
                    }
                })
        }
    }

    fun getTypingStatus() = typingStatus
    fun getReadStatus() = readStatus

    fun revealPhoto(matchId: String, chatFriendsModel: ChatFriendsModel?, success: () -> Unit) {

        // Sets photoRevealed on this user's own friends/{me}/{matchId} node, and
        // RevealPhotoCompleteListener receives the ids, the model and the callback when the write
        // completes. Without a player id, nothing is written and success is never invoked.
        session.userData?.userDetails?.playerId?.let { myID ->
            val dataMap = HashMap<String, Any>()
            dataMap["photoRevealed"] = true
            firebaseDatabase.child("friends").child(myID)
                .child(matchId).updateChildren(dataMap).addOnCompleteListener(
                    RevealPhotoCompleteListener(
                        this,
                        chatFriendsModel,
                        success,
                        myID,
                        matchId
                    )
                )
        }
    }

    fun revealPhotoOnFireStore(matchId: String, chatFriendsModel: ChatFriendsModel?, success: () -> Unit) {

        // The Firestore update is not awaited. The model is saved to Room exactly as passed, since
        // this method does not set photoRevealed on it, and success then runs on the main thread.
        // With a null model, neither happens.
        session.userData?.userDetails?.playerId?.let { myID ->
            val dataMap = HashMap<String, Any>()
            dataMap["photoRevealed"] = true
            fireStoreDatabase.collection("chatdata").document("friends")
                .collection(myID).document(matchId).update(dataMap)
            chatFriendsModel?.let {
                CoroutineScope(Dispatchers.IO).launch {
                    chatRepository.updateChatFriend(it)
                    withContext(Dispatchers.Main) { success() }
                }
            }
        }
    }

    /**
     * Like getChatFriend, returns immediately and posts the lookup result from IO.
     */
    fun checkMessageStatus(messageId: String, date: Long): MutableLiveData<Boolean> {
        val data = MutableLiveData<Boolean>()
        CoroutineScope(Dispatchers.IO).launch {
            data.postValue(chatRepository.isMessageAvailable(messageId, date))
        }
        return data
    }

    /**
     * The network methods from here on hand the request straight to the repository and return its
     * LiveData, which callers observe for the ApiResponse.
     */
    fun chatNow(chatNowRequest: ChatNowRequest): MutableLiveData<ApiResponse> {
        return chatRepository.chatNow(chatNowRequest)
    }

    fun uploadImage(url: String, fileName: RequestBody, image: MultipartBody.Part): MutableLiveData<ApiResponse> {
        return chatRepository.uploadImage(url, fileName, image)
    }

    private fun updateChatFriend(chatFriendsModel: ChatFriendsModel) {

        CoroutineScope(Dispatchers.IO).launch {
            // updatedTime falls back from the repository value to the session's lastClearTime, and
            // then to "c_t".
            chatFriendsModel.updatedTime = chatRepository.getUpdatedTime(chatFriendsModel.matchId) ?: session.lastClearTime ?: "c_t"
            // With no visible message left, the friend keeps its old unread count and last-message
            // fields, and the rest of the update is saved.
            val message = chatRepository.getLatestMessageOfMatchFriendNotDeleted(chatFriendsModel.matchId)
            if (message == null) {
                chatRepository.getChatFriendFromDb(chatFriendsModel.matchId)?.let { old ->
                    chatFriendsModel.unReadMessageCount = old.unReadMessageCount
                    chatFriendsModel.latestMessageId = old.latestMessageId
                    chatFriendsModel.lastChatTime = old.lastChatTime
                    chatFriendsModel.lastMessage = old.lastMessage
                    chatFriendsModel.attachmentType = old.attachmentType
                }
                chatRepository.updateChatFriend(chatFriendsModel)
                return@launch
            }
            // The unread count is recomputed from Room for this player, and the last-message
            // fields come from the newest message that is not deleted. Any values for these fields
            // in the incoming Firestore friend document are overwritten.
            chatFriendsModel.unReadMessageCount = chatRepository.getUnReadMessageCount(
                chatFriendsModel.matchId, session.userData?.userDetails?.playerId.orEmpty()
            )

            chatFriendsModel.latestMessageId = message.id
            chatFriendsModel.lastChatTime = message.date
            chatFriendsModel.lastMessage = message.body
            chatFriendsModel.attachmentType = message.attachmentType

            chatRepository.updateChatFriend(chatFriendsModel)
        }
    }

    fun createChatRequest(endConversation: BlockData?, hasMessage: Boolean): MutableLiveData<ApiResponse> {
        return chatRepository.endConvo(endConversation, hasMessage)
    }

    fun sendTypeNotification(sendTypeNotificationRequest: SendTypeNotificationRequest): MutableLiveData<ApiResponse> {
        return chatRepository.sendTypeNotification(sendTypeNotificationRequest)
    }

    fun sendChatRequest(requestMap: Map<String, Any>): MutableLiveData<ApiResponse> {
        return chatRepository.deleteFireStoreChatNode(requestMap)
    }

    fun endTextChat(endTextChatRequest: MatchSearchRequest): MutableLiveData<ApiResponse> {
        return chatRepository.endChat(endTextChatRequest)
    }

    fun updateClearTime(matchId: String, isFireStore: Boolean, chatTime: Long) {

        // Uses the onboarding user id as the key of this user's friend entries in both stores. The
        // Firestore update fails if the friend document does not exist, and nothing is written
        // without an onboarding id.
        session.onboardingData?.userData?.id?.let { myId ->
            if (isFireStore) {
                fireStoreDatabase.collection("chatdata").document("friends")
                    .collection(myId)
                    .document(matchId).update("clearTime", chatTime)
            } else {
                firebaseDatabase
                    .child("friends").child(myId)
                    .child(matchId).updateChildren(mapOf("clearTime" to chatTime))
            }
        }
    }

    fun updateMessageStatus(message: Message) {
        chatRepository.updateMessageStatus(message)
    }

    fun downloadChatImage(message: Message) {
        // The file name is image_{matchId}_{date}.jpeg, so match m1 with date 1500 gives
        // image_m1_1500.jpeg. Each message maps to one file, and an existing file is never fetched
        // again. Glide loads asynchronously into BitmapSaveTarget. Only exceptions thrown while
        // starting the load reach the catch, which raises the message's downloadBuffer by one
        // through the repository.
        context?.let { context ->
            val file = File(
                context.getImageMediaDirectory(),
                "image_" + message.matchId + "_" + message.date + ".jpeg"
            )
            try {
                if (!file.exists()) {
                    Glide.with(context).asBitmap().load(message.attachmentBody)
                        .into(BitmapSaveTarget(file, context, this, message))
                }
            } catch (e: java.lang.Exception) {
                chatRepository.notifyMessageCount(message, message.downloadBuffer + 1)
            }
        }
    }

    fun listenTimelogs() {
        // ChatCountLimitListener writes each change of timelogs/{playerId} to the session, and
        // each call adds a new listener.
        session.userData?.userDetails?.playerId?.let { userId ->
            firebaseDatabase.child("timelogs").child(userId)
                .addValueEventListener(ChatCountLimitListener())
        }
    }

    fun listenReportData() {
        // Follows report_data/{onboarding id} with ReportUserListener; no registration is kept.
        fireStoreDatabase.collection("report_data")
            .document(session.onboardingData?.userData?.id ?: "-1")
            .addSnapshotListener(ReportUserListener)
    }

    /** Delete from a message's options: this user's id joins its deleteIds in Room and in the chat store. */
    fun updateMessage(message: Message, isFireStore: Boolean = false) {
        addDeleteId(message, true)
        // Built after addDeleteId, which changes message.deleteIds in place, so the remote write
        // carries the updated list and replaces the stored deleteIds field.
        val deleteIds = mapOf("deleteIds" to message.deleteIds)
        if (isFireStore) fireStoreDatabase.collection("chatdata").document("chats").collection(message.matchId).document(message.id).update(deleteIds)
        else firebaseDatabase.child("chats").child(message.matchId).child(message.id).updateChildren(deleteIds)
    }

    fun addDeleteId(message: Message, isFromRoom: Boolean){
        // Without an onboarding user id, Room is left unchanged.
        val myId = session.onboardingData?.userData?.id ?: return
        var deleteIds = message.deleteIds
        // A list with exactly one id gets this user's id appended, so ["u1"] becomes ["u1", me].
        // Any other state, whether null, empty or two or more ids, is replaced by a list holding
        // only this user's id. The message is then saved to Room with the new list.
        if (deleteIds?.size == 1) {
            deleteIds.add(myId)
            message.deleteIds = deleteIds
            chatRepository.updateMessageState(message)
        } else {
            message.deleteIds = arrayListOf(myId)
            chatRepository.updateMessageState(message)
        }
    }

    fun giftCoins(mapData: Map<String, Any>): MutableLiveData<ApiResponse> {
        return chatRepository.giftCoins(mapData)
    }

    fun sendRequestToBot(botRequest: ChatWithBotRequest): MutableLiveData<ApiResponse> {
        return chatRepository.chatWithBot(botRequest)
    }

    fun checkFriendOnFireStore(chatFriendsModel: ChatFriendsModel) {
        // For android and ios channels, waits for the first snapshot of the other side's friend
        // document and then removes the listener. If the document still exists, only this user's
        // friend document and local row go. If it is gone, or the snapshot is null, this user's
        // friend document and every message document of the chat are deleted. Other channel types
        // go straight to that full deletion.
        if (chatFriendsModel.channelType == "android" || chatFriendsModel.channelType == "ios") {
            var registration: ListenerRegistration? = null
            registration = fireStoreDatabase
                .collection("chatdata")
                .document("friends")
                .collection(chatFriendsModel.channelId).document(chatFriendsModel.matchId)
                .addSnapshotListener(object : EventListener<DocumentSnapshot> {
                    override fun onEvent(snapshot: DocumentSnapshot?,e: FirebaseFirestoreException?
                    ) {
                        if (snapshot != null && snapshot.exists()) removeFireStoreFriend(chatFriendsModel)
                        else removeFireStoreFriendChat(chatFriendsModel)
                        registration?.remove()
                    }
                })
        } else removeFireStoreFriendChat(chatFriendsModel)
    }

    fun deleteChatsFromFireStore() {
        CoroutineScope(Dispatchers.IO).launch {
            // Selects chats ended by either side or in a pending request state, with a cutoff of
            // now. Each one is logged as delete_expire_chat through firebaseAnalytics, deleted
            // from Room, and then checked against its remote store. The Room deletion comes before
            // the remote check and does not wait for it.
            chatRepository.getExpiredOrEndedChat(System.currentTimeMillis(), listOf(
                MatchStatus.ENDED_BY_OTHER.matchStatus, MatchStatus.ENDED_BY_USER.matchStatus,
                MatchStatus.STORY_REQUEST.matchStatus, MatchStatus.QNA_REQUEST.matchStatus,
                MatchStatus.RECOMMENDATION_REQ.matchStatus,
                MatchStatus.AUDIO_CHAT_REQUEST.matchStatus
            )).forEach { chatFriendsModel ->
                firebaseAnalytics.logEvent("delete_expire_chat", null)
                chatRepository.deleteChatFriend(chatFriendsModel)
                chatFriendsModel.toString()
                if (chatFriendsModel.isFireStore == true) checkFriendOnFireStore(chatFriendsModel)
                else checkFriendOnRealtime(chatFriendsModel)
            }
        }
    }

    private fun removeFireStoreFriendChat(chatFriendsModel: ChatFriendsModel) {
        if (chatFriendsModel.matchId.isNotEmpty()) {
            session.userData?.userDetails?.playerId?.let {
                // Deletes this user's friend document, and the chat's message documents are
                // deleted only if that succeeds. The collection listener deletes every document in
                // the snapshot it receives and removes itself during that pass.
                fireStoreDatabase
                    .collection("chatdata")
                    .document("friends")
                    .collection(session.userData?.userDetails?.playerId ?: "-1")
                    .document(chatFriendsModel.matchId).delete()
                    .addOnSuccessListener {
                        var registration: ListenerRegistration? = null
                        registration = fireStoreDatabase
                            .collection("chatdata")
                            .document("chats")
                            .collection(chatFriendsModel.matchId).addSnapshotListener(object : EventListener<QuerySnapshot> {
                                override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
                                    value?.forEach {
                                        try {
                                            chatFriendsModel.name
                                            it.reference.delete()
                                            registration?.remove()
                                        } catch (e: DatabaseException) {
                                            /*no-op*/
                                        }
                                    }
                                }
                            })
                    }
            }
        } else {
            logApiFailures(
                LogApiRequest(
                    null,
                    Gson().toJson(chatFriendsModel),
                    System.currentTimeMillis().toString(),
                    "firebase_store_invalid_data"
                )
            )
        }
    }

    private fun removeFireStoreFriend(chatFriendsModel: ChatFriendsModel) {
        // Unlike removeRealtimeFriendChat, the Room row is deleted only after the remote delete
        // succeeds; on failure it stays.
        session.userData?.userDetails?.playerId?.let {
            fireStoreDatabase
                .collection("chatdata")
                .document("friends")
                .collection(session.userData?.userDetails?.playerId ?: "-1")
                .document(chatFriendsModel.matchId).delete()
                .addOnSuccessListener {
                    chatFriendsModel.name
                    chatRepository.deleteChatFriendByMatchId(chatFriendsModel.matchId)
                }
        }
    }

    fun deleteChatsFromDataBase() {
        CoroutineScope(Dispatchers.IO).launch {
            // Same cleanup as deleteChatsFromFireStore, except that the candidates come from
            // getActiveChatswithlastMessageTime.
            chatRepository.getActiveChatswithlastMessageTime(System.currentTimeMillis(),
                listOf(
                    MatchStatus.ENDED_BY_OTHER.matchStatus, MatchStatus.ENDED_BY_USER.matchStatus,
                    MatchStatus.STORY_REQUEST.matchStatus, MatchStatus.QNA_REQUEST.matchStatus,
                    MatchStatus.RECOMMENDATION_REQ.matchStatus, MatchStatus.AUDIO_CHAT_REQUEST.matchStatus
                )
            ).forEach { chatFriendsModel ->
                firebaseAnalytics.logEvent("delete_expire_chat", null)
                chatRepository.deleteChatFriend(chatFriendsModel)
                chatFriendsModel.toString()
                if (chatFriendsModel.isFireStore == true) checkFriendOnFireStore(chatFriendsModel)
                else checkFriendOnRealtime(chatFriendsModel)
            }
        }
    }

    fun updateIceBreakerBookMark(iceBreakerId: String, body: String) {
        // Stored only in Room, with the current time and the icebreaker type; nothing is written
        // to Firestore.
        CoroutineScope(Dispatchers.IO).launch {
            chatRepository.updateBookMark(
                BookMarkModel(
                    iceBreakerId, body, System.currentTimeMillis(),
                    BookmarkType.FIRESTORE_ICEBREAKERS.bookMarkType
                )
            )
        }
    }

    fun getIceBreakerBookMarks() = chatRepository.getBookMarks(BookmarkType.FIRESTORE_ICEBREAKERS.bookMarkType)

    fun getAllIceBreakersBookMark() {
        // Each field of bookmarks/icebreakers becomes a bookmark whose id is the field name and
        // whose body is the value's text. Only ids missing from the bookmark table are inserted,
        // so existing rows keep their body and time even if the remote text changes, and fields
        // removed remotely stay in Room. The listener stays attached and repeats this on every
        // change.
        fireStoreDatabase.collection("bookmarks")
            .document("icebreakers").addSnapshotListener { snapshot, _ ->
                if (snapshot != null && snapshot.exists()) {
                    CoroutineScope(Dispatchers.IO).launch {
                        val data = snapshot.data ?: return@launch
                        data.forEach { item ->
                            if (chatRepository.getBookmarkDao()
                                    .getById(item.key) == null
                            ) {
                                val message = BookMarkModel(
                                    item.key,
                                    item.value.toString(),
                                    System.currentTimeMillis(),
                                    BookmarkType.FIRESTORE_ICEBREAKERS.bookMarkType
                                )
                                chatRepository.updateBookMark(message)
                            }
                        }
                    }
                }
            }
    }

    fun getUserBookMarks() = chatRepository.getBookMarks(BookmarkType.FIRESTORE_USER_BOOKMARK.bookMarkType)

    fun getBookMarkLiveData(): MutableLiveData<BookMarkModel> = bookMarkLiveData

    fun updateUserBookMark(bookMark: BookMarkModel) {
        CoroutineScope(Dispatchers.IO).launch {
            chatRepository.updateBookMark(
                BookMarkModel(
                    bookMark.messageId, bookMark.body, System.currentTimeMillis(),
                    BookmarkType.FIRESTORE_USER_BOOKMARK.bookMarkType
                )
            )
        }
    }

    fun getAllUserBookMark() {
        // Same import as getAllIceBreakersBookMark, for this user's userbookmarks document and
        // typed as user bookmarks. getById looks up only by id, so a key already stored under
        // either type is skipped.
        fireStoreDatabase.collection("userbookmarks")
            .document(session.userData?.userDetails?.playerId ?: "-1")
            .addSnapshotListener { snapshot, _ ->
                if (snapshot != null && snapshot.exists()) {
                    CoroutineScope(Dispatchers.IO).launch {
                        val data = snapshot.data ?: return@launch
                        data.forEach { item ->
                            if (chatRepository.getBookmarkDao()
                                    .getById(item.key) == null
                            ) {
                                val message = BookMarkModel(
                                    item.key,
                                    item.value.toString(),
                                    System.currentTimeMillis(),
                                    BookmarkType.FIRESTORE_USER_BOOKMARK.bookMarkType
                                )
                                chatRepository.updateBookMark(message)
                            }
                        }
                    }
                }
            }
    }

    fun getUnreadCount(senderId: String) = chatRepository.getUnReadMessageCountLive(senderId)

    /**
     * Runs the lookup in GlobalScope on the default dispatcher and suspends the caller until it
     * finishes; the work is not tied to the ViewModel.
     */
    suspend fun getChatFriendWithMatchId(matchId: String) = GlobalScope.async {
        chatRepository.getChatFriendFromDb(matchId)
    }.await()

    fun updateUpdatedTime(updatedTime: String, matchId: String) {
        chatRepository.profileUpdateTimeForChat(updatedTime, matchId)
    }

    fun updateTypingTime(typingTime: Long, matchId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            chatRepository.getFriendDao().updateFriendName(typingTime, matchId)
        }
    }

    fun hasPermissions(array: Array<String>): Boolean {
        // Returns false while context is null. all() is true for an empty array, so asking for no
        // permissions counts as granted.
        val appContext = this.context ?: return false
        return array.all { p -> ContextCompat.checkSelfPermission(appContext, p) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * Posts null when the match has no stored message.
     */
    fun getLatestChatTime(matchId: String): MutableLiveData<Long> {
        val data = MutableLiveData<Long>()
        CoroutineScope(Dispatchers.IO).launch {
            data.postValue(chatRepository.getLatestMessageOfMatchFriend(matchId)?.date)
        }
        return data
    }

    suspend fun getFriendIds(): List<String> {
        return chatRepository.getLatestChatFriendsMatchId()
    }

    fun revealUserImageBot(chatRevealUserImageBotRequest: ChatRevealUserImageBotRequest): MutableLiveData<ApiResponse> {
        return chatRepository.revealUserImageBot(chatRevealUserImageBotRequest)
    }

    fun getBotStatus(botMatchId: String): MutableLiveData<ApiResponse> {
        return chatRepository.updateHeartCount(botMatchId)
    }

    private suspend fun updateBookMark(matchId: String) {

        // Starts its own IO coroutine and returns at once, so the caller does not wait for either
        // write even though this is a suspend function. The id passed as matchId is both the Room
        // key for updateBookmarkLocally and the field name in userbookmarks/{playerId}, whose
        // value is a map with bmark true, notificationPaused false and addedAt. Merging keeps the
        // other fields.
        CoroutineScope(Dispatchers.IO).launch {

            val data = HashMap<String, Any>()
            data["bmark"] = true
            data["notificationPaused"] = false

            getChatRepository().updateBookmarkLocally(matchId, true)

            data["addedAt"] = System.currentTimeMillis()


            ServiceLocator.firestore.collection("userbookmarks")
                .document(ServiceLocator.sessionComponent.userData?.userDetails?.playerId
                    ?: "-1")
                .set(mapOf(matchId to data), SetOptions.merge())

        }

    }

    private suspend fun deleteUserBookmark(matchId: String) {
        val mMap = HashMap<String, Any>()
        mMap["bmark"] = false
        // Both branches delete the id's field from userbookmarks/{playerId} and delete the local
        // bookmark, but only when Room still has a message with that id is its bmark also cleared.
        // update() fails when the document does not exist, and the result is not observed.
        if (getChatRepository().getMessage(matchId) != null) {
            ServiceLocator.firestore.collection("userbookmarks").document(
                ServiceLocator.sessionComponent.userData?.userDetails?.playerId
                    ?: "-1"
            ).update(mapOf(matchId to FieldValue.delete()))
            CoroutineScope(Dispatchers.IO).launch {
                getChatRepository().deleteBookMark(matchId)
                getChatRepository().updateBookmarkLocally(matchId, false)
            }
        }

        if (getChatRepository().getMessage(matchId) == null) {
            ServiceLocator.firestore.collection("userbookmarks").document(
                ServiceLocator.sessionComponent.userData?.userDetails?.playerId
                    ?: "-1"
            ).update(mapOf(matchId to FieldValue.delete()))
            CoroutineScope(Dispatchers.IO).launch {
                getChatRepository().deleteBookMark(matchId)
            }
        }
    }

    fun checkUserOffline(message: Message) {
        // Looks up the friend for the message's match and reads presence/{channelId} once, and a
        // notification goes out only when the parsed presence says the user is not online. A
        // missing node prints as "null", which Gson turns into a null object, so the isOnline
        // access throws and is caught. In that case no notification is sent, as for unparsable
        // values or a cancelled read.
        CoroutineScope(Dispatchers.IO).launch {
            val model = getChatRepository().getChatFriendFromDb(message.matchId)
            if (model != null) {
                ServiceLocator.databaseReference.child("presence").child(model.channelId)
                    .addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(dataSnapShot: DataSnapshot) {
                            try {
                                // the presence node is parsed from its raw value
                                if (!Gson().fromJson(
                                        dataSnapShot.value.toString(),
                                        UserPresenceFirebase::class.java
                                    ).isOnline
                                ) {
                                    sendChatNotification(model, message)
                                }
                            } catch (e: DatabaseException) {
                            } catch (e: JsonSyntaxException) {
                            } catch (e: NullPointerException) {
                            }
                        }

                        override fun onCancelled(p0: DatabaseError) {

                        }
                    })
            }
        }
    }


    private val loadChatFriendMutableEvent = MutableLiveData<ChatFriendsModel>()
    /**
     * Exposed with the mutable type, so outside code can also set it.
     */
    val loadChatFriendEvent: MutableLiveData<ChatFriendsModel>
        get() = loadChatFriendMutableEvent

    fun loadChatFriend(chatmatchId: String) {
        val chatFriendEvent = loadChatFriendMutableEvent
        // Launched on Main because the result is set with setValue. A missing friend sets null.
        CoroutineScope(Dispatchers.Main).launch {
            val friendDb = getChatRepository().getChatFriendFromDb(chatmatchId)
            chatFriendEvent.value = friendDb
        }
    }


    /**
     * Turns Firestore friend-document changes into Room changes on an IO coroutine. Each change is
     * handled in its own try block, so a document that fails to convert or save is skipped without
     * stopping the rest.
     */
    class ChatChangesListener(private val viewModel: ChatFragViewModel) :
        EventListener<QuerySnapshot> {
        override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
            if (snapshot == null) {
                return
            }
            if (snapshot.getDocumentChanges().size > 0) {
                CoroutineScope(Dispatchers.IO).launch {
                    for (dc in snapshot.getDocumentChanges()) {
                        when (dc.getType()) {
                            DocumentChange.Type.ADDED -> try {
                                val model1 = dc.getDocument().toObject(
                                    ChatFriendsModel::class.java
                                )
                                val chatFriend =
                                    viewModel.getChatRepository()
                                        .getChatFriendFromDb(model1.matchId)
                                // A friend new to Room is flagged isFireStore, and its
                                // lastChatTime is set to the later of createdTime and clearTime:
                                // created 100 and cleared 250 gives 250, while a null clearTime
                                // counts as 0 and gives createdTime. Status 0 also broadcasts a
                                // new message before the insert, and the two friend broadcasts
                                // follow it.
                                if (chatFriend == null) {
                                    model1.isFireStore = true
                                    model1.lastChatTime = if (model1.createdTime < (model1.clearTime ?: 0L)) {
                                        model1.clearTime
                                    } else {
                                        model1.createdTime
                                    }
                                    if (model1.matchStatus == 0) {
                                        viewModel.broadcastNewMessage(model1)
                                    }
                                    viewModel.getChatRepository().addChatFriend(model1)
                                    viewModel.broadCastNewFriend(model1)
                                    viewModel.broadCastIfMatched(model1)
                                } else if (chatFriend != model1) {
                                    model1.isFireStore = true
                                    viewModel.updateChatFriend(model1)
                                }
                                // Runs for new and existing friends alike; the registry check
                                // inside stops duplicate listeners.
                                viewModel.addMessageListenerOnFireStore(model1)
                            } catch (ex: Exception) {
                            }
                            // MODIFIED recomputes the unread count and last message through
                            // updateChatFriend, and REMOVED deletes the local friend row.
                            DocumentChange.Type.MODIFIED -> try {
                                val model1 = dc.getDocument().toObject(
                                    ChatFriendsModel::class.java
                                )
                                model1.isFireStore = true
                                val name = model1.name
                                viewModel.updateChatFriend(model1)
                            } catch (ex: Exception) {
                            }
                            DocumentChange.Type.REMOVED -> try {
                                val model1 = dc.getDocument().toObject(
                                    ChatFriendsModel::class.java
                                )
                                model1.isFireStore = true
                                val name = model1.name
                                viewModel.getChatRepository().deleteChatFriend(model1)
                            } catch (ex: Exception) {
                            }
                        }
                    }

                }

            }
        }
    }

    class ChatCountLimitListener : ValueEventListener {
        override fun onCancelled(error: DatabaseError) {

        }

        /**
         * Each change stores the parsed ChatCountRemaining in the session. A missing node parses
         * as null and is stored as null, and a value that does not fit the class is ignored.
         */
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            try {
                val userData = dataSnapshot.getValue(ChatCountRemaining::class.java)
                ServiceLocator.sessionComponent.setChatCountLimit(userData)

            } catch (e: DatabaseException) {

            }
        }
    }


    /**
     * When the operation it is attached to completes, successfully or not, the whole
     * chats/{matchId} node is removed.
     */
    class RemoveChatListener(private val model: ChatFriendsModel) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            ServiceLocator.databaseReference
                .child("chats")
                .child(model.matchId)
                .removeValue()
        }
    }

    fun sendClearChat(model: ChatFriendsModel) {
        // clearTime and channelId must be non-null, or !! throws. ctime goes to
        // chats/{channelId}/info first, and old messages are removed only when that write
        // completes.
        val map = HashMap<String, Any>()
        map["ctime"] = model.clearTime!!
        ServiceLocator.databaseReference.child("chats").child(model.channelId!!)
            .child("info").updateChildren(map).addOnCompleteListener {
                ServiceLocator.databaseReference.child("chats").child(model.matchId)
                    .addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {

                            // Walks the chat's children in key order and removes each message up
                            // to the first one dated after clearTime. With clearTime 500 and dates
                            // 100, 300 and 700, the first two go and the loop stops at 700.
                            // Stopping there relies on key order matching date order, which push
                            // keys give. The info update is repeated for each removed message.
                            for (mSnapshot in dataSnapshot.children) {
                                val message = mSnapshot.getValue(Message::class.java)

                                if (message?.date!! > model.clearTime!!) {
                                    break
                                }

                                ServiceLocator.databaseReference.child("chats")
                                    .child(model.matchId)
                                    .child(message.id).removeValue()

                                ServiceLocator.databaseReference.child("chats")
                                    .child(model.channelId).child("info").updateChildren(map)

                            }
                        }

                        override fun onCancelled(databaseError: DatabaseError) {

                        }
                    })
            }

    }

    fun updateUserPresence(userPresence: UserPresenceFirebase, model: ChatFriendsModel) {
    }

    /** A received message ends the other user's typing indicator. */
    fun resetTypingStatus() {
        // Uses setValue, so it must be called from the main thread.
        typingStatus.value = false
    }

    /** An audio message that is ready to play counts as read. */
    fun markMessageAsRead(message: Message) {
        // Updates only Room; the remote msgStatus is not touched.
        CoroutineScope(Dispatchers.IO).launch { chatRepository.getMessageDao().updateRead(message.id, true) }
    }

    /** The last message of this chat with this text was not delivered: it keeps status -1, unread. */
    fun markMessageFailed(text: String, matchId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val dao = chatRepository.getMessageDao()
            // Nothing happens without a player id. The match's messages are taken in the order the
            // DAO returns them, and the last one whose body equals the text is marked, so with two
            // identical texts only the later one changes.
            dao.getMessages(matchId, session.userData?.userDetails?.playerId ?: return@launch)
                .lastOrNull { it.body == text }
                ?.let { dao.updateMessageState(-1, false, matchId, it.id) }
        }
    }
}
