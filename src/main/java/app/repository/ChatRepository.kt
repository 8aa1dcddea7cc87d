/*
 * Puts the local database DAOs for friends, messages and bookmarks and the ApiService network
 * calls behind one class. The DAOs are reached lazily through ServiceLocator. Reads that return a
 * value are suspend functions: each runs its DAO call in a GlobalScope async block and awaits it.
 * Writes with no result are launched in a new CoroutineScope on Dispatchers.Default and return at
 * once, so callers get no completion signal and no ordering between two such writes. Network
 * methods return a fresh MutableLiveData that a background coroutine fills later with postValue.
 * addMessage ties these together: it inserts a message, then rebuilds that match's friend row from
 * the message table.
 */
package app.repository

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import com.velvitix.android.data.remote.chat.Message
import com.velvitix.android.data.remote.chat.bot.request.ChatWithBotRequest
import com.velvitix.android.data.remote.chat.search.MatchSearchRequest
import com.velvitix.android.data.remote.chat.report.BlockData
import com.velvitix.android.data.remote.chat.report.EndConvoRequest
import com.velvitix.android.data.remote.chat.endconvo.EndConvoResponse
import com.velvitix.android.data.remote.chat.now.request.ChatNowRequest
import com.velvitix.android.data.remote.chat.reveal.ChatRevealUserImageBotRequest
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import app.bookmark.BookMarkModel
import app.model.heartcount.HeartCountRequest
import app.data.dao.ChatDao
import app.data.dao.FriendDao
import app.data.dao.MessageDao
import app.notification.NotificationRequest
import app.network.api.ApiService
import notification.request.SendTypeNotificationRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Keeps no state besides the three lazily resolved DAOs, and each of those is read from
 * ServiceLocator's database on first use rather than at construction.
 */
class ChatRepository {



     /**
      * Suspends the caller until the DAO lookup on GlobalScope finishes; a null result from
      * findMessage passes straight through to the caller.
      */
     suspend fun getLatestMessageOfMatchFriend(matchId: String): Message? {
         return GlobalScope.async {
            getMessageDao().findMessage(matchId)
        }.await()
    }

    /**
     * Returns the stored friend row for matchId, or null; addMessage uses the null case to choose
     * between saveFriend and a full-row update.
     */
    suspend fun getChatFriendFromDb(matchId: String): ChatFriendsModel? {
        return GlobalScope.async {
            getFriendDao().getFriendById(matchId)
        }.await()
    }

    /**
     * Writes the whole model back and returns the Int that updateFriend reports, unchanged.
     */
    suspend fun updateChatFriend(model: ChatFriendsModel): Int {
        return GlobalScope.async {
            getFriendDao().updateFriend(model)
        }.await()
    }

    /**
     * Public accessor for the lazy friendDao; the other methods go through it, so the DAO is
     * resolved once per repository instance.
     */
    fun getFriendDao() :FriendDao {
        return friendDao
    }

    @get:JvmName("friendDaoLazy")
    private val friendDao: FriendDao by lazy {
        ServiceLocator.velvitixDb.friendDao
    }



    fun getMessageDao() :MessageDao {
        return messageDao
    }

    /**
     * Renamed getter for the same reason as friendDao: it would otherwise clash with
     * getMessageDao().
     */
    @get:JvmName("messageDaoLazy")
    private val messageDao: MessageDao by lazy {
        ServiceLocator.velvitixDb.messageDao
    }

