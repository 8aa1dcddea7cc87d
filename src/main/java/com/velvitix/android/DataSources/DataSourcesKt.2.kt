@file:JvmName("DataSourcesKt")

package com.velvitix.android.DataSources

import com.google.gson.Gson
import com.velvitix.android.Network.Result
import com.velvitix.android.Utils.retrofitService
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.chat.chatRevealBot.request.ChatRevealUserImageBotRequest
import com.velvitix.android.data.remote.editUserDetails.request.EditUserDetailsRequest
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse
import com.velvitix.android.data.remote.feed.createFeeds.request.CreateFeedsRequest
import com.velvitix.android.data.remote.feed.createFeeds.response.CreateFeedsResponse
import com.velvitix.android.data.remote.feed.feedEvents.response.FeedEventResponse
import com.velvitix.android.data.remote.feed.getFeelings.GetFeelingsResponse
import com.velvitix.android.data.remote.feed.getIceBreakers.GetIceBreakerResponse
import com.velvitix.android.data.remote.notification.NotificationRequest
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

// Each function here sends a request through the Retrofit service on a global coroutine
// and awaits the wrapped result.

suspend fun getIceBreakersFromApi(locale: String): Result<GetIceBreakerResponse> {
    // The request runs in GlobalScope rather than the caller's scope, so cancelling the caller
    // only abandons the await; the call itself keeps running to completion.
    return GlobalScope.async {
        // With no dispatcher given, the block runs on Dispatchers.Default, and any exception it
        // throws is rethrown to the caller by await.
        return@async getResult(
            retrofitService.nearGroupBase.getIceBreakers(locale) , null
        )
    }.await()
}

suspend fun getFeelings(locale: String): Result<GetFeelingsResponse> {
    return GlobalScope.async {
        return@async getResult(
            retrofitService.nearGroupBase.getFeelingsFromApi(locale)  , null
        )
    }.await()
}



suspend fun createStories(createFeedsRequest: CreateFeedsRequest): Result<CreateFeedsResponse> {
    return GlobalScope.async {
        // The request body is serialized with Gson and handed to getResult alongside the call; the
        // lookups taking only a locale or id pass null instead.
        return@async getResult(
            retrofitService.nearGroupBase.createFeedApi(createFeedsRequest),
            Gson().toJson(createFeedsRequest)
        )
    }.await()
}

suspend fun handleFeedEvent(feedEventRequest: com.velvitix.android.data.remote.feed.feedEvents.request.FeedEventRequest): Result<FeedEventResponse> {
    return GlobalScope.async {
        return@async getResult(
            retrofitService.nearGroupBase.feedEventApi(feedEventRequest),
            Gson().toJson(feedEventRequest)
        )
    }.await()
}

suspend fun getUserDetails( userId : String): Result<GetUserDetailsResponse> {
    return GlobalScope.async {
        return@async getResult(
            retrofitService.nearGroupBase.getUserDetails(userId) , null
        )
    }.await()
}

suspend fun saveEditUserDetails(editUserDetailsRequest: EditUserDetailsRequest): Result<EditUserDetailsResponse> {
    return GlobalScope.async {
        return@async getResult(
            retrofitService.nearGroupBase.saveUserDetails(editUserDetailsRequest),
            Gson().toJson(editUserDetailsRequest)
        )
    }.await()
}

//ImageRevealUserBot

suspend fun revealUserImageBot(reveallUserImageBotRequest: ChatRevealUserImageBotRequest): Result<EditUserDetailsResponse> {
    // This call goes through liveBaseChat, not nearGroupBase like the others in this file.
    return GlobalScope.async {
        return@async getResult(
            retrofitService.liveBaseChat.revealImageBot(reveallUserImageBotRequest),
            Gson().toJson(reveallUserImageBotRequest)
        )
    }.await()
}


suspend fun sendNotificationChat(notificationRequest: NotificationRequest): Result<EditUserDetailsResponse> {
    return GlobalScope.async {
        return@async getResult(
            retrofitService.nearGroupBase.sendAppNotification(notificationRequest),
            Gson().toJson(notificationRequest)
        )
    }.await()
}
