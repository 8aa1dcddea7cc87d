package com.velvitix.android.DataSources

import com.google.gson.Gson
import com.velvitix.android.DataModels.Feeds.CreateFeed.Request.CreateFeedRequest
import com.velvitix.android.DataModels.Feeds.CreateFeed.Response.CreateFeedResponse
import com.velvitix.android.DataModels.Notification.SaveFcmToken.Request.SaveFcmTokenRequest
import com.velvitix.android.DataModels.Notification.SaveFcmToken.Response.SaveFcmTokenResponse
import com.velvitix.android.DataModels.SignUp.Request.SignupRequest
import com.velvitix.android.DataModels.SignUp.Response.SignupResponseNew
import com.velvitix.android.DataModels.UpdateGameFriends.Request.UpdateGameFriendsRequest
import com.velvitix.android.Network.Result
import com.velvitix.android.Utils.getRetrofitService
import com.velvitix.android.data.remote.Inbox.BlockUser.Request.BlockUserRequest
import com.velvitix.android.data.remote.Inbox.BlockUser.Response.BlockUserResponse
import com.velvitix.android.data.remote.Inbox.ReplyPrivately.Request.ReplyPrivatelyRequest
import com.velvitix.android.data.remote.Inbox.ReplyPrivately.Response.ReplyPrivatelyResponse
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse
import com.velvitix.android.data.remote.signupDeeplink.request.SignupDeepLinkRequest
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.ResponseBody

// Suspending calls that send requests to the server and return their results.

suspend fun signUpUser(signupRequest: SignupRequest): Result<SignupResponseNew>
{
    // The block runs in GlobalScope on Dispatchers.Default rather than as a child of the caller's
    // coroutine. Cancelling the caller makes await() throw, but the request keeps running. Any
    // exception thrown inside the block is rethrown by await().
    return GlobalScope.async{

        val scopedSignup = getRetrofitService().getNearGroupBase().signupUser(signupRequest)

        val gson=Gson()
        // The same request object is also turned into a JSON string with Gson, and getResult
        // receives that string along with the call.
        val postRequest = gson.toJson(signupRequest) as String

        getResult(scopedSignup, postRequest)

    }.await()
}

suspend fun signupUserDeepLink(signupDeepLinkRequest: SignupDeepLinkRequest): Result<SignupResponseNew>
{
    // Same pattern as signUpUser: the block is detached from the caller's cancellation, and the
    // request is also passed to getResult as JSON.
    return GlobalScope.async{

        val scopedLogin = getRetrofitService().getNearGroupBase().signupUserDeepLink(signupDeepLinkRequest)

        val gson=Gson()
        val postRequest = gson.toJson(signupDeepLinkRequest) as String

        getResult(scopedLogin, postRequest)

    }.await()
}

suspend fun createUserFeed(createFeedRequest: CreateFeedRequest): Result<CreateFeedResponse>
{
    return GlobalScope.async{

        val scopedCreateFeeds = getRetrofitService().getApiFeed().createFeeds(createFeedRequest)

        val gson=Gson()
        val postRequest = gson.toJson(createFeedRequest) as String

        getResult(scopedCreateFeeds, postRequest)

    }.await()
}

suspend fun replyPrivately(replyPrivatelyBody: ReplyPrivatelyRequest): Result<ReplyPrivatelyResponse> {
    return GlobalScope.async {

        val scopedCreateFeeds = getRetrofitService().getApiFeed().replyPrivately(replyPrivatelyBody)

        val gson = Gson()
        val postRequest = gson.toJson(replyPrivatelyBody) as String

        getResult(scopedCreateFeeds, postRequest)

    }.await()
}

suspend fun blockUser(blockUserRequest: BlockUserRequest):Result<BlockUserResponse> {
    return GlobalScope.async {

        val scopedCreateFeeds = getRetrofitService().getApiFeed().blockUser(blockUserRequest)

        val gson = Gson()
        val postRequest = gson.toJson(blockUserRequest) as String

        getResult(scopedCreateFeeds, postRequest)

    }.await()
}

suspend fun saveFcmTokenToserver(saveFcmTokenRequest: SaveFcmTokenRequest):Result<SaveFcmTokenResponse>
{
    return GlobalScope.async{

        val scopedSaveFcmToken = getRetrofitService().getNearGroupBase().saveFcmTokenBackend(saveFcmTokenRequest)

        val gson=Gson()
        val postRequest = gson.toJson(saveFcmTokenRequest) as String

        getResult(scopedSaveFcmToken, postRequest)

    }.await()
}

suspend fun getFacebookFriends(url: String): Result<ResponseBody>
{
    return GlobalScope.async{

        val scopedGetFacebookFriends = getRetrofitService().getApiFeed().getUsers(url)
        // This call takes only a URL and no request object, so null is passed where the other
        // functions pass the JSON string.
        getResult(scopedGetFacebookFriends, null)


    }.await()
}

suspend fun updateGameFriends(updateGameFriendsRequest: UpdateGameFriendsRequest):Result<EditUserDetailsResponse>
{
    return GlobalScope.async{

        // The result is typed as EditUserDetailsResponse, so a change to that model also affects
        // this call.
        val updateGameFriendsService = getRetrofitService().getApiFeed().updateGameFriends(updateGameFriendsRequest)

        val gson=Gson()
        val postRequest = gson.toJson(updateGameFriendsRequest) as String

        getResult(updateGameFriendsService, postRequest)

    }.await()
}