    /**
     * Inserts message and then refreshes that match's friend row, all in a Dispatchers.Default
     * coroutine, so the call returns before either step happens. newMessageInserted runs on that
     * background thread right after a non-null insert result, before the friend row changes. A
     * null message or a null insert result ends the work without calling it.
     */
    fun addMessage(
        message: Message?, newMessageInserted:() -> Unit,
    ) {
        CoroutineScope(Dispatchers.Default).launch {
            if (message == null) return@launch

            val messageId = addNewMessage(message) ?: return@launch
            newMessageInserted()
            // Without a session playerId the unread count can't be computed, so the friend row is
            // left as it was even though the message is already stored.
            val playerId = ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: return@launch
            // The string built for this log does its own getChatFriendFromDb lookup, which is an
            // extra database read before the lookup on the next line.
            Log.e("messageAdded2", message.body +"  =  "+message.matchId+" = "+getChatFriendFromDb(message.matchId)?.matchId.toString())

            var friend = getChatFriendFromDb(message.matchId)

            // With no stored friend, the row's fields come from the message that
            // getLatestMessageOfMatchFriendNotDeleted returns, not from message itself. If that
            // lookup finds nothing, no friend row is written.
            if(friend == null) {

                val newMessage = getLatestMessageOfMatchFriendNotDeleted(message.matchId) ?: return@launch


                val unReadCount = getUnReadMessageCount(message.matchId, playerId)

                // updateChatFriends launches its own coroutine, so this write is not awaited, and
                // addMessage's coroutine can finish before the row is saved.
                updateChatFriends(
                    unReadCount,
                    newMessage.attachmentType,
                    newMessage.date,
                    newMessage.body,
                    newMessage.id,
                    newMessage.matchId
                )
                Log.e("messageAdded4", newMessage.body +"  =  "+newMessage.matchId)


            } else {
                //Update fields that changed
                val unReadCount = getUnReadMessageCount(message.matchId, playerId)
                // The count is recomputed from the message table each time rather than
                // incremented, so it always matches what countByStatus sees at this moment.
                friend.unReadMessageCount =  unReadCount

                // For matchStatus 1 or 2 the expiration is cleared on the in-memory friend and
                // saved by updateChatFriend below; every other status keeps its expirationTime.
                if(friend.matchStatus == 1 || friend.matchStatus == 2)
                    friend.expirationTime = null

                // Returning here drops the unread count and expiration already set on the
                // in-memory friend, because the row is only saved further down.
                val newMessage = getLatestMessageOfMatchFriendNotDeleted(message.matchId) ?: return@launch

                friend.lastChatTime = newMessage.date
                friend.lastMessage = newMessage.body
                friend.latestMessageId = newMessage.id
                friend.attachmentType = newMessage.attachmentType
                // This write is awaited, unlike the saveFriend path, so the row is written before
                // the coroutine ends.
                updateChatFriend(friend)
                Log.e("messageAdded3", newMessage.body +"  =  "+newMessage.matchId)

            }



        }


    }
     /**
      * Launches saveFriend with the six fields passed in the same order and returns before the
      * write runs; nothing about the outcome reaches the caller.
      */
     private fun updateChatFriends(
        unReadMessageCount: Int,
        attachmentType: Int,
        lastChatTime: Long,
        lastMessage: String,
        latestMessageId: String,
        matchId: String
    ) {
        CoroutineScope(Dispatchers.Default).launch {
            getFriendDao().saveFriend(
                unReadMessageCount,
                attachmentType,
                lastChatTime,
                lastMessage,
                latestMessageId,
                matchId
            )
        }
    }

    /**
     * The second argument is the onboarding user id, not the session playerId that addMessage
     * counts with, and it falls back to an empty string when no onboarding user is present. The
     * DAO's LiveData is returned directly.
     */
    fun getUnReadMessageCountLive(senderId: String): LiveData<Int> {
        return getMessageDao().observeUnreadCount(senderId, ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "")
    }

    /**
     * Returns the DAO's insert result; addMessage treats a null result as a failed insert and
     * stops.
     */
    internal suspend fun addNewMessage(message: Message): Long? {
        return GlobalScope.async {
            getMessageDao().insertMessage(
                message
            )
        }.await()
    }

    /**
     * Returns the friends that getFriendsByIds selects for ids and adds no filtering of its own.
     */
    suspend fun getNullExpired(ids: List<Int>) :List<ChatFriendsModel>{
        return GlobalScope.async {
            getFriendDao().getFriendsByIds(ids)
        }.await()
    }


    /**
     * A null message does nothing; otherwise isSender is passed as the flag to updateRead for
     * message.id.
     */
    fun setMessageRead(message: Message?, isSender: Boolean) {
        if (message != null) {
            CoroutineScope(Dispatchers.Default).launch {
                getMessageDao().updateRead(message.id, isSender)
            }
        }
    }

