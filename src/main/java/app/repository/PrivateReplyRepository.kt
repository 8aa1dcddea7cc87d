/*
 * Wraps the chat network calls and a local table of MyMessage rows, reached through the
 * blockedUserDao from ServiceLocator. Each public network method creates a new MutableLiveData and
 * launches a coroutine on the IO dispatcher. It builds the request from the session's player id
 * and authentication, then posts an ApiResponse holding either the response data or the error. The
 * LiveData is returned before the call finishes, so callers must observe it. Successful results
 * also update the table: fetched chats are inserted, and deleted or reported chats are removed,
 * while getMessageSource exposes the table for paging.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import app.auth.Authentication
import app.chat.delete.request.Body
import app.chat.delete.request.DeleteChatRequest
import app.chat.messagebody.GetMessageBody
import app.chat.messages.MessageObject
import app.chat.messages.MyMessage
import app.chat.reply.ReplyPrivatelyBody
import app.chat.reply.ReplyPrivatelyRequest
import app.data.remote.request.BlockUserRequest
import app.dm.request.SendUserDmRequest
import app.network.api.ApiService
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class PrivateReplyRepository {
    /**
     * Resolved lazily, so the database behind ServiceLocator is first touched when a method here
     * first needs the dao.
     */
    private val dao by lazy {
        ServiceLocator.velvitixDb.blockedUserDao
    }

    // Stores each chat together with the time of its newest message; chats without messages are skipped.
    private fun addLatestMessagesToDb(allMessages: Map<String, MessageObject>) {
        for (message in allMessages) {
            // maxByOrNull compares the time strings lexically, treating a null time as empty. For
            // example, times "09" and "10" pick "10". If every time is null, the chosen entry's
            // time is null, so let is skipped and the chat is not stored.
            message.value.msg.maxByOrNull { it.time.orEmpty() }?.time?.let { latestTime ->
                addMessageToDb(
                    MyMessage(
                        message.value,
                        message.key,
                        latestTime
                    )
                )
            }
        }
    }

    private fun addMessageToDb(myMessage: MyMessage) {
        // Each insert runs in its own detached IO coroutine, so this returns before the row is
        // written, and nothing awaits or cancels it.
        CoroutineScope(Dispatchers.IO).launch {
            dao.insertBlockedUser(myMessage)
        }
    }


    private fun deleteMessage(myMessage: MyMessage) {
        CoroutineScope(Dispatchers.IO).launch {
            dao.deleteBlockedUser(myMessage)
        }
    }

    /**
     * Reports a chat to the server with the chat id, the default locale string, the own player id
     * and the other player's id. The event "report_chat" is logged only when the response says the
     * chat id is blocked. No local row is removed here.
     */
    fun blockUserProfile(myMessage: MyMessage): MutableLiveData<ApiResponse> {
        val response: MutableLiveData<ApiResponse> = MutableLiveData()
        CoroutineScope(Dispatchers.IO).launch {
            // Missing session data falls back to an empty player id and an Authentication of two
            // empty strings, so the request is still sent rather than skipped.
            val body = app.data.remote.request.Body(
                chat_id = myMessage.id ,
                locale = Locale.getDefault().toString(),
                playerId = ServiceLocator.sessionComponent.userData?.userDetails?.playerId
                    ?: "" , reportedPlayerId = myMessage.messageObject.playerId
            )

            val request = app.data.remote.request.BlockUserRequest(
                authentication = ServiceLocator.sessionComponent.userData?.authentication
                    ?: Authentication("", "") ,
                body = body
            )

            val res = ApiService.blockUser(request)

            if (res is Result.Success) {
                val data = res.data
                if(data.isChatIdBlocked()) ServiceLocator.appComponent
                    .logEvent("report_chat",null)
                response.postValue(
                    ApiResponse(
                        response = data
                    )
                )
            }
            // An Error whose error field is null posts nothing, so observers receive no value at
            // all; the same holds in every method below.
            if (res is Result.Error) {

                res.error?.let { error ->
                    ServiceLocator.appComponent
                                    .logEvent("report_chat_failed",null)
                    response.postValue(
                        ApiResponse(
                            error = error
                        )
                    )

                }
            }
        }
        return response
    }

    /**
     * Empties the whole local table through clearAll. The call returns at once and the clear
     * finishes later on IO.
     */
    fun deleteAllMessagesExceptTop11() {
        CoroutineScope(Dispatchers.IO).launch {
            dao.clearAll()
        }
    }

    /**
     * Asks the server to delete the chat thread. The response is posted first. The local row is
     * then removed, and "delete_chat" logged, only when data.success is true.
     */
    fun deleteChatThread(myMessage: MyMessage): MutableLiveData<ApiResponse> {
        val response: MutableLiveData<ApiResponse> = MutableLiveData()
        CoroutineScope(Dispatchers.IO).launch {
            val body = app.chat.delete.request.Body(
                chat_id = myMessage.id ,
                playerId = ServiceLocator.sessionComponent.userData?.userDetails?.playerId
                    ?: ""
            )

            val request = app.chat.delete.request.DeleteChatRequest(
                authentication = ServiceLocator.sessionComponent.userData?.authentication
                    ?: Authentication("", "") ,
                body = body
            )

            val res = ApiService.deleteChat(request)

            if (res is Result.Success) {
                val data = res.data
                response.postValue(
                    ApiResponse(
                        response = data
                    )
                )
                if(data.success) {
                    ServiceLocator.appComponent
                        .logEvent("delete_chat",null)
                    // Called directly inside the running IO coroutine rather than through
                    // deleteMessage, so the removal completes before this coroutine ends.
                    dao.deleteBlockedUser(myMessage)
                }
            }
            if (res is Result.Error) {

                res.error?.let { error ->
                    response.postValue(
                        ApiResponse(
                            error = error
                        )
                    )
                    ServiceLocator.appComponent
                        .logEvent("delete_chat_failed",null)

                }
            }
        }
        return response
    }

    /**
     * Runs the same clearAll as deleteAllMessagesExceptTop11, emptying the local table in the
     * background.
     */
    fun dropAnonMessageTable() {
        CoroutineScope(Dispatchers.IO).launch {
            dao.clearAll()
        }
    }

    /**
     * Returns the dao's factory directly, so paged lists built from it read the same table that
     * getUserMessages fills and the delete paths empty.
     */
    fun getMessageSource(): DataSource.Factory<Int , MyMessage> {
        return dao.getBlockedUsers()
    }

    fun getUserMessages(body: GetMessageBody): MutableLiveData<ApiResponse> {
        val response: MutableLiveData<ApiResponse> = MutableLiveData()
        CoroutineScope(Dispatchers.IO).launch {
            val res = ApiService.getMessages(body)

            if (res is Result.Success) {
                val data = res.data
                // The chat map is written only when the server reports success and the map is
                // non-empty, which is why the !! cannot fail here. Inserts are asynchronous, so
                // the posted response can reach observers before the rows are stored.
                if (data.getSuccess() && !data.getChatMessageObject().isNullOrEmpty()) addLatestMessagesToDb(data.getChatMessageObject()!!)
                response.postValue(
                    ApiResponse(
                        response = data
                    )
                )
            }
            if (res is Result.Error) {

                res.error?.let { error ->
                    response.postValue(
                        ApiResponse(
                            error = error
                        )
                    )

                }
            }
        }
        return response
    }

    /**
     * Sends a private reply in the chat. anon comes from isChatOwner, fbFriend is always true,
     * gameId is "android", and isReport carries ignoreChat. When ignoreChat is true and the server
     * reports success, the local row is removed so the chat leaves the paged list.
     */
    fun sendPrivateReply(
        myMessage: MyMessage ,
        message: String,
        ignoreChat: Boolean
    ): MutableLiveData<ApiResponse> {
        val response: MutableLiveData<ApiResponse> = MutableLiveData()
        CoroutineScope(Dispatchers.IO).launch {
            val body = ReplyPrivatelyBody(
                anon = myMessage.messageObject.isChatOwner ,
                chatId = myMessage.id ,
                fbFriend = true ,
                from = ServiceLocator.sessionComponent.userData?.userDetails?.playerId
                    ?: "" ,
                gameId = "android" ,
                message = message,
                to = myMessage.messageObject.playerId,
                isReport = ignoreChat

            )

            val request = ReplyPrivatelyRequest(
                authentication = ServiceLocator.sessionComponent.userData?.authentication
                    ?: Authentication("", "") ,
                body = body
            )

            withContext(Dispatchers.Main) {
                val res = ApiService.replyPrivately(request)

                if (res is Result.Success) {
                    val data = res.data
                    // deleteMessage launches its own IO coroutine, so the response below is
                    // usually posted before the row is gone.
                    if(data.success && ignoreChat)
                    deleteMessage(myMessage)
                    response.postValue(
                        ApiResponse(
                            response = data
                        )
                    )

                }
                if (res is Result.Error) {

                    res.error?.let { error ->
                        response.postValue(
                            ApiResponse(
                                error = error
                            )
                        )

                    }
                }
            }

        }
        return response
    }

    /**
     * Sends the caller's prepared request unchanged and makes no change to the local table. It
     * logs "friend_dm" when data.success is true. It logs "friend_dm_failed" when data.success is
     * false, or when an Error carries an error object.
     */
    fun sendUserDm(sendUserDmRequest: SendUserDmRequest): MutableLiveData<ApiResponse> {
        val response: MutableLiveData<ApiResponse> = MutableLiveData()
        CoroutineScope(Dispatchers.IO).launch {

            withContext(Dispatchers.Main) {
                val res = ApiService.sendUserDm(sendUserDmRequest)

                if (res is Result.Success) {
                    val data = res.data
                    response.postValue(
                        ApiResponse(
                            response = data
                        )
                    )
                    if(data.success) {   ServiceLocator.appComponent
                        .logEvent("friend_dm",null)}
                    else {   ServiceLocator.appComponent
                        .logEvent("friend_dm_failed",null)}

                }
                if (res is Result.Error) {

                    res.error?.let { error ->
                        response.postValue(
                            ApiResponse(
                                error = error
                            )
                        )
                        ServiceLocator.appComponent
                            .logEvent("friend_dm_failed",null)

                    }
                }
            }

        }
        return response
    }

}
