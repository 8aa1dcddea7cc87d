package app.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import com.velvitix.android.data.remote.chat.Message
import com.velvitix.android.data.remote.chat.count.ChatCountRemaining
import com.velvitix.android.utils_new.ServiceLocator
import app.user.presence.UserPresenceFirebase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChatFragViewModel : BaseViewModel(), MessageStateChangeListenerOnChat.MessageListener {

    private var updateFriendFromFirebase: Trigger<ChatFriendsModel> = Trigger()
    private var insertFriendFromFirebase: Trigger<ChatFriendsModel> = Trigger()
    private var deleteFriendFromFirebase: Trigger<ChatFriendsModel> = Trigger()
    private var messageReceivedInMap: Trigger<Message> = Trigger()
    private var deleteMessage: Trigger<Message> = Trigger()
    private var clearChat = Trigger<ChatFriendsModel>()

    init {
        clearChat.subscribe<ChatFriendsModel>(this) {

            val map = HashMap<String, Any>()
            // clearTime must be non-null. The realtime entry is keyed by channelId and the
            // Firestore document by matchId.
            map["clearTime"] = it?.clearTime!!
            ServiceLocator.databaseReference.child("chats").child(it.channelId.toString())
                .updateChildren(map)
            ServiceLocator.firestore.collection("chat").document(it.matchId.toString())
                .update(mapOf("clearTime" to it.createdTime)).addOnCompleteListener {
                    // Clearing the messages waits for the Firestore update to complete, whatever
                    // its outcome. The sender name falls back from the glide name to the plain
                    // name when blank. The user id and the resulting name must be non-null or this
                    // throws.
                    scope.launch {
                        var senderName = SessionPrefs.get()?.getGlideName()
                        if (senderName.isNullOrBlank()) {
                            senderName = SessionPrefs.get()?.getName()
                        }
                        clearMessages(it, SessionPrefs.get()?.getUserId()!!, senderName!!)
                    }

                }

        }

        deleteFriendFromFirebase.subscribe<ChatFriendsModel>(this) {
            getChatRepository().deleteChatFriend(it)
        }
        insertFriendFromFirebase.subscribe<ChatFriendsModel>(this) {
            getChatRepository().addChatFriend(it)
        }
        updateFriendFromFirebase.subscribe<ChatFriendsModel>(this) {

            scope.launch {
                if (it != null) {
                    var friendDb = getChatRepository().getChatFriendFromDb(it.matchId!!)
                    friendDb = it
                }

            }

        }
        deleteMessage.subscribe<Message>(this) {
            scope.launch {
                if (it != null) {
                    getChatRepository().deleteMessage(it.msgId)
                }
                // Bookmark removal runs only when the message has a msgId, and it runs after the
                // local message delete is called.
                it?.msgId?.let { it1 -> deleteUserBookmark(it1) }

            }

        }
        messageReceivedInMap.subscribe<Message>(this) {
            DLog.i("bchat2 messageReceivedInMap $it")
            // Each emission is wrapped in a fresh Trigger. The incoming message object itself is
            // marked RECEIVED.
            mLastMessageReceivedEvent.postValue(Trigger<Message>().apply {
                event = it?.apply { messageStatus = MessageStatus.RECEIVED }
            })
        }
    }

    private suspend fun updateBookMark(matchId: String) {

        scope.launch {

            val data = HashMap<String, Any>()
            data["bmark"] = true
            data["notificationPaused"] = false

            getChatRepository().makeBookMarked(matchId)

            data["addedAt"] = System.currentTimeMillis()


            // Without a playerId the bookmark is written under document "-1". Merge keeps the
            // other matchIds already stored in that document.
            ServiceLocator.firestore.collection("userbookmarks")
                .document(ServiceLocator.sessionComponent.userData?.userDetails?.playerId
                    ?: "-1")
                .set(mapOf(matchId to data), SetOptions.merge())

        }

    }

    private suspend fun deleteUserBookmark(matchId: String) {
        val mMap = HashMap<String, Any>()
        mMap["bmark"] = false
        // Both branches delete the Firestore field and the local bookmark, but the local bookmark
        // flag is reset only when a message exists for this id.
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
        scope.launch {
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
                                    ).online
                                ) {
                                    onFriendOffline(model, message)
                                }
                            } catch (e: DatabaseException) {
                            } catch (e: JsonSyntaxException) {
                            } catch (e: NullPointerException) {
                            }
                        }

                        // A cancelled read is ignored, so no offline handling happens in that
                        // case.
                        override fun onCancelled(p0: DatabaseError) {

                        }
                    })
            }
        }
    }


    private val mLastMessageReceivedEvent = MutableLiveData<Trigger<Message>>()
    val lastMessageReceivedEvent: MutableLiveData<Trigger<Message>>
        get() = mLastMessageReceivedEvent
    private val loadChatFriendMutableEvent = MutableLiveData<ChatFriendsModel>()
    val loadChatFriendEvent: MutableLiveData<ChatFriendsModel>
        get() = loadChatFriendMutableEvent

    fun loadChatFriend(chatmatchId: String) {
        val chatFriendEvent = loadChatFriendMutableEvent
        scope.launch {
            val friendDb = getChatRepository().getChatFriendFromDb(chatmatchId)
            chatFriendEvent.value = friendDb
        }
    }


    class ChatChangesListener<T>(private val viewModel: ChatFragViewModel) :
        EventListener<QuerySnapshot> {
        override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
            // A null snapshot, which comes with an error, is ignored, and the error itself is
            // never read.
            if (snapshot == null) {
                return
            }
            if (snapshot.getDocumentChanges().size > 0) {
                // All changes in one snapshot are handled in order inside one IO coroutine,
                // because the repository lookups run there. Each change has its own catch, so one
                // bad document does not stop the rest.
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
                                // A friend is inserted, notified and broadcast only when no local
                                // row exists for its matchId. A stored row that differs from the
                                // incoming one goes through the update trigger instead, and an
                                // equal one is left alone.
                                if (chatFriend == null) {
                                    model1.fireStore = true
                                    // lastChatTime is the later of createdTime and clearTime, with
                                    // a null clearTime read as 0. For example, createdTime 1000
                                    // and clearTime 1500 give 1500, and createdTime 2000 with no
                                    // clearTime gives 2000.
                                    model1.lastChatTime = if (model1.createdTime < (model1.clearTime ?: 0L)) {
                                        model1.clearTime
                                    } else {
                                        model1.createdTime
                                    }
                                    // A chat notification is sent only for friends with
                                    // matchStatus 0, and it is sent before the friend is stored.
                                    if (model1.matchStatus == 0) {
                                        viewModel.sendChatNotification(model1)
                                    }
                                    viewModel.getChatRepository().addChatFriend(model1)
                                    viewModel.broadCastNewFriend(model1)
                                    viewModel.broadCastIfMatched(model1)
                                } else if (chatFriend != model1) {
                                    model1.fireStore = true
                                    viewModel.updateFirebaseFriend(model1)
                                }
                                // The message listener is attached for every ADDED document,
                                // whether the friend was new, changed or unchanged.
                                viewModel.addMessageListenerOnFireStore(model1)
                            } catch (ex: Exception) {
                            }
                            DocumentChange.Type.MODIFIED -> try {
                                val model1 = dc.getDocument().toObject(
                                    ChatFriendsModel::class.java
                                )
                                model1.fireStore = true
                                val name = model1.name
                                viewModel.updateFirebaseFriend(model1)
                            } catch (ex: Exception) {
                            }
                            DocumentChange.Type.REMOVED -> try {
                                val model1 = dc.getDocument().toObject(
                                    ChatFriendsModel::class.java
                                )
                                model1.fireStore = true
                                val name = model1.name
                                // Only friends with matchStatus 0 are recorded in the delete table
                                // before the local row is removed.
                                if (model1.matchStatus == 0) {
                                    viewModel.enterInDeleteTable(model1, true)
                                }
                                viewModel.getChatRepository().deleteChatFriend(model1)
                            } catch (ex: Exception) {
                            }
                        }
                    }

                }

            }
        }
    }

    class ProfileValueListener2 : ValueEventListener {
        override fun onCancelled(error: DatabaseError) {

        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            try {
                // getValue yields null when the node is absent, and that null is passed on. A
                // mapping failure is swallowed, leaving the previous count in place.
                val userData = dataSnapshot.getValue(ChatCountRemaining::class.java)
                ServiceLocator.sessionComponent.setChatCountRemaining(userData)

            } catch (e: DatabaseException) {

            }
        }
    }


    /**
     * The chat entry keyed by matchId is removed once the task completes, whether it succeeded or
     * not.
     */
    class RemoveChatListener(private val model: ChatFriendsModel) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            ServiceLocator.databaseReference
                .child("chats")
                .child(model.matchId)
                .removeValue()
        }
    }

    fun updateFirebaseFriend(msg: ChatFriendsModel) {
        updateFriendFromFirebase.trigger(msg)

    }

    fun broadcastDeleteFriend(message: ChatFriendsModel?) {
        deleteFriendFromFirebase.trigger(message)
    }

    private fun broadcastMessageReceivedInMap(message: Message) {
        messageReceivedInMap.trigger(message)
    }

    fun broadcastInsertFriend(message: ChatFriendsModel?) {
        insertFriendFromFirebase.trigger(message)
    }

    private fun broadcastMessageDelete(message: Message?) {
        deleteMessage.trigger(message)
    }

    private fun clearFriendChatTime(model: ChatFriendsModel) {
        clearChat.trigger(model)

    }


    fun sendClearChat(model: ChatFriendsModel) {
        val map = HashMap<String, Any>()
        // clearTime and channelId must be non-null, or this throws before anything is written.
        map["ctime"] = model.clearTime!!
        ServiceLocator.databaseReference.child("chats").child(model.channelId!!)
            .child(Constants.INFO).updateChildren(map).addOnCompleteListener {
                ServiceLocator.databaseReference.child("chats").child(model.channelId)
                    .child(Constants.MESSAGES)
                    .addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {

                            for (mSnapshot in dataSnapshot.children) {
                                val message = mSnapshot.getValue(Message::class.java)

                                // Deletion stops at the first child created after clearTime, so
                                // only the leading run of children up to clearTime is removed. A
                                // child that maps to null, or has no createdAt, throws here.
                                if (message?.createdAt!! > model.clearTime!!) {
                                    break
                                }

                                ServiceLocator.databaseReference.child("chats")
                                    .child(model.channelId).child("messages")
                                    .child(message.messageId.toString()).removeValue()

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

    suspend fun updateDraftBack(chatFriends: ChatFriendsModel) = scope.launch {
        // matchId must be non-null. The change is persisted only when the friend record was
        // created by the current user.
        chatFriends[chatFriends.matchId!!] = "true"
        if (chatFriends.fromUser == SessionPrefs.get()?.getUserId()
        ) {

            getChatRepository().updateChatFriendInDb(chatFriends)
        }
    }


    val copy: Int
        get() = R.string.chat

    override fun onStateChange(msg: Message) {
        broadcastMessageReceivedInMap(msg)
    }

    override fun onMessageDelete(message: Message) {
        broadcastMessageDelete(message)
    }

    /**
     * This always returns null.
     */
    override fun getMessage(matchId: String): Message? {
        return null
    }
}