    /**
     * Suspends until the bookmark insert on GlobalScope finishes.
     */
    suspend fun addBookmark(bookmark: BookMarkModel) {
        GlobalScope.async {
            getBookmarkDao().insert(bookmark)
        }.await()
    }

    /**
     * A null id completes without touching the DAO.
     */
    suspend fun deleteBookMark(id: String?) {
        GlobalScope.async {
            id?.let {
                getBookmarkDao().deleteById(it)
            }
        }.await()
    }

    /**
     * bookMarkType is passed as the observeByChatId argument, and the DAO's LiveData is returned
     * as is, so no coroutine is launched here.
     */
    fun getBookMarks(bookMarkType: String): LiveData<List<BookMarkModel>> {
            return getBookmarkDao().observeByChatId(
                bookMarkType
            )
    }

     /**
      * The bookmark DAO is the ChatDao instance, and every bookmark method below goes through it.
      */
     fun getBookmarkDao() :ChatDao {
        return bookmarkDao
    }

    @get:JvmName("bookmarkDaoLazy")
    private val bookmarkDao: ChatDao by lazy {
        ServiceLocator.velvitixDb.chatDao
    }

    /**
     * Looks up by matchId through getLatestMessage; deleteById passes a message id to the same DAO
     * call.
     */
    suspend fun getMessage(matchId: String): Message? {
        return GlobalScope.async {
            getMessageDao().getLatestMessage(matchId)
        }.await()
    }

    /**
     * The first argument is the session playerId, or an empty string when there is no session
     * user, and the second is ownerId.
     */
    suspend fun getUnreadMessages(ownerId: String): List<Message> {
        return GlobalScope.async {
            getMessageDao().getMessages(ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: "",ownerId,)
        }.await()
    }

    /**
     * Returns the DAO's LiveData for matchId directly; observing it does the reading, so nothing
     * is launched.
     */
    fun getMessagesLive(matchId: String): LiveData<List<Message>> {
        return getMessageDao().observeMessages(matchId)
    }


    /**
     * saveMessage, insertMessageLocally and updateMessage all launch the same insertMessage call.
     * Each ignores null, and each returns before the insert completes.
     */
    fun saveMessage(message: Message?) {
        if (message != null) {
            CoroutineScope(Dispatchers.Default).launch {
                getMessageDao().insertMessage(message)
            }
        }

    }

    fun insertMessageLocally(message: Message?) {
        if (message != null) {
            CoroutineScope(Dispatchers.Default).launch {
                getMessageDao().insertMessage(message)
            }
        }
    }

    /**
     * An update goes through insertMessage, so an existing row changes only as far as the DAO's
     * insert handles an existing id.
     */
    fun updateMessage(message: Message?) {
        if (message != null) {
            CoroutineScope(Dispatchers.Default).launch {
                getMessageDao().insertMessage(message)
            }
        }
        }

    /**
     * Clears the match's messages in the background; the friend row's lastMessage and unread count
     * are not touched here.
     */
    fun deleteAllMessagesWithMatchId(matchId: String) {
        CoroutineScope(Dispatchers.Default).launch {
            getMessageDao().clearChat(matchId)
        }
    }

    /**
     * Stores a new chat friend as a whole row; a friend already stored is left as it is.
     */
    fun addChatFriend(chatFriendsModel: ChatFriendsModel?) {
        // Null is ignored; otherwise the insert runs in the background and this returns before it
        // completes.
        if (chatFriendsModel != null) {
            CoroutineScope(Dispatchers.Default).launch {
                getFriendDao().insertFriend(chatFriendsModel)
            }
        }

        }

    /**
     * Only matchId is read from message; count goes to updateFriendStatus for that match.
     */
    fun notifyMessageCount(message: Message?, count: Int) {
        if (message != null) {
            CoroutineScope(Dispatchers.Default).launch {
                getFriendDao().updateFriendStatus(count, message.matchId)
            }
        }
    }
    /**
     * Deletes the given model in the background and returns at once.
     */
    fun deleteChatFriend(chatfriendsModel:ChatFriendsModel) {
        CoroutineScope(Dispatchers.Default).launch {
            getFriendDao().deleteFriend(chatfriendsModel)
        }
    }

