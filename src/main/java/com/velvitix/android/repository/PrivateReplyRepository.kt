/*
 * Connects the inbox screens to the remote chat endpoints and to a local table of anonymous chats
 * reached through anonMessageDao. Each network method starts a new IO coroutine and returns a
 * fresh MutableLiveData at once; the coroutine builds a request from the session's player id and
 * authentication, then posts either the response or the error into that LiveData. Callers must
 * observe the returned LiveData, because nothing is returned directly. getUserMessages fills the
 * local table, getAllMessagesPaged exposes that table to paging, and deleteChatThread and
 * successful reports remove rows from it. Local writes are launched separately, so they may finish
 * after the matching result is posted.
 */
package com.velvitix.android.repository

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.velvitix.android.DataModels.DeleteChat.Request.Body
import com.velvitix.android.DataModels.DeleteChat.Request.DeleteChatRequest
import com.velvitix.android.DataModels.DeleteChat.Response.DeleteChatResponse
import com.velvitix.android.DataModels.Generic.Authentication
import com.velvitix.android.DataModels.UserDm.Request.SendUserDmRequest
import com.velvitix.android.DataModels.UserDm.Response.SendUserDmResponse
import com.velvitix.android.DataSources.blockUser
import com.velvitix.android.DataSources.deleteChat
import com.velvitix.android.DataSources.getMessages
import com.velvitix.android.DataSources.replyPrivately
import com.velvitix.android.DataSources.sendFriendDm
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Network.Result
import com.velvitix.android.Utils.analytics
import com.velvitix.android.Utils.velvitixDb
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.local.dao.AnonMessageDao
import com.velvitix.android.data.remote.Inbox.GetInboxMessages.Request.GetMessageBody
import com.velvitix.android.data.remote.Inbox.GetInboxMessages.Response.GetMessageResponse
import com.velvitix.android.data.remote.Inbox.GetInboxMessages.Response.MessageObject
import com.velvitix.android.data.remote.Inbox.GetInboxMessages.Response.MyMessage
import com.velvitix.android.data.remote.Inbox.ReplyPrivately.Request.ReplyPrivatelyRequest
import com.velvitix.android.data.remote.Inbox.ReplyPrivately.Response.ReplyPrivatelyResponse
import com.velvitix.android.data.remote.Inbox.BlockUser.Request.BlockUserRequest
import com.velvitix.android.data.remote.Inbox.BlockUser.Response.BlockUserResponse

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PrivateReplyRepository {

    /**
     * Lazy, so the DAO is fetched from velvitixDb only on first use rather than when the
     * repository is built.
     */
    private val anonMessageDao: AnonMessageDao by lazy { velvitixDb.anonMessageDao() }

    /**
     * Fire-and-forget: the method returns before the delete runs, and callers have no handle to
     * wait on.
     */
    fun dropAnonMessageTable() {
        CoroutineScope(Dispatchers.IO).launch {
            anonMessageDao.deleteAllAnonMessages()
        }
    }

    /**
     * Although launched on IO, the whole body runs inside withContext(Main), so sendFriendDm is
     * called from the main dispatcher. If the call returns an Error whose error is null, nothing
     * is posted and observers get no value.
     */
    fun sendUserDm(sendUserDmRequest: SendUserDmRequest): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                val result = sendFriendDm(sendUserDmRequest)
                if (result is Result.Success) {
                    val response = result.data as SendUserDmResponse
                    liveData.postValue(ApiResponse(data = response))
                    // A Success whose response.success is false still posts the response; only the
                    // analytics event differs.
                    if (response.success) analytics.logAnalyticsEvent("friend_dm")
                    else analytics.logAnalyticsEvent("friend_dm_failed")
                }
                if (result is Result.Error) {
                    val response = result.error
                    if (response != null) {
                        liveData.postValue(ApiResponse(errorData = response))
                        analytics.logAnalyticsEvent("friend_dm_failed")
                    }
                }
            }
        }
        return liveData
    }

    /**
     * Chats are cached only when response.success is true and the map is non-empty, but the
     * response is posted in every Success case.
     */
    fun getUserMessages(getMessageBody: GetMessageBody): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val result = getMessages(getMessageBody)
            if (result is Result.Success) {
                val response = result.data as GetMessageResponse
                if (response.success) {
                    response.chatMessageObject?.let {
                        if (it.isNotEmpty()) {
                            addMessages(it)
                        }
                    }
                }
                // addMessages only starts the inserts, so an observer reacting to this value may
                // query the table before the rows are written.
                liveData.postValue(ApiResponse(data = response))
            }
            if (result is Result.Error) {
                result.error?.let {
                    liveData.postValue(ApiResponse(errorData = it))
                }
            }
        }
        return liveData
    }

    // Stores each chat with the time of its latest message.
    private fun addMessages(messageObject: Map<String, MessageObject>) {
        for (item in messageObject) {
            // Picks the message with the largest time, so times 5, 9 and 7 give 9. A chat with an
            // empty msg list gives null and is not stored.
            val listItem = item.value.msg.maxByOrNull { it.time }
            listItem?.time?.let {
                val data = MyMessage(
                    messageObject = item.value,
                    id = item.key,
                    time = it
                )
                addMessageToDb(data)
            }
        }
    }

    /**
     * Each row gets its own coroutine, so the inserts from one fetch run with no ordering between
     * them.
     */
    private fun addMessageToDb(myMessage: MyMessage) {
        CoroutineScope(Dispatchers.IO).launch {
            anonMessageDao.addMessage(myMessage)
        }
    }

    /**
     * Returns the DAO's factory directly without a coroutine; the paging library runs the queries
     * when it loads pages.
     */
    fun getAllMessagesPaged(): DataSource.Factory<Int, MyMessage> {
        return anonMessageDao.getAllMessagesPaged()
    }

    /**
     * The pruning itself is done by the DAO query on an IO coroutine, and the caller cannot wait
     * for it.
     */
    fun deleteAllMessagesExceptTop11() {
        CoroutineScope(Dispatchers.IO).launch {
            anonMessageDao.deleteMyMessagesExceptTop11()
        }
    }

    fun deleteChatThread(
        myMessage: MyMessage
    ): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val id = myMessage.id
            // Without stored user data, the playerId is empty and the Authentication has empty
            // fields, but the request is still sent.
            val playerId = sessionManager.getUserData()?.userDetails?.playerId.orEmpty()
            val body = Body(id, playerId)
            val authentication = sessionManager.getUserData()?.authentication ?: Authentication(
                entityClientId = "",
                role = ""
            )
            val deleteChatRequest = DeleteChatRequest(body = body, authentication = authentication)

            val result = deleteChat(deleteChatRequest)
            if (result is Result.Success) {
                val response = result.data as DeleteChatResponse
                liveData.postValue(ApiResponse(data = response))
                if (response.success) {
                    analytics.logAnalyticsEvent("delete_chat")
                    // The local row is removed only after the server reports success. This happens
                    // after postValue, so observers may see success while the row still exists.
                    anonMessageDao.deleteMessage(myMessageData = myMessage)
                }
            }
            if (result is Result.Error) {
                result.error?.let {
                    liveData.postValue(ApiResponse(errorData = it))
                    analytics.logAnalyticsEvent("delete_chat_failed")
                }
            }
        }
        return liveData
    }

    fun blockUserProfile(
        myMessage: MyMessage
    ): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val id = myMessage.id
            // Produces the default locale's string form, such as "en_US".
            val locale = Locale.getDefault().toString()
            val playerId = sessionManager.getUserData()?.userDetails?.playerId.orEmpty()
            // The reported player is taken from the stored chat's messageObject, not from the
            // session.
            val reportedPlayerId = myMessage.messageObject.playerId
            val body = com.velvitix.android.data.remote.Inbox.BlockUser.Request.Body(
                id,
                locale,
                playerId,
                reportedPlayerId
            )
            val authentication = sessionManager.getUserData()?.authentication ?: Authentication(
                entityClientId = "",
                role = ""
            )
            val blockUserRequest = BlockUserRequest(
                body = body,
                authentication = authentication
            )
            val result = blockUser(blockUserRequest = blockUserRequest)
            if (result is Result.Success) {
                val response = result.data as BlockUserResponse
                // Unlike deleteChatThread, a successful block does not remove the local row here.
                if (response.success) analytics.logAnalyticsEvent("report_chat")
                liveData.postValue(ApiResponse(data = response))
            }
            if (result is Result.Error) {
                result.error?.let {
                    analytics.logAnalyticsEvent("report_chat_failed")
                    liveData.postValue(ApiResponse(errorData = it))
                }
            }
        }
        return liveData
    }

    fun sendPrivateReply(
        myMessage: MyMessage,
        message: String,
        isReport: Boolean
    ): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val isChatOwner = myMessage.messageObject.isChatOwner
            val id = myMessage.id
            val senderPlayerId = sessionManager.getUserData()?.userDetails?.playerId.orEmpty()
            // These two values are fixed for every reply: notifications are always requested, and
            // the platform is always "android".
            val notificationAction = true
            val platformSpecializationEnum = "android"
            val reportedPlayerId = myMessage.messageObject.playerId
            // The arguments are positional, so their order must match the Body constructor.
            val body = com.velvitix.android.data.remote.Inbox.ReplyPrivately.Request.Body(
                isChatOwner,
                id,
                notificationAction,
                senderPlayerId,
                platformSpecializationEnum,
                message,
                reportedPlayerId,
                isReport
            )
            val authentication = sessionManager.getUserData()?.authentication ?: Authentication(
                entityClientId = "",
                role = ""
            )
            val replyPrivatelyRequest = ReplyPrivatelyRequest(
                body = body,
                authentication = authentication
            )
            // As in sendUserDm, the network call runs from the main dispatcher, while the request
            // is built on IO.
            withContext(Dispatchers.Main) {
                val result = replyPrivately(replyPrivatelyRequest)
                if (result is Result.Success) {
                    val response = result.data as ReplyPrivatelyResponse
                    if (response.success) {
                        // Only a successful report removes the chat locally; a plain reply leaves
                        // it in the table.
                        if (isReport) deleteMessage(myMessage)
                    }
                    liveData.postValue(ApiResponse(data = response))
                }
                if (result is Result.Error) {
                    result.error?.let {
                        liveData.postValue(ApiResponse(errorData = it))
                    }
                }
            }
        }
        return liveData
    }

    /**
     * Runs in its own IO coroutine, so sendPrivateReply posts its result without waiting for the
     * delete.
     */
    private fun deleteMessage(myMessage: MyMessage) {
        CoroutineScope(Dispatchers.IO).launch {
            anonMessageDao.deleteMessage(myMessage)
        }
    }
}
