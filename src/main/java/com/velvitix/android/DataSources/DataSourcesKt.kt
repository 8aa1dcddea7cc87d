/*
 * Wraps backend endpoints reached through retrofitService in top-level suspend functions that each
 * return a Result. Every function starts a GlobalScope.async block, calls one endpoint through
 * apiFeed, apiService, apiLog, nearGroupBase or liveBaseChat, converts the call's outcome with
 * getResult, and suspends the caller on await until that value is ready. Most functions that take
 * a request object serialise it with a new Gson instance and pass the JSON string to getResult.
 * logApiResponses passes null instead, as do the locale and userId lookups, which have no request
 * object.
 */
package com.velvitix.android.DataSources

import com.google.gson.Gson
import com.velvitix.android.DataModels.CheckVersion.Request.CheckVersionRequest
import app.model.response.CheckVersionResponse
import app.friends.deeplink.request.DeepLinkFriendsRequest
import app.friends.deeplink.response.DeepLinkFriendsResponse
import app.chat.delete.request.DeleteChatRequest
import app.chat.delete.response.DeleteChatResponse
import app.network.game.GetGameFriendsRequest
import app.friends.model.GetGameFriendsResponse
import app.model.apilog.request.ApiLogRequestBody
import app.model.friends.request.RemoveFriendsRequest
import app.model.friends.response.RemoveFriendsResponse
import app.dm.request.SendUserDmRequest
import app.dm.response.SendUserDmResponse
import app.feed.feedback.UserFeedbackRequest
import com.velvitix.android.DataModels.UserFeedback.Response.UserFeedbackResponse
import com.velvitix.android.network.Result
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.ResponseBody
import com.velvitix.android.Utils.retrofitService
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.chat.reveal.ChatRevealUserImageBotRequest
import app.user.edit.EditUserDetailsRequest
import app.user.response.EditUserDetailsResponse
import app.feed.create.request.CreateFeedsRequest
import app.feed.create.response.CreateFeedsResponse
import app.feed.event.response.FeedEventResponse
import app.feelings.FeelingsResponse
import app.icebreaker.IceBreakerResponse
import app.notification.NotificationRequest

// Each helper runs its API call in GlobalScope, passing the serialised request
// along for logging, and waits for the result.
suspend fun getGameFriends(getGameFriendsRequest: GetGameFriendsRequest): Result<GetGameFriendsResponse> {
    // GlobalScope.async with no context argument runs the block on Dispatchers.Default, outside
    // the caller's job. await resumes the caller with the block's value or rethrows any exception
    // the block threw. Cancelling the caller cancels only the wait, not the request.
    return GlobalScope.async {
        val result =
            retrofitService.apiFeed.getGameFriends(getGameFriendsRequest)
        // Serialisation runs only after the call returns, so a call that throws never reaches it.
        // The JSON is built from the same object that was sent.
        val logRequestBody = Gson().toJson(getGameFriendsRequest)
        result.getResult(logRequestBody)
    }.await()
}

suspend fun sendFriendDm(sendUserDmRequest: SendUserDmRequest): Result<SendUserDmResponse> {
    return GlobalScope.async {
        val result = retrofitService.apiFeed.sendUserDm(sendUserDmRequest)
        val logRequestBody = Gson().toJson(sendUserDmRequest)
        result.getResult(logRequestBody)
    }.await()
}

suspend fun checkAppVersion(
    url: String,
    checkVersionRequest: CheckVersionRequest
): Result<CheckVersionResponse> {
    return GlobalScope.async {
        val result = retrofitService.apiService.checkVersion(
            url, checkVersionRequest
        )
        // url goes to checkVersion unchanged, so the caller chooses the endpoint address. Only
        // checkVersionRequest is serialised for getResult, not url.
        val logRequestBody = Gson().toJson(checkVersionRequest)
        result.getResult(logRequestBody)
    }.await()
}

suspend fun deepLinkWithFriends(deepLinkFriendsRequest: DeepLinkFriendsRequest): Result<DeepLinkFriendsResponse> {
    return GlobalScope.async {
        val result = retrofitService.apiFeed.deepLinkFriends(deepLinkFriendsRequest)
        val logRequestBody = Gson().toJson(deepLinkFriendsRequest)
        result.getResult(logRequestBody)
    }.await()
}

