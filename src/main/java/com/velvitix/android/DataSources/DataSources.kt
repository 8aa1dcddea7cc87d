package com.velvitix.android.DataSources

import com.google.gson.Gson
import com.velvitix.android.DataModels.Feeds.DirectMessage.Request.SendFeedDmRequest
import com.velvitix.android.DataModels.Feeds.DirectMessage.Response.SendFeedDmResponse
import com.velvitix.android.DataModels.Feeds.FeedEvents.Request.FeedEventRequest
import com.velvitix.android.DataModels.Feeds.FeedEvents.Response.FeedEventsResponse
import com.velvitix.android.DataModels.Feeds.GetFeeds.Request.GetFeedsBody
import com.velvitix.android.DataModels.Feeds.GetFeeds.Response.GetFeedsResponse
import com.velvitix.android.DataModels.Feeds.UpdateFeedStatus.Request.UpdateFeedStatusRequest
import com.velvitix.android.DataModels.Feeds.UpdateFeedStatus.Response.UpdateFeedStatusResponse
import com.velvitix.android.DataModels.LogApi.Request.LogApiRequest
import com.velvitix.android.DataModels.UpdatePurchaseStatus.Request.UpdatePurchaseStatusRequest
import com.velvitix.android.DataModels.UpdatePurchaseStatus.Response.UpdatePurchaseStatusResponse
import com.velvitix.android.Network.Result
import com.velvitix.android.Utils.analytics
import com.velvitix.android.Utils.logApiFailures
import com.velvitix.android.Utils.retrofitService
import com.velvitix.android.data.remote.Inbox.GetInboxMessages.Request.GetMessageBody
import com.velvitix.android.data.remote.Inbox.GetInboxMessages.Response.GetMessageResponse
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

// Enqueues the call and suspends until Retrofit answers; failed requests are
// reported together with the serialized request body when one is given.
suspend fun <T> Call<T>.getResult(request: String?): Result<T>? =
    suspendCoroutine { continuation ->
        analytics.logAnalyticsEvent("api_call", null)
        enqueue(object : Callback<T?> {
            override fun onFailure(call: Call<T?>?, t: Throwable?) {
                analytics.logAnalyticsEvent("api_response", null)
                // Retrofit calls only one of onFailure or onResponse per enqueue, so the
                // continuation is resumed exactly once; the logging after it does not delay the
                // caller.
                continuation.resume(Result.Error(t))
                analytics.logAnalyticsEvent("api_failure(success:false)", null)
                if (request != null) {
                    // A missing message is logged as the text "null", since toString works on a
                    // null receiver.
                    logApiFailures(LogApiRequest(request, t?.message.toString(), System.currentTimeMillis().toString(),call?.request()?.url().toString()))
                }
            }

            override fun onResponse(call: Call<T?>?, response: Response<T?>?) {

                if (response?.body() != null) {
                    analytics.logAnalyticsEvent("api_response", null)
                    response.body()?.let { continuation.resume(Result.Success(it)) }
                } else {
                    analytics.logAnalyticsEvent("api_response_serialization_failed", null)
                    // A bare Throwable keeps error non-null, so onError still fires for an empty
                    // body.
                    continuation.resume(Result.Error(Throwable()))
                }
                // A body with a status other than 200 still resumes as Success; only the analytics
                // and the failure log treat it as a failure.
                if (response?.code() == 200) {
                    analytics.logAnalyticsEvent("api_success(success:true)", null)
                } else {
                    analytics.logAnalyticsEvent("api_failure(success:false)", null)
                    if (request != null) {
                        logApiFailures(LogApiRequest(request, response?.raw().toString(), System.currentTimeMillis().toString(),call?.request()?.url().toString()))
                    }
                }
            }
        })
    }

inline fun <T> Result<T>.onSuccess(action: (value: T) -> Unit): Result<T> {
    if (this is Result.Success) action(data)
    return this
}

inline fun <T> Result<T>.onError(action: (exception: Throwable?) -> Unit) {
    // An Error built from a null throwable (onFailure with t == null) is skipped silently. This
    // returns Unit, so it must be last in a chain.
    if (this is Result.Error && this.error != null) action(error)
}

/**
 * An Error yields the bare throwable, not a Result, so callers must type-check the Any? value.
 */
fun <T, R> Result<T>.mapOnSuccess(map: (value: T) -> R): Any? {
    return when (this) {
        is Result.Success -> Result.Success(map(data))
        is Result.Error -> error
    }
}

suspend fun updatePurchase(updatePurchaseStatusRequest: UpdatePurchaseStatusRequest): Result<UpdatePurchaseStatusResponse>? {
    // The request runs in GlobalScope, so cancelling the caller stops only the await; the enqueued
    // call still completes and logs.
    return GlobalScope.async {
        retrofitService.apiFeed
            .updatePurchaseStatus(updatePurchaseStatusRequest)
            .getResult(Gson().toJson(updatePurchaseStatusRequest))
    }.await()
}

suspend fun getFeeds(getFeedsBody: GetFeedsBody): Result<GetFeedsResponse>? {
    return GlobalScope.async {
        retrofitService.apiFeed
            .getFeeds(getFeedsBody)
            .getResult(Gson().toJson(getFeedsBody))
    }.await()
}

suspend fun getMessages(getMessageBody: GetMessageBody): Result<GetMessageResponse>? {
    return GlobalScope.async {
        retrofitService.apiFeed
            .getMessages(getMessageBody)
            .getResult(Gson().toJson(getMessageBody))
    }.await()
}

suspend fun postFeedEvent(feedEventRequest: FeedEventRequest): Result<FeedEventsResponse>? {
    return GlobalScope.async {
        retrofitService.apiFeed
            .postFeedEvents(feedEventRequest)
            .getResult(Gson().toJson(feedEventRequest))
    }.await()
}

suspend fun updateFeedStatus(request: UpdateFeedStatusRequest): Result<UpdateFeedStatusResponse>? {
    return GlobalScope.async {
        retrofitService.apiFeed
            .updateFeedStatus(request)
            .getResult(Gson().toJson(request))
    }.await()

}

suspend fun sendFeedDm(sendFeedDmRequest: SendFeedDmRequest): Result<SendFeedDmResponse>? {
    return GlobalScope.async {
        retrofitService.apiFeed
            .sendFeedDm(sendFeedDmRequest)
            .getResult(Gson().toJson(sendFeedDmRequest))
    }.await()

}
