/*
 * Wraps chat network calls and local chat database access behind suspend methods. Each network
 * method builds a small private call object whose invoke sends one ApiService request and turns
 * its NetworkResult into an ApiResponse handed to the caller's liveData through l. The database
 * methods query or update DAOs taken lazily from ServiceLocator. The helper classes that touch the
 * database receive the repository itself so they can reach its private DAOs. The network methods
 * return nothing useful to their callers, and their results arrive only through liveData.
 */
package com.velvitix.android.repository

import androidx.lifecycle.u
import com.google.gson.reflect.TypeToken
import app.network.api.ApiService
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import com.velvitix.android.data.remote.chat.Message
import com.velvitix.android.data.remote.chat.now.request.ChatNowRequest
import com.velvitix.android.data.remote.chat.now.response.ChatNowResponse
import com.velvitix.android.data.remote.chat.reveal.ChatRevealUserImageBotRequest
import app.upload.image.UploadImageResponse
import app.network.schedule.ScheduleApiResponse
import app.transactions.GiftCoinsResponse
import app.user.response.EditUserDetailsResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.NetworkResult
import com.velvitix.android.utils_new.ServiceLocator
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ChatRepository {

    /**
     * Resolved on first use, so ServiceLocator.velvitixDb must be ready before any method backed
     * by this DAO runs.
     */
    private val chatDao by lazy { ServiceLocator.velvitixDb.chatDao() }


    open suspend fun chatNow(request: ChatNowRequest, liveData: u<ApiResponse>) = ChatNowCall(request, liveData).invoke()

    open suspend fun revealUserImageBot(request: ChatRevealUserImageBotRequest, liveData: u<ApiResponse>) =
        SubmitChatCall(liveData, request).invoke()

    open suspend fun giveCoinsToFriend(map: Map<String, Any?>, liveData: u<ApiResponse>) = SubmitMapCall(liveData, map).invoke()

    open suspend fun scheduleCall(map: Map<String, Any?>, liveData: u<ApiResponse>) = SubmitMapCallAlt(liveData, map).invoke()

    open suspend fun uploadChatAttachment(matchId: String, body: RequestBody, use: MultipartBody.Part, liveData: u<ApiResponse>) =
        UploadAttachment(liveData, matchId, body, use).invoke()


    open suspend fun getLatestMessageOfMatchFriendNotDeleted(matchFriendId: String): Message? = chatDao.getLatestMessage(matchFriendId)

    open suspend fun getMessageById(id: String): Message? = chatDao.getMessageById(id)


    /**
     * True only when the DAO's count is exactly 1; zero or several matching rows both give false.
     * A null attachment id is sent as an empty string so the query always gets a non-null
     * argument.
     */
    open suspend fun getMessageExists(message: String, matchId: String, fromAttachmentId: String?, fromUser: String): Boolean =
        chatDao.exists(message, matchId, fromAttachmentId ?: "", fromUser) == 1

    /**
     * Passes the message to InsertMessageCall, whose invoke hands it to friendDao.deleteMessage.
     */
    open suspend fun deleteMessage(message: Message) = InsertMessageCall(this, message).invoke()

    /**
     * True only when the DAO reports 0 for this match id. friendDao is lazy, so its later
     * declaration in the class does not matter.
     */
    open suspend fun getFriendNotExists(matchId: String) = friendDao.getFriendNotExists(matchId) == 0

    private val friendDao by lazy { ServiceLocator.velvitixDb.friendDao() }

    open suspend fun updateFriend(friend: ChatFriendsModel) = ServiceLocator.velvitixDb.friendDao().updateFriendIfRequired(friend = friend)

    open suspend fun filterFriends(string: String): List<ChatFriendsModel>? = ServiceLocator.velvitixDb.friendDao().getFriendsFiltered(string)


    /**
     * Loads the sorted friend list from the chat DAO and hands it to liveData.
     */
    open suspend fun postCurrentState(liveData: u<List<ChatFriendsModel>>) = PostCurrentState(liveData, this).invoke()


    open suspend fun markMessageRead(message: Message) = MarkMessageRead(this, message).invoke()


    open suspend fun getLatestMessageCancelError(matchId: String): Message? {
        return try {
            chatDao.getLatestMessage(matchId)
        } catch (error: Throwable) {
            null
        }
    }


    open suspend fun updateLatestMessage(chatFriend: ChatFriendsModel) = UpdateLatestMessage(chatFriend, this).invoke()




    /**
     * The three result checks are separate ifs rather than else branches. A StatusCode whose code
     * is null, or an Error whose error is null, leaves liveData untouched.
     */
    private class ChatNowCall(private val request: ChatNowRequest, private val liveData: u<ApiResponse>) {

        suspend operator fun invoke() {
            val result = ApiService.chatNow(request)
            // Success data is cast to ChatNowResponse; data of any other type makes the cast throw
            // ClassCastException instead of reaching liveData.
            if (result is NetworkResult.Success) liveData.l(ApiResponse(response = result.data as ChatNowResponse, error = null))
            // A status code result becomes an ApiResponse with both response and error null and
            // only statusCode set.
            if (result is NetworkResult.StatusCode && result.code != null) liveData.l(
                ApiResponse(
                    response = null, error = null, statusCode = result.code
                )
            )

            if (result is NetworkResult.Error && result.error != null) liveData.l(ApiResponse(response = null, error = result.error))
        }

    } // end of ChatNowCall class

    private class SubmitChatCall(private val liveData: u<ApiResponse>, private val request: ChatRevealUserImageBotRequest) {

        suspend operator fun invoke() {
            val result = ApiService.revealUserImageBot(request = request)
            if (result is NetworkResult.Success) liveData.l(ApiResponse(response = result.data as EditUserDetailsResponse, error = null))
            if (result is NetworkResult.StatusCode && result.code != null) liveData.l(
                ApiResponse(
                    response = null, error = null, statusCode = result.code
                )
            )

            if (result is NetworkResult.Error && result.error != null) liveData.l(ApiResponse(response = null, error = result.error))
        }

    } // end of SubmitChatCall class

    /**
     * Same mapping as ChatNowCall for the result of postRequestMap, but Error is checked first and
     * Success last, with the Success payload cast to GiftCoinsResponse.
     */
    private class SubmitMapCall(private val liveData: u<ApiResponse>, private val map: Map<String, Any?>) {

        suspend operator fun invoke() {


            val result = ApiService.postRequestMap(map = map)
            if (result is NetworkResult.Error && result.error != null) liveData.l(
                ApiResponse(
                    response = null, error = result.error
                )
            )
            if (result is NetworkResult.StatusCode && result.code != null) liveData.l(
                ApiResponse(
                    response = null, error = null, statusCode = result.code
                )
            )
            if (result is NetworkResult.Success) liveData.l(ApiResponse(response = result.data as GiftCoinsResponse, error = null))
        }

    }


    /**
     * Same mapping for ApiService.scheduleCall, with the Success payload cast to
     * ScheduleApiResponse.
     */
    private class SubmitMapCallAlt(private val liveData: u<ApiResponse>, private val map: Map<String, Any?>) {


        suspend operator fun invoke() {


            val result = ApiService.scheduleCall(map = map)
            if (result is NetworkResult.Error && result.error != null) liveData.l(
                ApiResponse(
                    response = null, error = result.error
                )
            )
            if (result is NetworkResult.StatusCode && result.code != null) liveData.l(
                ApiResponse(
                    response = null, error = null, statusCode = result.code
                )
            )
            if (result is NetworkResult.Success) liveData.l(ApiResponse(response = result.data as ScheduleApiResponse, error = null))
        }

    } // end of SubmitMapCallAlt class


    private class UploadAttachment(
        private val liveData: u<ApiResponse>, private val matchId: String, private val body: RequestBody,
        private val use: MultipartBody.Part
    ) {


        suspend operator fun invoke() {


            // The multipart part goes in positionally after the named matchId and body arguments;
            // Success data is cast to UploadImageResponse.
            val result = ApiService.uploadImage(matchId = matchId, body = body, use)
            if (result is NetworkResult.Success) liveData.l(ApiResponse(response = result.data as UploadImageResponse, error = null))

            if (result is NetworkResult.StatusCode && result.code != null) liveData.l(
                ApiResponse(
                    response = null, error = null, statusCode = result.code
                )
            )
            if (result is NetworkResult.Error && result.error != null) liveData.l(ApiResponse(response = null, error = result.error))

        }

    } // end of UploadAttachment class



    // Gson type token for a list of strings
    class StringListTypeToken : TypeToken<List<String>>() {}

    private val messageDao by lazy { ServiceLocator.velvitixDb.messageDao() }

    private class PostCurrentState(private val liveData: u<List<ChatFriendsModel>>, private val chatRepository: ChatRepository) {

        suspend operator fun invoke() {
            liveData.l(chatRepository.chatDao.getFriendsSorted())
        }

    } // end of PostCurrentState class


    /**
     * Used by deleteMessage; it passes the message to friendDao.deleteMessage and produces no
     * result.
     */
    private class InsertMessageCall(private val chatRepository: ChatRepository, private val message: Message) {

        suspend operator fun invoke() {
            chatRepository.friendDao.deleteMessage(message)

        }


    } // end of InsertMessageCall class

    private class MarkMessageRead(private val chatRepository: ChatRepository, private val message: Message) {

        suspend operator fun invoke() {
            // Calls updateMatchMessagesRead for the message's match before updateMessageRead for
            // the message's own id, both through friendDao.
            chatRepository.friendDao.updateMatchMessagesRead(message.matchId)
            chatRepository.friendDao.updateMessageRead(message.id)


        }

    } // end of MarkMessageRead class

    /**
     * Looks up the match's latest message via getLatestMessageOfMatchFriendNotDeleted and copies
     * its id, date, body and attachment type onto the friend model, changing the caller's object
     * itself, then stores it with chatDao.updateFriend.
     */
    private class UpdateLatestMessage(private val chatFriend: ChatFriendsModel, private val chatRepository: ChatRepository) {

        suspend operator fun invoke() {

            val message = chatRepository.getLatestMessageOfMatchFriendNotDeleted(
                matchFriendId = chatFriend.matchId
            )
            // With no latest message the four fields keep whatever values the model already had.
            if (message != null) {
                chatFriend.latestMessageId = message.id
                chatFriend.lastChatTime = message.date
                chatFriend.lastMessage = message.body
                chatFriend.attachmentType = message.attachmentType
            }
            // Runs in both cases, so a friend with no messages is still written back exactly as
            // passed in.
            chatRepository.chatDao.updateFriend(chatFriend)

        }

    } // end of UpdateLatestMessage class


} // end of ChatRepository class