suspend fun logApiResponses(logRequestBody: ApiLogRequestBody): Result<ResponseBody> {
    return GlobalScope.async {
        val result = retrofitService.apiLog.logToServer(logRequestBody)
        // null is passed here, so the ApiLogRequestBody is never serialised or handed to
        // getResult.
        result.getResult(null)
    }.await()
}

suspend fun deleteChat(deleteChatRequest: DeleteChatRequest): Result<DeleteChatResponse> {
    return GlobalScope.async {
        val result = retrofitService.apiFeed.deleteChat(deleteChatRequest)
        val logRequestBody = Gson().toJson(deleteChatRequest)
        result.getResult(logRequestBody)
    }.await()
}

suspend fun submituserFeedback(userFeedbackRequest: UserFeedbackRequest): Result<UserFeedbackResponse> {
    return GlobalScope.async {
        val result = retrofitService.apiService.submitUserFeedback(userFeedbackRequest)
        val logRequestBody = Gson().toJson(userFeedbackRequest)
        result.getResult(logRequestBody)
    }.await()
}

suspend fun removeFeedFriend(removeFriendsRequest: RemoveFriendsRequest): Result<RemoveFriendsResponse> {
    return GlobalScope.async {
        val result = retrofitService.apiFeed.removeFriend(removeFriendsRequest)
        val logRequestBody = Gson().toJson(removeFriendsRequest)
        result.getResult(logRequestBody)
    }.await()
}

// Each function here sends a request through the Retrofit service on a global coroutine
// and awaits the wrapped result.

suspend fun getIceBreakersFromApi(locale: String): Result<IceBreakerResponse> {
    return GlobalScope.async {
        // The locale string is the only input, and getResult receives null because there is no
        // request object to serialise.
        return@async retrofitService.nearGroupBase.getIceBreakers(locale).getResult(null)
    }.await()
}

suspend fun getFeelings(locale: String): Result<FeelingsResponse> {
    return GlobalScope.async {
        return@async retrofitService.nearGroupBase.getFeelingsFromApi(locale).getResult(null)
    }.await()
}



suspend fun createStories(createFeedsRequest: CreateFeedsRequest): Result<CreateFeedsResponse> {
    return GlobalScope.async {
        // Gson runs as an argument to getResult, so it still runs after createFeedApi returns, in
        // the same order as the helpers above.
        return@async retrofitService.nearGroupBase.createFeedApi(createFeedsRequest).getResult(Gson().toJson(createFeedsRequest))
    }.await()
}

suspend fun handleFeedEvent(feedEventRequest: app.feed.event.request.FeedEventRequest): Result<FeedEventResponse> {
    return GlobalScope.async {
        return@async retrofitService.nearGroupBase.feedEventApi(feedEventRequest).getResult(Gson().toJson(feedEventRequest))
    }.await()
}

suspend fun getUserDetails( userId : String): Result<GetUserDetailsResponse> {
    return GlobalScope.async {
        // userId goes straight to getUserDetails, and getResult gets null, so nothing is
        // serialised for this lookup.
        return@async retrofitService.nearGroupBase.getUserDetails(userId).getResult(null)
    }.await()
}

suspend fun saveEditUserDetails(editUserDetailsRequest: EditUserDetailsRequest): Result<EditUserDetailsResponse> {
    return GlobalScope.async {
        return@async retrofitService.nearGroupBase.saveUserDetails(editUserDetailsRequest).getResult(Gson().toJson(editUserDetailsRequest))
    }.await()
}

//ImageRevealUserBot

suspend fun revealUserImageBot(reveallUserImageBotRequest: ChatRevealUserImageBotRequest): Result<EditUserDetailsResponse> {
    return GlobalScope.async {
        // The result is typed as EditUserDetailsResponse, the same model saveEditUserDetails uses,
        // even though the request goes through liveBaseChat.
        return@async retrofitService.liveBaseChat.revealImageBot(reveallUserImageBotRequest).getResult(Gson().toJson(reveallUserImageBotRequest))
    }.await()
}


suspend fun sendNotificationChat(notificationRequest: NotificationRequest): Result<EditUserDetailsResponse> {
    return GlobalScope.async {
        // As with revealUserImageBot, the response is parsed into EditUserDetailsResponse. The
        // NotificationRequest is serialised only after sendAppNotification returns.
        return@async retrofitService.nearGroupBase.sendAppNotification(notificationRequest).getResult(Gson().toJson(notificationRequest))
    }.await()
}