    /**
     * The result comes from getAllPlayerIds on the friend table.
     */
    suspend fun getLatestChatFriendsMatchId(): List<String> {
        return GlobalScope.async {
            getFriendDao().getAllPlayerIds()
        }.await()
    }

    /**
     * The session playerId is wrapped in % on both sides, the wildcard form of a SQL LIKE pattern,
     * and passed as getMessage's second argument; for example, player id p42 becomes %p42%.
     */
    suspend fun getLatestMessageOfMatchFriendNotDeleted(matchId: String): Message? {
        return GlobalScope.async {
            "%${ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: ""}%".let {
                getMessageDao().getMessage(
                    matchId,
                    it
                )
            }
        }.await()
    }

    /**
     * Serializes the list as a JSON array of strings with a new Gson; the TypeToken carries the
     * ArrayList<String> type past erasure. For example, arrayListOf("cleared") becomes
     * ["cleared"].
     */
    private fun stringListToJson(list: ArrayList<String>): String? {
        val gson = Gson()
        val typeToken = object : TypeToken<ArrayList<String>>() {}.type
        return gson.toJson(list, typeToken)
    }



    /**
     * Passes matchId and the JSON text ["cleared"] to updateMessage; the empty-string fallback is
     * used only if Gson returns null.
     */
    fun clearAllMessagesOnTime(matchId: String) {
        CoroutineScope(Dispatchers.Default).launch {
            val clearDeletedJson = stringListToJson(arrayListOf("cleared"))

            getMessageDao().updateMessage(matchId, clearDeletedJson ?: "")
        }
    }

    /**
     * Returns the LiveData at once; the value arrives later through postValue, which delivers on
     * the main thread. A Success posts the data, a StatusCode posts only its code, and an Error
     * posts only its error. A null code or error posts nothing, and the LiveData then keeps no
     * value.
     */
    fun updateHeartCount(botMatchId: String): androidx.lifecycle.MutableLiveData<ApiResponse> {
        val result = androidx.lifecycle.MutableLiveData<ApiResponse>()

            CoroutineScope(Dispatchers.Default).launch {
                val response = ApiService.updateHeartCount(HeartCountRequest(botMatchId = botMatchId))
                if (response is Result.Success) {
                    result.postValue(ApiResponse(response.data, null))
                }
                if (response is Result.StatusCode) {
                    if (response.code != null) {
                        result.postValue(ApiResponse(null, null, response.code))
                    }
                }
                if (response is Result.Error) {
                    if (response.error != null) {
                        result.postValue(ApiResponse(null, response.error))
                    }
                }
            }

        return result
    }

    /**
     * The LiveData receives one snapshot of all friends from a background read; later table
     * changes are not pushed, so callers call again to refresh.
     */
    fun getChatFriendsLive(): androidx.lifecycle.MutableLiveData<MutableList<ChatFriendsModel>> {
        val friendsLive = androidx.lifecycle.MutableLiveData<MutableList<ChatFriendsModel>>()

        CoroutineScope(Dispatchers.Default).launch {
            friendsLive.postValue(getFriendDao().getAllFriends().toMutableList())
        }

        return friendsLive
    }

    /**
     * Returns the row that getCurrentFriend selects, or null.
     */
    suspend fun getSearching(): ChatFriendsModel? {
        return GlobalScope.async {
            getFriendDao().getCurrentFriend()
        }.await()
    }


    /**
     * Both arguments go straight to getFriendsFiltered; the time and status filtering happens
     * inside that DAO call.
     */
    suspend fun getActiveChatswithlastMessageTime(
        lastMessageTime: Long,
        activeStatus: List<Int>
    ): List<ChatFriendsModel> {
        return GlobalScope.async {
            getFriendDao().getFriendsFiltered(lastMessageTime, activeStatus)
        }.await()
    }

    /**
     * currentTimeMillis and matchStatusList are passed unchanged to getFriendsByChat.
     */
    suspend fun getExpiredFeedRequests(
        currentTimeMillis: Long,
        matchStatusList: List<Int>
    ): List<ChatFriendsModel> {
        return GlobalScope.async {
            getFriendDao().getFriendsByChat(
                currentTimeMillis,
                matchStatusList
            )
        }.await()
    }

