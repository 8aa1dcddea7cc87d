package com.velvitix.android.DataSources

import com.google.gson.Gson
import com.velvitix.android.Network.Result
import com.velvitix.android.Utils.getRetrofitService
import com.velvitix.android.data.remote.OnBoarding.onBoardingComplete.request.OnBoardingCompleteRequest
import com.velvitix.android.data.remote.OnBoarding.onBoardingComplete.response.OnBoardingCompleteResponse
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.OnBoardingResponse
import com.velvitix.android.data.remote.chat.chatWithBot.request.ChatWithBotRequest
import com.velvitix.android.data.remote.chat.chatWithBot.response.ChatWithBotResponse
import com.velvitix.android.data.remote.chat.chatnow.request.ChatNowRequest
import com.velvitix.android.data.remote.chat.chatnow.response.ChatNowResponse
import com.velvitix.android.data.remote.chat.endConvo.request.EndConvoRequest
import com.velvitix.android.data.remote.chat.endConvo.response.EndConvoResponse
import com.velvitix.android.data.remote.chat.endSearch.request.EndSearchRequest
import com.velvitix.android.data.remote.feed.getFeeds.response.GetFeedsResponse
import com.velvitix.android.data.remote.feed.getUserFeeds.GetUserFeedsResponse
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.ResponseBody

// Suspending data-source functions: each runs its Retrofit call in GlobalScope and awaits the Result.

suspend fun onBoardingUserStatus(): Result<OnBoardingResponse> = GlobalScope.async {
    // This call runs in GlobalScope, not the caller's scope. If the caller is cancelled, await
    // throws but the request still runs to completion. An exception from the call is rethrown at
    // await. Every function in this file behaves this way.
    val request = getRetrofitService().getNearGroupBase().onBoardingStatus()
    // With nothing to serialise, getResult is passed null instead of a JSON string.
    return@async request.getResult(null)
}.await()

suspend fun completeOnBoarding(onBoardingCompleteRequest: OnBoardingCompleteRequest?): Result<OnBoardingCompleteResponse> = GlobalScope.async {
    val request = getRetrofitService().getNearGroupBase().completeUserOnBoarding(onBoardingCompleteRequest)
    // Gson turns a null request into the text "null", so getResult gets that string rather than
    // Kotlin null.
    val requestString: String? = Gson().toJson(onBoardingCompleteRequest)
    return@async request.getResult(requestString)
}.await()

suspend fun chatNowApi(chatNowRequest: ChatNowRequest?): Result<ChatNowResponse> = GlobalScope.async {
    val request = getRetrofitService().getLiveBaseChat().chatNow(chatNowRequest)
    val requestString: String? = Gson().toJson(chatNowRequest)
    return@async request.getResult(requestString)
}.await()

/**
 * The response is returned as a raw ResponseBody, unparsed.
 */
suspend fun endSearchApi(endSearchRequest: EndSearchRequest?): Result<ResponseBody> = GlobalScope.async {
    val request = getRetrofitService().getLiveBaseChat().endSearch(endSearchRequest)
    val requestString: String? = Gson().toJson(endSearchRequest)
    return@async request.getResult(requestString)
}.await()

suspend fun sendMsgToBotApi(chatWithBotRequest: ChatWithBotRequest?): Result<ChatWithBotResponse> = GlobalScope.async {
    val request = getRetrofitService().getLiveBaseChat().sendMessageToBot(chatWithBotRequest)
    val requestString: String? = Gson().toJson(chatWithBotRequest)
    return@async request.getResult(requestString)
}.await()

suspend fun endConvoWithUser(endConvoRequest: EndConvoRequest?): Result<EndConvoResponse> = GlobalScope.async {
    val request = getRetrofitService().getLiveBaseChat().endConvoWithUser(endConvoRequest)
    val requestString: String? = Gson().toJson(endConvoRequest)
    return@async request.getResult(requestString)
}.await()

suspend fun onGetFeedListRequest(
    feed_type: String?,
    gender: String?,
    last_id: String?,
    userId: String?
): Result<GetFeedsResponse> = GlobalScope.async {
    // All four arguments may be null and are passed on unchanged.
    val request = getRetrofitService().getNearGroupBase().getFeedListRequest(feed_type, gender, last_id, userId)
    return@async request.getResult(null)
}.await()

suspend fun getFeedsListByUser(
    last_id: String?,
    userId: String?
): Result<GetUserFeedsResponse> = GlobalScope.async {
    val request = getRetrofitService().getNearGroupBase().getFeedListByUserRequest(last_id, userId)
    return@async request.getResult(null)
}.await()
