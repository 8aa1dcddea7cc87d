package app.network.api

import com.google.gson.Gson
import com.velvitix.android.data.remote.chat.bot.request.ChatWithBotRequest
import com.velvitix.android.data.remote.chat.bot.response.ChatWithBotResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import app.follow.FollowRequest
import app.follow.FollowResponse
import app.notification.NotificationRequest
import app.user.response.EditUserDetailsResponse
import app.feed.dto.GetCommentsResponse
import app.signup.request.SignupRequest
import app.signup.response.SignupResponseNew
import app.userfeeds.UserFeedsResponse
import g.b.a.d.b.signup.SignupDeepLinkRequest
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import notification.request.SendTypeNotificationRequest
import notification.response.SendTypeNotificationResponse
import okhttp3.ResponseBody

suspend fun sendMsgToBotApi(req: ChatWithBotRequest): Result<ChatWithBotResponse>
{
    // The call runs in GlobalScope, so cancelling the caller only stops the await; the request
    // itself keeps running. Any failure inside async is rethrown here by await().
    return GlobalScope.async {
        executeCall(ServiceLocator.networkClient.getChatApi()
            .sendMessageToBot(req), Gson().toJson(req))
    }.await()
}

suspend fun fireStoreChatNodeDelete(deleteChatsNodeRequest: Map<String, Any>): Result<FollowResponse> {
    return GlobalScope.async {
        executeCall(ServiceLocator.networkClient.getChatApi().fireStoreChatNodeDelete(deleteChatsNodeRequest), Gson().toJson(deleteChatsNodeRequest))
    }.await()
}

suspend fun sendNotificationChat(request : NotificationRequest): Result<EditUserDetailsResponse>
{
    return GlobalScope.async {
        executeCall(ServiceLocator.networkClient.getApiService().sendAppNotification(request), Gson().toJson(request))
    }.await()
}

suspend fun followUnFollowApi(loginRequest: FollowRequest): Result<FollowResponse> {
    return GlobalScope.async {
        executeCall(ServiceLocator.networkClient.getApiService().followUnFollow(loginRequest), Gson().toJson(loginRequest))
    }.await()
}

suspend fun sendTypingNotification2(request: SendTypeNotificationRequest): Result<SendTypeNotificationResponse> {
    return GlobalScope.async {
        // Gson().toJson(null) yields the string "null", not a null reference, unlike the calls
        // that pass a plain null.
        executeCall(
            ServiceLocator.networkClient.getApiService()
                .sendTypingNotification(request), Gson().toJson(null))
    }.await()
}

suspend fun getCommentsApi(feedId: String, businessKey: String): Result<GetCommentsResponse> {
    return GlobalScope.async {
        // Only feedId is serialised, as a quoted JSON string (feedId abc gives "\"abc\"");
        // businessKey is not included.
        executeCall(
            ServiceLocator.networkClient.getApiService().getFeedComments(feedId,businessKey),
            Gson().toJson(feedId) )
    }.await()
}

suspend fun signUpUser2(signUpRequest: SignupRequest): Result<SignupResponseNew> {
    return GlobalScope.async {
        executeCall(
            ServiceLocator.networkClient.getApiService().signUpUser(signUpRequest),
            Gson().toJson(signUpRequest) )
    }.await()
}

/**
 * The second argument is null here, so the token does not appear in it.
 */
suspend fun getFacebookFriends(facebookToken: String): Result<ResponseBody> {
    return GlobalScope.async {
        executeCall(
            ServiceLocator.networkClient.getFacebookApi().getUsers(facebookToken),
            null )
    }.await()
}

suspend fun signupUserDeepLink(signUpRequest: SignupDeepLinkRequest): Result<SignupResponseNew> {
    return GlobalScope.async {
        executeCall(
            ServiceLocator.networkClient.getApiService().signUpUserDeepLink(signUpRequest),
            Gson().toJson(signUpRequest) )
    }.await()
}

// get user feeds specific by user
suspend fun getFeedsListByUser(pageIndex: String, objectID: String): Result<UserFeedsResponse> {
    return GlobalScope.async {
        // Both arguments go straight to the request and are not serialised.
        executeCall(
            ServiceLocator.networkClient.getApiService().getFeedListByUserRequest(pageIndex, objectID),
            null )
    }.await()
}

// user unblock
suspend fun unBlockUser(): Result<EditUserDetailsResponse> {
    // This val has type Nothing? and always holds null; Gson turns it into the four-character text
    // "null".
    val editUserDetailsRequest = null
    return GlobalScope.async {
        executeCall(
            ServiceLocator.networkClient.getApiService().unblockUser(),
            Gson().toJson(editUserDetailsRequest) )
    }.await()
}