    suspend fun getAllChatFriends(): List<ChatFriendsModel> {
        return GlobalScope.async {
            getFriendDao().getAllFriends()
        }.await()
    }

    /**
     * The time and the status list are passed unchanged to getFriendsForChat.
     */
    suspend fun getExpiredOrEndedChat(
        currentTimeMillis: Long,
        statues: List<Int>
    ): List<ChatFriendsModel> {
        return GlobalScope.async {
            getFriendDao().getFriendsForChat(
                currentTimeMillis,
                statues
            )
        }.await()
    }

    /**
     * The status list is the only argument given to getFriendsByIdList.
     */
    suspend fun getEndedChat(status: List<Int>): List<ChatFriendsModel> {
        return GlobalScope.async {
            getFriendDao().getFriendsByIdList(
                status
            )
        }.await()
    }


     /**
      * Used by both branches of addMessage; the count is whatever countByStatus returns for this
      * match and player.
      */
     suspend fun getUnReadMessageCount(matchId: String, playerId: String): Int {
        return GlobalScope.async {
             getMessageDao().countByStatus(
                 matchId,
                 playerId
             )
        }.await()
     }

     /**
      * Reads through getNickname, the read counterpart of the updateNickname call in
      * profileUpdateTimeForChat.
      */
     suspend fun getUpdatedTime(matchId: String): String {
         return GlobalScope.async {
             getFriendDao().getNickname(matchId)
         }.await()
     }

     /**
      * Writes updatedTime for matchId through updateNickname in the background, without waiting.
      */
     fun profileUpdateTimeForChat(
         updatedTime: String,
         matchId: String
     ) {
         CoroutineScope(Dispatchers.Default).launch {
             getFriendDao().updateNickname(
                 updatedTime,
                 matchId
             )
         }
     }

    /**
     * Passes a message id to deleteByChatId in the background.
     */
    fun updateDeleteMessageStatus(messageId: String) {
        CoroutineScope(Dispatchers.Default).launch {
            getMessageDao().deleteByChatId(messageId)
        }
    }

    /**
     * Looks up a single message by chatId through getMessageById; the result is null when the DAO
     * finds none.
     */
    suspend fun getlastReadMessage(chatId: String): Message? {
        return GlobalScope.async {
            getMessageDao().getMessageById(chatId)
        }.await()
    }

    /**
     * Passes isBookmarked as the flag argument of updateRead for messageId, the same DAO call that
     * setMessageRead uses.
     */
    fun updateBookmarkLocally(messageId: String, isBookmarked: Boolean) {
        CoroutineScope(Dispatchers.Default).launch {
            getMessageDao().updateRead(messageId, isBookmarked)
        }
    }

    /**
     * Runs updateAllAudioStatus over the message table with no arguments, in the background.
     */
    fun updateAllAudioStatus() {
        CoroutineScope(Dispatchers.Default).launch {
            getMessageDao().updateAllAudioStatus()

        }
    }

     /**
      * Uses the same insert as addBookmark, so an update depends on how insert treats a bookmark
      * that already exists.
      */
     suspend fun updateBookMark(bookmark: BookMarkModel) {
         GlobalScope.async {
             getBookmarkDao().insert(bookmark)
         }.await()
     }

    /**
     * Not suspend and launches nothing, so the DAO read runs on, and blocks, the caller's thread.
     */
    fun getAllMessages() :List<Message> {
        return getMessageDao().getAllMessages()
    }

