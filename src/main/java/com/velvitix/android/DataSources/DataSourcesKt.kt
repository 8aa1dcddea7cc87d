package com.velvitix.android.DataSources

import com.google.gson.Gson
import com.velvitix.android.DataModels.CheckVersion.Request.CheckVersionRequest
import com.velvitix.android.DataModels.CheckVersion.Response.CheckVersionResponse
import com.velvitix.android.DataModels.DeepLinkFriends.Request.DeepLinkFriendsRequest
import com.velvitix.android.DataModels.DeepLinkFriends.Response.DeepLinkFriendsResponse
import com.velvitix.android.DataModels.DeleteChat.Request.DeleteChatRequest
import com.velvitix.android.DataModels.DeleteChat.Response.DeleteChatResponse
import com.velvitix.android.DataModels.GetGameFriends.Request.GetGameFriendsRequest
import com.velvitix.android.DataModels.GetGameFriends.Response.GetGameFriendsResponse
import com.velvitix.android.DataModels.Log.Request.ApiLogRequestBody
import com.velvitix.android.DataModels.RemoveFriends.Request.RemoveFriendsRequest
import com.velvitix.android.DataModels.RemoveFriends.Response.RemoveFriendsResponse
import com.velvitix.android.DataModels.UserDm.Request.SendUserDmRequest
import com.velvitix.android.DataModels.UserDm.Response.SendUserDmResponse
import com.velvitix.android.DataModels.UserFeedback.Request.UserFeedbackRequest
import com.velvitix.android.DataModels.UserFeedback.Response.UserFeedbackResponse
import com.velvitix.android.Network.Result
import com.velvitix.android.Utils.getRetrofitService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.ResponseBody

// Each helper runs its API call in GlobalScope, passing the serialised request
// along for logging, and waits for the result.
suspend fun getGameFriends(getGameFriendsRequest: GetGameFriendsRequest): Result<GetGameFriendsResponse> {
    // GlobalScope makes this job independent of the caller. Cancelling the caller only abandons
    // the await, and the request still runs to the end. With no dispatcher given, it runs on
    // Dispatchers.Default. Anything the call throws is rethrown by await.
    return GlobalScope.async {
        val result =
            getRetrofitService().getApiFeed().getGameFriends(getGameFriendsRequest)
        // The request is serialised only after the call returns, so a thrown call skips it. A new
        // Gson is built on every invocation.
        val logRequestBody = Gson().toJson(getGameFriendsRequest)
        getResult(result, logRequestBody)
    }.await()
}

/**
 * Follows the same GlobalScope and cancellation rules as getGameFriends.
 */
suspend fun sendFriendDm(sendUserDmRequest: SendUserDmRequest): Result<SendUserDmResponse> {
    return GlobalScope.async {
        val result = getRetrofitService().getApiFeed().sendUserDm(sendUserDmRequest)
        val logRequestBody = Gson().toJson(sendUserDmRequest)
        getResult(result, logRequestBody)
    }.await()
}

suspend fun checkAppVersion(
    url: String,
    checkVersionRequest: CheckVersionRequest
): Result<CheckVersionResponse> {
    return GlobalScope.async {
        // Unlike the feed calls, this one goes through getApiService and sends to a url chosen by
        // the caller.
        val result = getRetrofitService().getApiService().checkVersion(
            url, checkVersionRequest
        )
        val logRequestBody = Gson().toJson(checkVersionRequest)
        getResult(result, logRequestBody)
    }.await()
}

suspend fun deepLinkWithFriends(deepLinkFriendsRequest: DeepLinkFriendsRequest): Result<DeepLinkFriendsResponse> {
    return GlobalScope.async {
        val result = getRetrofitService().getApiFeed().deepLinkFriends(deepLinkFriendsRequest)
        val logRequestBody = Gson().toJson(deepLinkFriendsRequest)
        getResult(result, logRequestBody)
    }.await()
}

/**
 * Builds no Gson copy of the request.
 */
suspend fun logApiResponses(logRequestBody: ApiLogRequestBody): Result<ResponseBody> {
    return GlobalScope.async {
        val result = getRetrofitService().getApiLog().logToServer(logRequestBody)
        // No serialised request is passed to getResult for this call, only the result.
        getResult(result, null)
    }.await()
}

suspend fun deleteChat(deleteChatRequest: DeleteChatRequest): Result<DeleteChatResponse> {
    return GlobalScope.async {
        val result = getRetrofitService().getApiFeed().deleteChat(deleteChatRequest)
        val logRequestBody = Gson().toJson(deleteChatRequest)
        getResult(result, logRequestBody)
    }.await()
}

suspend fun submituserFeedback(userFeedbackRequest: UserFeedbackRequest): Result<UserFeedbackResponse> {
    return GlobalScope.async {
        // Goes through getApiService, not getApiFeed.
        val result = getRetrofitService().getApiService().submitUserFeedback(userFeedbackRequest)
        val logRequestBody = Gson().toJson(userFeedbackRequest)
        getResult(result, logRequestBody)
    }.await()
}

suspend fun removeFeedFriend(removeFriendsRequest: RemoveFriendsRequest): Result<RemoveFriendsResponse> {
    return GlobalScope.async {
        val result = getRetrofitService().getApiFeed().removeFriend(removeFriendsRequest)
        val logRequestBody = Gson().toJson(removeFriendsRequest)
        getResult(result, logRequestBody)
    }.await()
}
