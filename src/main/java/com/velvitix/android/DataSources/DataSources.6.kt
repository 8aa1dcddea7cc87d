package com.velvitix.android.DataSources

import com.google.gson.Gson
import com.velvitix.android.DataModels.LocationUpdate.LocationUpdateRequest
import com.velvitix.android.DataModels.UpdatePurchaseStatus.Request.UpdatePurchaseStatusRequest
import com.velvitix.android.Network.Result
import com.velvitix.android.Utils.retrofitService
import com.velvitix.android.data.remote.deleteAccount.request.DeleteAccountRequest
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse
import com.velvitix.android.data.remote.feedReplyAccept.request.FeedReplyAcceptRequest
import com.velvitix.android.data.remote.feedReplyAccept.response.FeedReplyAcceptResponse
import com.velvitix.android.data.remote.helpSupport.request.HelpSupportBody
import com.velvitix.android.data.remote.saveSettings.request.SaveSettingsRequest
import com.velvitix.android.data.remote.sendFeedRequest.request.SendFeedReplyRequest
import com.velvitix.android.data.remote.sendFeedRequest.response.SendFeedReplyResponse
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.ResponseBody

// Remote calls that send feed and support replies, account and settings changes,
// purchase failure logs and location updates. Each runs its request on GlobalScope
// and waits for the result.

// -------------- API calls -------------------
suspend fun sendFeedReply(sendFeedReplyRequest: SendFeedReplyRequest): Result<SendFeedReplyResponse> =
    GlobalScope.async {
        // Runs on GlobalScope with Dispatchers.Default, so cancelling the caller only stops the
        // await; the request itself keeps going until it finishes.
        val call = retrofitService.liveBaseChat.sendFeedReplyRequest(sendFeedReplyRequest)
        // The request is turned into JSON with Gson and passed to getResult along with the call;
        // anything thrown inside this block is rethrown by await.
        getResult(call, Gson().toJson(sendFeedReplyRequest))
    }.await()

suspend fun acceptFeedReplyRequest(feedReplyAcceptRequest: FeedReplyAcceptRequest): Result<FeedReplyAcceptResponse> =
    GlobalScope.async {
        val call = retrofitService.liveBaseChat.acceptFeedReply(feedReplyAcceptRequest)
        getResult(call, Gson().toJson(feedReplyAcceptRequest))
    }.await()

/**
 * Takes the same body type as acceptFeedReplyRequest but goes to the QnA endpoint, so a change to
 * FeedReplyAcceptRequest affects both.
 */
suspend fun acceptQnAReplyRequest(feedReplyAcceptRequest: FeedReplyAcceptRequest): Result<FeedReplyAcceptResponse> =
    GlobalScope.async {
        val call = retrofitService.liveBaseChat.acceptQnAReply(feedReplyAcceptRequest)
        getResult(call, Gson().toJson(feedReplyAcceptRequest))
    }.await()

/**
 * The help, delete, settings and location calls all read their reply as EditUserDetailsResponse.
 */
suspend fun sendHelpSupportMessage(helpSupportBody: HelpSupportBody): Result<EditUserDetailsResponse> =
    GlobalScope.async {
        val call = retrofitService.nearGroupBase.helpSupport(helpSupportBody)
        getResult(call, Gson().toJson(helpSupportBody))
    }.await()

suspend fun deleteUserAccount(deleteAccountRequest: DeleteAccountRequest): Result<EditUserDetailsResponse> =
    GlobalScope.async {
        val call = retrofitService.nearGroupBase.deleteAccount(deleteAccountRequest)
        getResult(call, Gson().toJson(deleteAccountRequest))
    }.await()

suspend fun saveUserSettings(saveSettingsRequest: SaveSettingsRequest): Result<EditUserDetailsResponse> =
    GlobalScope.async {
        val call = retrofitService.nearGroupBase.saveUserSettings(saveSettingsRequest)
        getResult(call, Gson().toJson(saveSettingsRequest))
    }.await()

/**
 * The reply stays a raw ResponseBody and is not parsed into a model.
 */
suspend fun logPurchaseApiFailure(updatePurchaseStatusRequest: UpdatePurchaseStatusRequest): Result<ResponseBody> =
    GlobalScope.async {
        val call =
            retrofitService.nearGroupBase.logPaymentFailure(updatePurchaseStatusRequest)
        getResult(call, Gson().toJson(updatePurchaseStatusRequest))
    }.await()

suspend fun locationUpdate(locationUpdateRequest: LocationUpdateRequest): Result<EditUserDetailsResponse> =
    GlobalScope.async {
        val call = retrofitService.nearGroupBase.locationUpdate(locationUpdateRequest)
        getResult(call, Gson().toJson(locationUpdateRequest))
    }.await()