    /**
     * Builds the request from the session's selectedChatFriend and onboarding user, sending each
     * missing field as an empty string and the platform as android. messageCount is the number of
     * stored messages for that match, sent as text; for example, 12 stored messages become "12".
     */
    fun endConvo(blockData: BlockData?, isBlocked: Boolean): MutableLiveData<ApiResponse> {
        val result = MutableLiveData<ApiResponse>()

        CoroutineScope(Dispatchers.Default).launch {
            val chatFriend = ServiceLocator.sessionComponent.selectedChatFriend
            val messageCount = getMessageDao().countMessages(chatFriend?.matchId ?: "")
            val request = EndConvoRequest(
                chatFriend?.botMatchId ?: "",
                chatFriend?.channelId ?: "",
                chatFriend?.gender ?: "",
                chatFriend?.matchId ?: "",
                chatFriend?.locale ?: "",
                chatFriend?.channelType ?: "",
                ServiceLocator.sessionComponent.onboardingData?.userData?.name ?: "",
                ServiceLocator.sessionComponent.onboardingData?.userData?.gender ?: "",
                messageCount.toString(),
                ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "",
                "android",
                blockData,
                isBlocked
            )
            val response = ApiService.endConvo(request)
            if (response is Result.Success) {
                // The data is cast to EndConvoResponse? before wrapping; data of another type
                // throws inside the coroutine, and then nothing is posted.
                result.postValue(ApiResponse(response.data as EndConvoResponse?, null))
            }
            if (response is Result.StatusCode) {
                if (response.code != null) {
                    result.postValue(ApiResponse(null, null, response.code))
                }
            }
            if (response is Result.Error) {
                if (response.error != null) {
                    result.postValue(ApiResponse(null, response.error))
                }
            }
        }

        return result
    }

    /**
     * Same result mapping as updateHeartCount: at most one value is posted, and a null code or error
     * posts nothing.
     */
    fun chatNow(chatNowRequest: ChatNowRequest): MutableLiveData<ApiResponse> {
        val result = MutableLiveData<ApiResponse>()

        CoroutineScope(Dispatchers.Default).launch {
            // The request is passed through unchanged.
            val response = ApiService.chatNow(chatNowRequest)
            if (response is Result.Success) {
                result.postValue(ApiResponse(response.data, null))
            }
            if (response is Result.StatusCode) {
                if (response.code != null) {
                    result.postValue(ApiResponse(null, null, response.code))
                }
            }
            if (response is Result.Error) {
                if (response.error != null) {
                    result.postValue(ApiResponse(null, response.error))
                }
            }
        }

        return result
    }

    /**
     * Sends a MatchSearchRequest to endTextChat and maps the result the same way as
     * updateHeartCount.
     */
    fun endChat(endChatRequest: MatchSearchRequest): MutableLiveData<ApiResponse> {
        val result = MutableLiveData<ApiResponse>()

        CoroutineScope(Dispatchers.Default).launch {
            val response = ApiService.endTextChat(endChatRequest)
            if (response is Result.Success) {
                result.postValue(ApiResponse(response.data, null))
            }
            if (response is Result.StatusCode) {
                if (response.code != null) {
                    result.postValue(ApiResponse(null, null, response.code))
                }
            }
            if (response is Result.Error) {
                if (response.error != null) {
                    result.postValue(ApiResponse(null, response.error))
                }
            }
        }

        return result
    }

    /**
     * The map is copied into a MutableMap<String, Any?> before the call, so the caller's map is
     * not the object passed on.
     */
    fun enableScheduleCall(requestMap: Map<String, Any>): MutableLiveData<ApiResponse> {
        val result = MutableLiveData<ApiResponse>()

        CoroutineScope(Dispatchers.Default).launch {
            val response = ApiService.scheduleCall(requestMap.toMutableMap<String, Any?>())
            if (response is Result.Success) {
                result.postValue(ApiResponse(response.data, null))
            }
            if (response is Result.StatusCode) {
                if (response.code != null) {
                    result.postValue(ApiResponse(null, null, response.code))
                }
            }
            if (response is Result.Error) {
                if (response.error != null) {
                    result.postValue(ApiResponse(null, response.error))
                }
            }
        }

        return result
    }

    /**
     * The map is passed as is to fireStoreChatNodeDelete, with the same result mapping as the
     * other network calls.
     */
    fun deleteFireStoreChatNode(mapData: Map<String, Any>): MutableLiveData<ApiResponse> {
        val result = MutableLiveData<ApiResponse>()

        CoroutineScope(Dispatchers.Default).launch {
            val response = ApiService.fireStoreChatNodeDelete(mapData)
            if (response is Result.Success) {
                result.postValue(ApiResponse(response.data, null))
            }
            if (response is Result.StatusCode) {
                if (response.code != null) {
                    result.postValue(ApiResponse(null, null, response.code))
                }
            }
            if (response is Result.Error) {
                if (response.error != null) {
                    result.postValue(ApiResponse(null, response.error))
                }
            }
        }

        return result
    }

