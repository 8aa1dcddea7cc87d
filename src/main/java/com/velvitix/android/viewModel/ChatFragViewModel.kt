/*
 * Runs the chat screen's data work by joining the local chat database (paged friend and message
 * lists, bookmarks) with the Firebase Realtime Database nodes "chats", "friends", "timelogs" and
 * "presence", and with Firestore bookmark documents. An outgoing message is written to
 * chats/<matchId>/<push key> with a server timestamp and then handed to checkUserOffline. Incoming
 * messages arrive through the one shared MessageListener that addMessageListener registers, and
 * getMessageFromFireBase turns a snapshot into a Message for addMessage. Most writes run in fresh
 * CoroutineScope(Dispatchers.IO) scopes that are not cancelled with the view model.
 * Package-limited broadcasts tell other screens about new friends and messages.
 */
package com.velvitix.android.viewModel

import android.app.Application
import android.content.Intent
import android.media.RingtoneManager
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.Query
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.SetOptions
import com.google.gson.Gson
import com.velvitix.android.DataModels.BookMark.BookMark
import com.velvitix.android.DataModels.LogApi.Request.LogApiRequest
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Utils.Enum.BookMarkEnum
import com.velvitix.android.Utils.Enum.ChatMatchStatusEnum
import com.velvitix.android.Utils.Enum.NotificationTypeEnum
import com.velvitix.android.Utils.firebaseDatabase
import com.velvitix.android.Utils.fireStoreDatabase
import com.velvitix.android.Utils.isOnline
import com.velvitix.android.Utils.logApiFailures
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import com.velvitix.android.data.remote.chat.Message
import com.velvitix.android.data.remote.chat.chatRevealBot.request.ChatRevealUserImageBotRequest
import com.velvitix.android.data.remote.chat.chatWithBot.request.ChatWithBotRequest
import com.velvitix.android.data.remote.chat.chatnow.request.ChatNowRequest
import com.velvitix.android.data.remote.chat.endConvo.request.BlockData
import com.velvitix.android.data.remote.chat.endSearch.request.EndSearchRequest
import com.velvitix.android.data.remote.firebasePresence.UserPresenceFirebase
import com.velvitix.android.data.remote.notification.NotificationRequest
import com.velvitix.android.data.remote.utility.UtilityLogModel
import com.velvitix.android.repository.ChatRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ChatFragViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created on first access; the init block reads chatDao, so in practice the repository is
     * built during construction.
     */
    internal val chatRepository: ChatRepository by lazy {
        ChatRepository()
    }
    val sendBackPressedListener = MutableLiveData<Boolean>()
    /**
     * Set only by getMessageWithMatchId, and each call replaces it with a new paged list.
     */
    private lateinit var chatMessagesWithMatchId: LiveData<PagedList<Message>>
    /**
     * Built once in init and shared by every caller of getFreindsListPaged.
     */
    private val chatFriendsLiveData: LiveData<PagedList<ChatFriendsModel>>
    val bookMarkText = MutableLiveData<BookMark>()

    init {
        val chatListDataSourceFactory = chatRepository.chatDao.getAllChatFriendsPaged()
        // Placeholders are on, and the first load is the same size as a page (10), so the initial
        // fetch and later pages both bring in 10 friends.
        val config: PagedList.Config =
            PagedList.Config.Builder().setEnablePlaceholders(true).setInitialLoadSizeHint(10)
                .setPageSize(10).build()
        chatFriendsLiveData =
            LivePagedListBuilder<Int, ChatFriendsModel>(chatListDataSourceFactory, config).build()
    }

    fun endSearch(endSearchRequest: EndSearchRequest): MutableLiveData<ApiResponse> {
        return chatRepository.endSearch(endSearchRequest)
    }

    fun getFreindsListPaged() = chatFriendsLiveData

    /**
     * Get Swipe Searching Status
     */
    fun getSearchingStatus() = chatRepository.searchingFromDb

    /**
     * One listener instance receives this view model and the application, and every child listener
     * that addMessageListener registers uses it.
     */
    private val messageListener: MessageListener by lazy {
        MessageListener(this, application)
    }

    suspend fun getsearching(): ChatFriendsModel? {
        return chatRepository.getSearching()
    }

    suspend fun getLatestChatFriendsMatchId(): List<String>? {
        return chatRepository.getLatestChatFriendsMatchId()
    }

    /**
     * Reads each known child key one at a time instead of mapping the snapshot to a class,
     * converting each value from its string form. Keys that are missing keep the defaults above
     * (empty string, 0 or false), and unknown keys are ignored.
     */
    fun getMessageFromFireBase(dataSnapshot: DataSnapshot, application: Application) {
        var attachmentBody: String? = ""
        var attachmentType = 0
        var body: String? = ""
        var date = 0L
        var fromNeargroup = false
        var id = ""
        var matchId: String? = ""
        var msgStatus: Int? = 0
        var senderId = ""
        var colorHex: String? = ""
        var question: String? = ""
        var bmark = false
        var isCom = false

        for (postSnapshot in dataSnapshot.children) {
            if (postSnapshot.key == "attachmentBody") {
                attachmentBody = postSnapshot.value.toString()
            }
            if (postSnapshot.key == "attachmentType") {
                // Numbers come through toString, so a stored value of 2 becomes "2" and then 2.
                attachmentType = postSnapshot.value.toString().toInt()
            }
            if (postSnapshot.key == "body") {
                body = postSnapshot.value.toString()
            }
            if (postSnapshot.key == "date") {
                date = postSnapshot.value.toString().toLong()
            }
            if (postSnapshot.key == "fromNeargroup") {

                fromNeargroup = postSnapshot.value.toString().toBoolean()
            }
            if (postSnapshot.key == "id") {
                id = postSnapshot.value.toString()
            }
            if (postSnapshot.key == "matchId") {
                matchId = postSnapshot.value.toString()
            }
            if (postSnapshot.key == "msgStatus") {
                msgStatus = postSnapshot.value.toString().toInt()
            }
            if (postSnapshot.key == "senderId") {
                senderId = postSnapshot.value.toString()
            }
            if (postSnapshot.key == "colorHex") {
                colorHex = postSnapshot.value.toString()
            }
            if (postSnapshot.key == "question") {
                question = postSnapshot.value.toString()
            }
            if (postSnapshot.key == "bmark") {
                bmark = postSnapshot.value.toString().toBoolean()
            }
            if (postSnapshot.key == "isCom") {
                isCom = postSnapshot.value.toString().toBoolean()
            }
        }


        // While online, a snapshot whose date is missing or 0 is dropped. While offline, the
        // message is always kept and stamped with the device clock instead of the snapshot date.
        // For example, offline with date 0, the stored date becomes System.currentTimeMillis().
        if (date != 0L || !isOnline(application)) {
            val message = Message(
                attachmentBody,
                attachmentType,
                body,
                if (isOnline(application)) date else System.currentTimeMillis(),
                fromNeargroup,
                id,
                matchId,
                msgStatus,
                senderId,
                colorHex,
                question,
                bmark,
                isCom
            )
            addMessage(message)
        }
    }

    /**
     * Runs three cleanup passes in order on an IO scope: expired incoming requests, ended chats,
     * then active chats with no recent message. Every match found in these passes goes through
     * logAndDelete.
     */
    fun deleteChats() {

        CoroutineScope(Dispatchers.IO).launch {

            // delete feed and qna requests older than 8 hours
            val currentTimeInMillis = System.currentTimeMillis()
            // 8 h × 60 min × 60 s × 1000 ms = 28,800,000 ms, so the cutoff handed to the
            // repository is now minus eight hours.
            val feedAndqnaTimeToDelete = 8*60*60*1000L
            val qnaAndFeedTime = currentTimeInMillis - feedAndqnaTimeToDelete
            val incomingStatus = listOf(
                ChatMatchStatusEnum.STORY_REQUEST.matchStatus,
                ChatMatchStatusEnum.QNA_REQUEST.matchStatus,
                ChatMatchStatusEnum.RECOMMENDATION_REQ.matchStatus,
                ChatMatchStatusEnum.AUDIO_CHAT_REQUEST.matchStatus

            )
            // Only the four request statuses listed above are checked against the eight-hour
            // cutoff.
            for (chatFriendsModel in chatRepository.getExpiredFeedRequests(qnaAndFeedTime,incomingStatus)) {
                logAndDelete(chatFriendsModel)
            }


            val endStatusList = listOf(
                ChatMatchStatusEnum.ENDED_BY_OTHER.matchStatus,
                ChatMatchStatusEnum.ENDED_BY_USER.matchStatus
            )
            // delete ended chats
            for (chatFriendsModel in chatRepository.getEndedChat(endStatusList)) {
                logAndDelete(chatFriendsModel)
            }

            // delete active chats without messages for the configured number of days
            sessionManager.checkAppVersion?.let { checkAppVersion ->
                val daysToDelete = checkAppVersion.deleteChatDaysCount
                // 86,400,000 ms is one day. With deleteChatDaysCount = 3, the cutoff is now minus
                // 259,200,000 ms. This pass is skipped when checkAppVersion is null.
                val endChatTime = System.currentTimeMillis() - (86400000L * daysToDelete)

                val activeChatStatus = listOf(
                    ChatMatchStatusEnum.ACTIVE_CHAT_ONE.matchStatus,
                    ChatMatchStatusEnum.ACTIVE_CHAT_TWO.matchStatus
                )

                for (chatFriendsModel in chatRepository.getActiveChatswithlastMessageTime(
                    endChatTime,
                    activeChatStatus
                )) {
                    logAndDelete(chatFriendsModel)
                }
            }
        }
    }

    /**
     * The utility log is posted only when a player id is known, but the local deletion happens
     * either way: first the friend row, then every message stored under its matchId.
     */
    private fun logAndDelete(chatFriendsModel: ChatFriendsModel) {
        Log.e("deletedFriend", chatFriendsModel.toString())
        //Log thread ids
        sessionManager.userData?.userDetails?.playerId?.let { playerId ->
            val utilityLogModel = UtilityLogModel(
                threadId = chatFriendsModel.matchId,
                channelType = chatFriendsModel.channelId,
                userId = playerId
            )

            chatRepository.postUtility(utilityLogModel)
        }
        chatRepository.deleteChatFriend(chatFriendsModel)
        chatRepository.deleteAllMessagesWithMatchId(chatFriendsModel.matchId)
    }

    /**
     * Each call builds a new paged list with a page size of 10. The query is given the user's own
     * player id, or an empty string when none is stored.
     */
    fun getMessageWithMatchId(matchId: String): LiveData<PagedList<Message>> {
        val chatListDataSourceFactory =
            chatRepository.messageDao.getAllMessageWithMatchId(
                matchId,
                sessionManager.userData?.userDetails?.playerId ?: ""
            )
        chatMessagesWithMatchId =
            LivePagedListBuilder<Int, Message>(chatListDataSourceFactory, 10).build()
        return chatMessagesWithMatchId
    }

    /**
     * Sets photoRevealed to true under friends/<own player id>/<matchId>. Whether success runs
     * depends on PhotoRevealedCompleteListener, which receives it. Nothing happens when there is
     * no player id.
     */
    fun photoRevealedChatFriend(
        matchId: String,
        chatFriendsModel: ChatFriendsModel?,
        success: () -> Unit
    ) {
        sessionManager.userData?.userDetails?.playerId?.let { playerId ->
            val userMap: MutableMap<String, Any?> = HashMap()

            userMap["photoRevealed"] = true
            firebaseDatabase.child("friends").child(playerId).child(matchId)
                .updateChildren(userMap)
                .addOnCompleteListener(
                    PhotoRevealedCompleteListener(
                        playerId,
                        this,
                        matchId,
                        chatFriendsModel,
                        success
                    )
                )
        }


    }

    /**
     * Does nothing for an empty matchId. The client-generated push key is used both as the message
     * id and as its child key under chats/<matchId>.
     */
    fun sendMessage(
        attachmentBody: String?,
        attachmentType: Int,
        body: String,
        date: Long,
        matchId: String,
        msgStatus: Int?,
        senderId: String,
        fromNearGroup: Boolean,
        colorHex: String? = null,
        question: String? = null
    ) {

        // New messages always start as not bookmarked and with isCom false.
        val isBookmark = false
        val isCom = false

        if (matchId.isNotEmpty()) {
            val messageref = firebaseDatabase.child("chats").child(matchId)
            messageref.ref.push().key?.let { id ->
                val messageMap: MutableMap<String, Any?> = HashMap()
                messageMap["attachmentBody"] = attachmentBody
                messageMap["attachmentType"] = attachmentType
                messageMap["body"] = body
                // The server fills in its own time for the remote copy, while the local Message
                // below carries the caller's date, so the two copies can differ.
                messageMap["date"] = ServerValue.TIMESTAMP
                messageMap["fromNeargroup"] = fromNearGroup
                messageMap["id"] = id
                messageMap["matchId"] = matchId
                messageMap["msgStatus"] = msgStatus
                messageMap["senderId"] = senderId
                messageMap["colorHex"] = colorHex
                messageMap["question"] = question
                messageMap["bmark"] = isBookmark
                messageMap["isCom"] = isCom
                // The write is not awaited, so checkUserOffline starts as soon as the update is
                // issued, not after it succeeds.
                messageref.ref.child(id).updateChildren(messageMap)

                val messageData = Message(
                    attachmentBody,
                    attachmentType,
                    body,
                    date,
                    fromNearGroup,
                    id,
                    matchId,
                    msgStatus,
                    senderId,
                    colorHex,
                    question,
                    isBookmark,
                    isCom
                )
                checkUserOffline(messageData)
            }

        }

    }


    /**
     * Hands the just-sent message to checkUserOfflineWork on an IO coroutine.
     */
    private fun checkUserOffline(message: Message) {
        CoroutineScope(Dispatchers.IO).launch {
            checkUserOfflineWork(this@ChatFragViewModel, message)

        }
    }

    /**
     * The notification goes to the friend's channelId. The title prefers the name from the
     * user-details response and falls back to the session user name.
     */
    internal fun sendNotification(chatFriendsModel: ChatFriendsModel, message: Message) {
        val notificationRequest = NotificationRequest(
            playerId = arrayListOf(chatFriendsModel.channelId),
            message_type = NotificationTypeEnum.CHAT.msgType,
            notificationTitle = if (sessionManager.getUserDetailsResponse?.data?.name != null) sessionManager.getUserDetailsResponse?.data?.name.toString() else sessionManager.userData?.userDetails?.userName.toString(),
            notificationBody = message.body,
            notificationType = NotificationTypeEnum.CHAT.msgType,
            threadId = message.matchId,
            isReveal = !(chatFriendsModel.photoRevealed?: false),
            isNight = System.currentTimeMillis().toString()
        )

        chatRepository.sendNotification(notificationRequest)
    }

    /**
     * Attaches a lasting value listener to timelogs/<player id>. Every call adds another listener,
     * and none is removed here.
     */
    fun getChatCountRemaining() {
        sessionManager.userData?.userDetails?.playerId?.let { playerid: String ->
            firebaseDatabase.child("timelogs").child(playerid)
                .addValueEventListener(ChatCountRemainingListener())
        }
    }

    /**
     * Listens on chats/<matchId> for child events. If a stored message exists, it starts at that
     * message's key, and since startAt includes that key, the listener also receives the message
     * it starts from. Firebase push keys sort in creation order, so ordering by key follows send
     * order. An empty matchId is not listened to; the model is logged as JSON under
     * "firebase_invalid_data" instead.
     */
    fun addMessageListener(chatFriendsModel: ChatFriendsModel) {
        if (chatFriendsModel.matchId.isNotEmpty()) {
            CoroutineScope(Dispatchers.IO).launch {
                val refMessage: Query
                var lastMessage: Message?
                if (chatFriendsModel.channelType != "android" && !(chatFriendsModel.channelType == "ios" && (sessionManager.checkAppVersion?.isDelivery == true))) {
                    val messagesRef =
                        firebaseDatabase.child("chats").child(chatFriendsModel.matchId)
                    lastMessage = chatRepository.getLatestMessageOfMatchFriend(chatFriendsModel.matchId)
                    if (lastMessage != null) {
                        refMessage = messagesRef.orderByKey().startAt(lastMessage.id)
                        refMessage.addChildEventListener(messageListener)
                    } else {
                        // With no stored message, the whole chat node is listened to, so all of
                        // its existing children are delivered.
                        messagesRef.addChildEventListener(messageListener)
                    }
                } else {
                    val messagesRef =
                        firebaseDatabase.child("chats").child(chatFriendsModel.matchId)
                    lastMessage = chatRepository.getlastReadMessage(chatFriendsModel.matchId)
                    if (lastMessage != null) {
                        refMessage = messagesRef.orderByKey().startAt(lastMessage.id)
                        refMessage.addChildEventListener(messageListener)
                    } else {
                        messagesRef.addChildEventListener(messageListener)
                    }
                }
            }

        } else {
            val gsonData = Gson().toJson(chatFriendsModel)
            val createdAt = System.currentTimeMillis().toString()
            val logApiRequest = LogApiRequest(null, gsonData, createdAt, "firebase_invalid_data")
            logApiFailures(logApiRequest)
        }
    }


    /**
     * Plays the device's default notification sound. Any exception, such as a missing ringtone, is
     * only printed.
     */
    private fun playSound() {
        try {
            val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val r = RingtoneManager.getRingtone(getApplication(), notification)
            r.play()
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * A null message is ignored. Otherwise the message is passed to addMessageLambdaWork on an IO
     * coroutine.
     */
    private fun addMessage(message: Message?) {
        if (message != null) {
            CoroutineScope(Dispatchers.IO).launch {
                addMessageLambdaWork(message, this@ChatFragViewModel, message)
            }
        }
    }

    /**
     * Delegates to addFirebaseListenerWork with this view model on an IO coroutine.
     */
    fun addFirebaseListener(){
            CoroutineScope(Dispatchers.IO).launch{
                addFirebaseListenerWork(this@ChatFragViewModel)
            }
    }


    /**
     * Removes a single message node. An empty matchId is ignored so that the whole "chats" level
     * is never addressed.
     */
    fun deleteMessageFromFirebase(messageId: String, matchId: String) {
        if (matchId.isNotEmpty()) {
            firebaseDatabase.child("chats").child(matchId).child(messageId)
                .removeValue()
        }
    }

    /**
     * Refreshes the friend's summary (unread count for the own player id, latest message id, time
     * and body) from the latest stored message. If the match has no stored message, the friend is
     * not updated.
     */
    internal fun updateChatFriend(chatFriendsModel: ChatFriendsModel) {
        CoroutineScope(Dispatchers.IO).launch {
            chatRepository.getLatestMessageOfMatchFriend(chatFriendsModel.matchId)?.let { message ->
                val playerId = sessionManager.userData?.userDetails?.playerId?:""
                chatFriendsModel.unReadMessageCount =  chatRepository.getUnReadMessageCount(chatFriendsModel.matchId,playerId)
                chatFriendsModel.latestMessageId = message.id
                chatFriendsModel.lastChatTime = message.date
                chatFriendsModel.lastMessage = message!!.body
                chatRepository.updateChatFriend(chatFriendsModel)
            }
        }
    }

    /**
     * Broadcasts only for matchStatus 1, with the friend as JSON in the "new_friend" extra.
     * setPackage keeps the broadcast inside this app.
     */
    internal fun sendNewFriendsAdded(chatFriendsModel: ChatFriendsModel) {
        if (chatFriendsModel.matchStatus == 1) {
            val intent = Intent("new_friend_added")
            val gSon = Gson().toJson(chatFriendsModel)
            intent.putExtra("new_friend", gSon)
            intent.setPackage(getApplication<Application>().packageName)
            getApplication<Application>().sendBroadcast(intent)
        }
    }

    /**
     * Uses the same action as sendNewFriendsAdded but fires for any nonzero matchStatus and
     * carries no extra.
     */
    internal fun sendNewFriendsAddedForScroll(chatFriendsModel: ChatFriendsModel) {
        if (chatFriendsModel.matchStatus != 0) {
            val intent = Intent("new_friend_added")
            intent.setPackage(getApplication<Application>().packageName)

            getApplication<Application>().sendBroadcast(intent)
        }
    }

    /**
     * Always broadcasts, and the friend JSON uses the same "new_friend" extra key as the
     * new-friend broadcast.
     */
    internal fun sendNewMessageBroadcast(chatFriendsModel: ChatFriendsModel) {
        val intent = Intent("new_message_added")
        val gSon = Gson().toJson(chatFriendsModel)
        intent.putExtra("new_friend", gSon)
        intent.setPackage(getApplication<Application>().packageName)
        getApplication<Application>().sendBroadcast(intent)
    }

    /**
     * Like the other request wrappers below, this returns the repository's LiveData for the API
     * result without adding any work of its own.
     */
    fun chatNow(chatNowRequest: ChatNowRequest): MutableLiveData<ApiResponse> {
        return chatRepository.chatNow(chatNowRequest)
    }

    fun sendMessageToBot(botRequest: ChatWithBotRequest): MutableLiveData<ApiResponse> {
        return chatRepository.sendMessageToBot(botRequest)
    }

    fun endConvowithUser(blockData: BlockData?): MutableLiveData<ApiResponse> {
        return chatRepository.endConvo(blockData)
    }

    fun getAllMessages(matchId: String): LiveData<List<Message>> {
        return chatRepository.getAllMessages(matchId)
    }

    /**
     * Each call makes a new LiveData and a lasting presence listener on presence/<userId>, and
     * GetUserOnlineListener writes into that LiveData.
     */
    fun getUserOnline(userId: String): MutableLiveData<UserPresenceFirebase> {
        val isUserOnline: MutableLiveData<UserPresenceFirebase> = MutableLiveData()
        val messageRef: Query =
            firebaseDatabase.child("presence").child(userId)
        messageRef.addValueEventListener(GetUserOnlineListener(isUserOnline))
        return isUserOnline
    }

    fun revealUserImageBot(chatRevealUserImageBotRequest: ChatRevealUserImageBotRequest): MutableLiveData<ApiResponse> {
        return chatRepository.revealBotUserImage(chatRevealUserImageBotRequest)
    }

    fun updateHeartCount(chatFriendsModel: ChatFriendsModel): MutableLiveData<ApiResponse> {

        return chatRepository.updateHeartCounts(chatFriendsModel)
    }

    /**
     * Sets msgStatus to 1 in Firebase for every unread message of the match. The local unread
     * count is reset to 0 when the loop reaches the last message in the list. For example, with 3
     * unread messages, 3 updates are issued and the reset happens on the third pass. The reset
     * does not wait for the remote writes to finish.
     */
    fun markMessageAsRead(matchId: String) {
        CoroutineScope(Dispatchers.IO).launch {

            val messages: List<Message> = chatRepository.getUnreadMessages(matchId)
            if (messages.isNotEmpty()) {
                for (message in messages) {
                    val userMap: MutableMap<String, Any?> = HashMap()
                    userMap["msgStatus"] = 1
                    firebaseDatabase.child("chats").child(message.matchId)
                        .child(message.id)
                        .updateChildren(userMap)
                    //change unreadmessage count
                    if (messages[messages.size - 1].id == message.id) {

                        chatRepository.chatDao.updateMessageCount(0, message.matchId)

                    }
                }
            }

        }
    }

    /**
     * Channel types other than "android" and "ios" are deleted outright. For those two, a single
     * read of friends/<channelId>/<matchId> decides: if that node still exists, only the user's
     * own friend node and the local messages are removed; if it is gone, the full delete runs. A
     * cancelled read deletes nothing.
     */
    fun deleteChatThread(chatFriendsModel: ChatFriendsModel){
        if (chatFriendsModel.channelType != "android" && chatFriendsModel.channelType != "ios") {
            deleteChatFriendAndAllMessages(chatFriendsModel)
        } else {
            firebaseDatabase.child("friends").child(chatFriendsModel.channelId)
                .child(chatFriendsModel.matchId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.exists()) {
                            deleteChatFriendFromMyNode(chatFriendsModel)
                        } else {
                            deleteChatFriendAndAllMessages(chatFriendsModel)
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {}
                })
        }
    }


    /**
     * onComplete fires on both success and failure, so the local messages are deleted even if the
     * remote removal fails. The local friend row is not touched here.
     */
    private fun deleteChatFriendFromMyNode(chatFriendsModel: ChatFriendsModel) {
        sessionManager.userData?.userDetails?.playerId?.let { playerId ->
            firebaseDatabase.child("friends").child(playerId).child(chatFriendsModel.matchId)
                .removeValue()
                .addOnCompleteListener(object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        chatRepository.deleteAllMessagesWithMatchId(chatFriendsModel.matchId)
                    }
                })
        }

    }



    /**
     * Removes the user's own friend node, and the rest is left to
     * DeleteChatFriendCompleteListener. An empty matchId is logged as invalid data instead, so the
     * whole friends/<player id> node is never removed.
     */
    private fun deleteChatFriendAndAllMessages(chatFriendsModel: ChatFriendsModel) {
        if (chatFriendsModel.matchId.isNotEmpty()) {
            sessionManager.userData?.userDetails?.playerId?.let { playerId ->

                firebaseDatabase.child("friends").child(playerId)
                    .child(chatFriendsModel.matchId).removeValue()
                    .addOnCompleteListener(
                        DeleteChatFriendCompleteListener(chatFriendsModel)
                    )
            }
        } else {
            val gsonData = Gson().toJson(chatFriendsModel)
            val createdAt = System.currentTimeMillis().toString()
            val logApiRequest = LogApiRequest(null, gsonData, createdAt, "firebase_invalid_data")
            logApiFailures(logApiRequest)
        }

    }

    /**
     * The caller suspends until the repository lookup, started in GlobalScope, returns.
     */
    suspend fun getLatestChatFriend(): ChatFriendsModel? {
        return GlobalScope.async {
            return@async chatRepository.getLatestChatFriend()
        }.await()
    }

    /**
     * Adds a message listener for every friend in the local database, and each addMessageListener
     * call starts its own IO coroutine.
     */
    fun addMessageListenerToAllChatFriends() {
        CoroutineScope(Dispatchers.IO).launch {
            chatRepository.getAllChatFriends().forEach {
                addMessageListener(it)
            }
        }
    }

    suspend fun getChatFriendWithMatchId(matchId: String?): ChatFriendsModel? {
        return GlobalScope.async {
            return@async chatRepository.getChatFriendFromDb(matchId)
        }.await()
    }

    /**
     * A message that is already bookmarked is skipped. Otherwise the code sets bmark in Firebase
     * and attaches a value listener that copies the node into the local store. It then observes
     * the local row, and once that row shows bmark true, it writes messageId → body into the
     * user's Firestore bookmark document.
     */
    fun addUserBookMark(message: Message) {

        if (message.bmark != true) {
            val userMap: MutableMap<String, Any?> = HashMap()
            try {
                userMap["bmark"] = true

                firebaseDatabase.child("chats").child(message.matchId)
                    .child(message.id)
                    .updateChildren(userMap)

                addBookmarkMessageListener(message)

                // The observer is never removed, so every later change to this row while bmark is
                // true writes the same entry again.
                chatRepository.messageDao.getChatMessage(message.id).observeForever {

                    if (it != null && it.bmark == true) {

                        // "-1" is used as the document id when no player id is stored. The merge
                        // option keeps the other bookmarks already in the document.
                        fireStoreDatabase.collection("userbookmarks")
                            .document(sessionManager.userData?.userDetails?.playerId ?: "-1")
                            .set(
                                hashMapOf(message.id to message.body),
                                SetOptions.merge()
                            )
                    }
                }

            } catch (e: NullPointerException) {

            }
        }
    }

    /**
     * Puts bmark = false in a map and hands it, with the message id, to deleteUserBookMarkWork on
     * an IO coroutine.
     */
    fun deleteUserBookMark(messageID: String) {
        val userMap: MutableMap<String, Any?> = HashMap()
        try {

            userMap["bmark"] = false
            CoroutineScope(Dispatchers.IO).launch {
                deleteUserBookMarkWork(userMap, this@ChatFragViewModel, messageID)

            }
        } catch (e: NullPointerException) {
        }
    }


    /**
     * Keeps a snapshot listener on the user's bookmark document, and GetAllUserBookMarkListener
     * receives this view model to handle updates.
     */
    fun getAllUserBookMark() {
        fireStoreDatabase.collection("userbookmarks")
            .document(sessionManager.userData?.userDetails?.playerId ?: "-1")
            .addSnapshotListener(GetAllUserBookMarkListener(this))
    }

    /**
     * Stores the bookmark again with the current time as its timestamp and the user-bookmark type,
     * so it appears in getUserBookMarkMessage.
     */
    fun updateUserBookMark(bookMark: BookMark) {
        CoroutineScope(Dispatchers.IO).launch {
            val bookMarkMsg = BookMark(
                bookMark.messageId,
                bookMark.body,
                System.currentTimeMillis(),
                BookMarkEnum.FIRESTORE_USER_BOOKMARK.bookMarkType
            )
            chatRepository.updateBookMark(bookMarkMsg)

        }
    }

    /**
     * Both queries read the same bookmark table and are separated only by the bookmark type.
     */
    fun getUserBookMarkMessage(): LiveData<List<BookMark>> {
        return chatRepository.getAllBookMark(BookMarkEnum.FIRESTORE_USER_BOOKMARK.bookMarkType)
    }

    fun getIceBreakerBookMarkMessage(): LiveData<List<BookMark>> {
        return chatRepository.getAllBookMark(BookMarkEnum.FIRESTORE_ICEBREAKERS.bookMarkType)
    }

    /**
     * The icebreaker bookmarks come from one shared document, bookmarks/icebreakers, not a
     * per-user one.
     */
    fun getAllIceBreakersBookMark() {
        fireStoreDatabase.collection("bookmarks")
            .document("icebreakers")
            .addSnapshotListener(GetAllIceBreakersBookMarkListener(this))

    }

    /**
     * Saves an icebreaker with the current time and the icebreaker type, so it appears in
     * getIceBreakerBookMarkMessage.
     */
    fun updateIceBreakerBookMark(iceBreakerId: String, body: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val bookMarkModel = BookMark(
                iceBreakerId,
                body,
                System.currentTimeMillis(),
                BookMarkEnum.FIRESTORE_ICEBREAKERS.bookMarkType
            )

            chatRepository.updateBookMark(bookMarkModel)

        }
    }

    /**
     * Attaches a Firebase listener again for every bookmarked message stored locally.
     */
    fun addListenerToBookmarkMessage() {
        CoroutineScope(Dispatchers.IO).launch {
            chatRepository.getBookMarkMessage().forEach {
                addBookmarkMessageListener(it)
            }
        }
    }

    /**
     * Adds a lasting value listener on one message node. Each change is mapped to a Message and
     * saved through updateMessage. Mapping errors and cancellations are ignored, so the local copy
     * simply stays as it was.
     */
    fun addBookmarkMessageListener(message: Message) {
        firebaseDatabase.child("chats")
            .child(message.matchId)
            .child(message.id)
            .addValueEventListener((object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    try {
                        dataSnapshot.getValue(Message::class.java)?.let { message ->
                            chatRepository.updateMessage(message)
                        }
                    } catch (e: DatabaseException) {

                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {

                }
            }))

    }

    /**
     * Passes the matchId, which may be null, straight to the repository query.
     */
    suspend fun getQnaOrFeedReply(matchId: String?): List<Message> {

        return chatRepository.getQnaOrFeedReply(matchId)
    }


}
