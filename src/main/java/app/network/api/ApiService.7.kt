package app.network.api

import app.account.delete.DeleteAccountRequest
import app.chat.delete.request.DeleteChatRequest
import app.chat.delete.response.DeleteChatResponse
import app.dm.request.SendUserDmRequest
import app.dm.response.SendUserDmResponse
import app.feed.dto.CommentFeedReplyRequest
import g.b.a.d.b.feedreply.SendFeedReplyRequest
import app.follow.FollowResponse
import app.friends.deeplink.request.DeepLinkFriendsRequest
import app.friends.deeplink.response.DeepLinkFriendsResponse
import app.help.support.HelpSupportBody
import app.user.response.EditUserDetailsResponse
import com.google.gson.Gson
import g.b.a.d.b.feedreplyresponse.SendFeedReplyResponse
import com.velvitix.android.data.remote.chat.endconvo.EndConvoResponse
import com.velvitix.android.data.remote.chat.report.EndConvoRequest
import com.velvitix.android.data.remote.chat.search.MatchSearchRequest
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import notification.request.SendCallingNotification
import notification.response.SendTypeNotificationResponse

/*
 * Part of the ApiService object: the suspend wrappers that build a request,
 * serialise it and send it through the network client. Uses executeCall.
 */
object ApiService {

    suspend fun deepLinkWithFriends(request: DeepLinkFriendsRequest): Result<DeepLinkFriendsResponse> {
        // The request runs in GlobalScope rather than the caller's scope, so cancelling the caller
        // only stops the await. The network call keeps running to completion. Any exception from
        // inside async is rethrown at await.
        return GlobalScope.async {
            // The call object is built first and executed only inside executeCall, so building it
            // sends nothing on its own.
            val call = ServiceLocator.networkClient.getFriendsApi().deepLinkFriends(request)
            // The request is serialised separately from the call and passed to executeCall as its
            // log text.
            val logBody = Gson().toJson(request)
            executeCall(call, logBody)
        }.await()
    }

    suspend fun sendCallingNotification(request: notification.request.SendCallingNotification): Result<SendTypeNotificationResponse> {
        return GlobalScope.async {
            val call = ServiceLocator.networkClient.getAccountApi().sendCallingNotification(request)
            // The request body is not logged for this call.
            val logBody = Gson().toJson(null)
            executeCall(call, logBody)
        }.await()
    }

    /**
     * The same pattern as above applies: a GlobalScope job that is awaited here and is not
     * cancelled with the caller.
     */
    suspend fun deleteChat(request: app.chat.delete.request.DeleteChatRequest): Result<app.chat.delete.response.DeleteChatResponse> {
        return GlobalScope.async {
            val call = ServiceLocator.networkClient.getFriendsApi().deleteChat(request)
            val logBody = Gson().toJson(request)
            executeCall(call, logBody)
        }.await()
    }

    suspend fun sendFeedCommentRequestApi(request: app.feed.dto.CommentFeedReplyRequest): Result<g.b.a.d.b.feedreplyresponse.SendFeedReplyResponse> {
        return GlobalScope.async {
            val call = ServiceLocator.networkClient.getConversationApi().sendFeedCommentRequest(request)
            val logBody = Gson().toJson(request)
            executeCall(call, logBody)
        }.await()
    }

    suspend fun deleteUserAccount(request: app.account.delete.DeleteAccountRequest): Result<app.user.response.EditUserDetailsResponse> {
        return GlobalScope.async {
            val call = ServiceLocator.networkClient.getAccountApi().deleteAccount(request)
            val logBody = Gson().toJson(request)
            executeCall(call, logBody)
        }.await()
    }

    suspend fun sendFeedReply(request: SendFeedReplyRequest): Result<SendFeedReplyResponse> {
        return GlobalScope.async {
            val call = ServiceLocator.networkClient.getConversationApi().sendFeedReplyRequest(request)
            val logBody = Gson().toJson(request)
            executeCall(call, logBody)
        }.await()
    }

    suspend fun endConvoWithUser(request: EndConvoRequest): Result<EndConvoResponse> {
        return GlobalScope.async {
            val call = ServiceLocator.networkClient.getConversationApi().endConvoWithUser(request)
            val logBody = Gson().toJson(request)
            executeCall(call, logBody)
        }.await()
    }

    suspend fun sendFriendDm(request: SendUserDmRequest): Result<SendUserDmResponse> {
        return GlobalScope.async {
            val call = ServiceLocator.networkClient.getFriendsApi().sendUserDm(request)
            val logBody = Gson().toJson(request)
            executeCall(call, logBody)
        }.await()
    }

    suspend fun endTextChatApi(request: MatchSearchRequest): Result<EndConvoResponse> {
        return GlobalScope.async {
            val call = ServiceLocator.networkClient.getConversationApi().endTextSearch(request)
            val logBody = Gson().toJson(request)
            executeCall(call, logBody)
        }.await()
    }

    suspend fun sendHelpSupportMessage(
        request: HelpSupportBody
    ): Result<EditUserDetailsResponse> {
        return GlobalScope.async {
            val call = ServiceLocator.networkClient.getAccountApi().helpSupport(request)
            val logBody = Gson().toJson(request)
            executeCall(call, logBody)
        }.await()
    }

    /**
     * A map serialises as a flat JSON object, so a map of "a" to "b" is logged as {"a":"b"}. An
     * empty map is logged as {}.
     */
    suspend fun feedCommentApi(request: Map<String, String>): Result<FollowResponse> {
        return GlobalScope.async {
            // The body is a plain string map rather than a typed request, so nothing here checks
            // which keys it contains.
            val call = ServiceLocator.networkClient.getAccountApi().feedComment(request)
            val logBody = Gson().toJson(request)
            executeCall(call, logBody)
        }.await()
    }

}