    /**
     * Sends the request to revealUserImageBot and posts at most one ApiResponse, in the same way
     * as updateHeartCount.
     */
    fun revealUserImageBot(revealUserImageBotRequest: ChatRevealUserImageBotRequest): MutableLiveData<ApiResponse> {
        val result = MutableLiveData<ApiResponse>()

        CoroutineScope(Dispatchers.Default).launch {
            val response = ApiService.revealUserImageBot(revealUserImageBotRequest)
            if (response is Result.Success) {
                result.postValue(ApiResponse(response.data, null))
            }
            if (response is Result.StatusCode) {
                if (response.code != null) {
                    result.postValue(ApiResponse(null, null, response.code))
                }
            }
            if (response is Result.Error) {
                if (response.error != null) {
                    result.postValue(ApiResponse(null, response.error))
                }
            }
        }

        return result
    }

    /**
     * Like enableScheduleCall, this copies the map into a MutableMap<String, Any?> before calling
     * scheduleCallDisableApi.
     */
    fun disableScheduleCall(mapData: Map<String, Any>): MutableLiveData<ApiResponse> {
        val result = MutableLiveData<ApiResponse>()

        CoroutineScope(Dispatchers.Default).launch {
            val response = ApiService.scheduleCallDisableApi(mapData.toMutableMap<String, Any?>())
            if (response is Result.Success) {
                result.postValue(ApiResponse(response.data, null))
            }
            if (response is Result.StatusCode) {
                if (response.code != null) {
                    result.postValue(ApiResponse(null, null, response.code))
                }
            }
            if (response is Result.Error) {
                if (response.error != null) {
                    result.postValue(ApiResponse(null, response.error))
                }
            }
        }

        return result
    }

    /**
     * The map goes to giftCoinsApi without copying; the result is mapped into ApiResponse as
     * above.
     */
    fun giftCoins(mapData: Map<String, Any>): MutableLiveData<ApiResponse> {
        val result = MutableLiveData<ApiResponse>()

        CoroutineScope(Dispatchers.Default).launch {
            val response = ApiService.giftCoinsApi(mapData)
            if (response is Result.Success) {
                result.postValue(ApiResponse(response.data, null))
            }
            if (response is Result.StatusCode) {
                if (response.code != null) {
                    result.postValue(ApiResponse(null, null, response.code))
                }
            }
            if (response is Result.Error) {
                if (response.error != null) {
                    result.postValue(ApiResponse(null, response.error))
                }
            }
        }

        return result
    }

    /**
     * Sends the request to sendChatWithBot with the same one-value posting.
     */
    fun chatWithBot(chatWithBotRequest: ChatWithBotRequest): MutableLiveData<ApiResponse> {
        val result = MutableLiveData<ApiResponse>()

        CoroutineScope(Dispatchers.Default).launch {
            val response = ApiService.sendChatWithBot(chatWithBotRequest)
            if (response is Result.Success) {
                result.postValue(ApiResponse(response.data, null))
            }
            if (response is Result.StatusCode) {
                if (response.code != null) {
                    result.postValue(ApiResponse(null, null, response.code))
                }
            }
            if (response is Result.Error) {
                if (response.error != null) {
                    result.postValue(ApiResponse(null, response.error))
                }
            }
        }

        return result
    }

    /**
     * Sends the request to sendNotification; Success, StatusCode and Error are mapped in the same
     * way as updateHeartCount.
     */
    fun sendNotification(notificationRequest: NotificationRequest): MutableLiveData<ApiResponse> {
        val result = MutableLiveData<ApiResponse>()

        CoroutineScope(Dispatchers.Default).launch {
            val response = ApiService.sendNotification(notificationRequest)
            if (response is Result.Success) {
                result.postValue(ApiResponse(response.data, null))
            }
            if (response is Result.StatusCode) {
                if (response.code != null) {
                    result.postValue(ApiResponse(null, null, response.code))
                }
            }
            if (response is Result.Error) {
                if (response.error != null) {
                    result.postValue(ApiResponse(null, response.error))
                }
            }
        }

        return result
    }

    /**
     * Sends the typing notification request through sendTypingNotification with the same result
     * mapping.
     */
    fun sendTypeNotification(sendTypeNotificationRequest: SendTypeNotificationRequest): MutableLiveData<ApiResponse> {
        val result = MutableLiveData<ApiResponse>()

        CoroutineScope(Dispatchers.Default).launch {
            val response = ApiService.sendTypingNotification(sendTypeNotificationRequest)

            if (response is Result.Success) {
                result.postValue(ApiResponse(response.data, null))
            }
            if (response is Result.StatusCode) {
                if (response.code != null) {
                    result.postValue(ApiResponse(null, null, response.code))
                }
            }
            if (response is Result.Error) {
                if (response.error != null) {
                    result.postValue(ApiResponse(null, response.error))
                }
            }
        }

        return result
    }

    /**
     * Same result mapping as updateHeartCount. url, fileName and image are passed to ApiService
     * unchanged.
     */
    fun uploadImage(url: String, fileName: RequestBody, image: MultipartBody.Part): MutableLiveData<ApiResponse> {
        val result = MutableLiveData<ApiResponse>()

        CoroutineScope(Dispatchers.Default).launch {
            val response = ApiService.uploadImage(url, fileName, image)
            if (response is Result.Success) {
                result.postValue(ApiResponse(response.data, null))
            }
            if (response is Result.StatusCode) {
                if (response.code != null) {
                    result.postValue(ApiResponse(null, null, response.code))
                }
            }
            if (response is Result.Error) {
                if (response.error != null) {
                    result.postValue(ApiResponse(null, response.error))
                }
            }
        }

        return result
    }

    /**
     * Removes every stored chat friend.
     */
    fun clearChatFriends() {
        // Goes through the database's appDao instead of friendDao and runs in the background
        // without waiting.
        CoroutineScope(Dispatchers.Default).launch {
            ServiceLocator.velvitixDb.appDao.clearChatFriends()
        }
    }

    /**
     * Removes the stored message with this id. An unknown id changes nothing.
     */
    fun deleteById(messageId: String) {
        CoroutineScope(Dispatchers.Default).launch {
            // deleteMessage takes an entity, so the row is first fetched with getLatestMessage
            // using the message id, and the object found is what gets deleted.
            getMessageDao().getLatestMessage(messageId)?.let { getMessageDao().deleteMessage(it) }
        }
    }

    /**
     * Removes the stored chat friend of this match. An unknown matchId changes nothing.
     */
    fun deleteChatFriendByMatchId(matchId: String) {
        CoroutineScope(Dispatchers.Default).launch {
            // deleteFriend takes a model rather than an id, so the row is looked up first and the
            // found object is deleted.
            getFriendDao().getFriendById(matchId)?.let { getFriendDao().deleteFriend(it) }
        }
    }

    /**
     * True when the message is stored, newer than date and not deleted by the current player.
     */
    suspend fun isMessageAvailable(messageId: String, date: Long): Boolean {
        // The player pattern is built the same way as in getLatestMessageOfMatchFriendNotDeleted;
        // any count above zero gives true, so 1 gives true and 0 gives false.
        return GlobalScope.async {
            getMessageDao().countUnread(
                messageId,
                "%${ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: ""}%",
                date
            ) > 0
        }.await()
    }

    /**
     * Stores the message's status, bookmark flag and deleteIds.
     */
    fun updateMessageState(message: Message) {
        // Null fields get defaults before the write: status 0, bookmark false, and deleteIds an
        // empty list, stored as []. A list such as ["p1"] is stored as ["p1"].
        CoroutineScope(Dispatchers.Default).launch {
            getMessageDao().updateMessageState(
                message.msgStatus ?: 0,
                message.bmark ?: false,
                stringListToJson(message.deleteIds ?: arrayListOf()) ?: "",
                message.id
            )
        }
    }

    /**
     * Marks the audio message as the one playing.
     */
    fun updateMessageStatus(message: Message) {
        // Only message.id is read; updateAudioPlay decides what changes for that id, and the call
        // runs in the background.
        CoroutineScope(Dispatchers.Default).launch {
            getMessageDao().updateAudioPlay(message.id)
        }
    }
}
