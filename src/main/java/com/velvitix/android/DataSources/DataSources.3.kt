package com.velvitix.android.DataSources

import com.google.gson.Gson
import com.velvitix.android.DataModels.CancelPaypalSubscription.Response.CancelPayPalSubscriptionResponse
import com.velvitix.android.DataModels.InviteContacts.Response.SendUserInviteResponse
import com.velvitix.android.DataModels.LogPayment.Request.LogPaymentRequest
import com.velvitix.android.DataModels.PaypalClientToken.Response.PaypalClientToken
import com.velvitix.android.DataModels.PaypalPayment.Request.PaypalPaymentRequest
import com.velvitix.android.DataModels.PaypalPayment.Response.PaypalPaymentResponse
import com.velvitix.android.DataModels.SubscriptionInfo.Request.GetSubscriptionInfoRequest
import com.velvitix.android.DataModels.SubscriptionInfo.Response.GetSubscriptionInfoResponse
import com.velvitix.android.DataModels.UploadFeedImage.Response.UploadFeedImageResponse
import com.velvitix.android.DataModels.UploadProfileImage.Response.UploadProfileImageResponse
import com.velvitix.android.DataModels.UserDm.Request.SendUserInviteRequest
import com.velvitix.android.Network.Result
import com.velvitix.android.Utils.retrofitService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

suspend fun sendUserInvitePhone(sendUserInvite: SendUserInviteRequest): Result<SendUserInviteResponse> {
    // The call runs in GlobalScope rather than the caller's scope, so cancelling the calling
    // coroutine does not cancel the request. Any exception it throws is rethrown at await().
    return GlobalScope.async {
        // The second argument to getResult is the request serialized with Gson, built from the
        // same object that is sent.
        getResult(retrofitService.apiService.sendUserInvite(sendUserInvite), Gson().toJson(sendUserInvite))
    }.await()
}

/**
 * The endpoint url is supplied by the caller, not fixed here.
 */
suspend fun logUnsuccessfulPayment(url: String, logPaymentRequest: LogPaymentRequest): Result<ResponseBody> {
    return GlobalScope.async {
        getResult(retrofitService.apiService.logUnsuccessfulPayments(url, logPaymentRequest), Gson().toJson(logPaymentRequest))
    }.await()
}

suspend fun uploadProfileImage(
    url: String,
    bucket: RequestBody,
    key: RequestBody,
    image: MultipartBody.Part
): Result<UploadProfileImageResponse> {
    return GlobalScope.async {
        // Null is passed in place of the Gson string because the body is multipart parts, not a
        // request model.
        getResult(retrofitService.apiService.uploadProfilePic(url, bucket, key, image), null)
    }.await()
}

suspend fun uploadFeedImage(
    key: RequestBody,
    image: MultipartBody.Part
): Result<UploadFeedImageResponse> {
    return GlobalScope.async {
        getResult(retrofitService.apiFeed.uploadFeedPic(key, image), null)
    }.await()
}

suspend fun getPaypalClientId(
    url: String
): Result<PaypalClientToken> {
    return GlobalScope.async {
        getResult(retrofitService.apiService.getPaypalClientId(url), null)
    }.await()
}

suspend fun payWithPaypal(
    url: String,
    paypalPaymentRequest: PaypalPaymentRequest
): Result<PaypalPaymentResponse> {
    return GlobalScope.async {
        getResult(retrofitService.apiFeed.payPaypal(url, paypalPaymentRequest), Gson().toJson(paypalPaymentRequest))
    }.await()
}

suspend fun getUserSubscriptions(
    getSubscriptionInfoRequest: GetSubscriptionInfoRequest
): Result<GetSubscriptionInfoResponse> {
    return GlobalScope.async {
        getResult(retrofitService.apiFeed.getSubscriptionsInfo(getSubscriptionInfoRequest), Gson().toJson(getSubscriptionInfoRequest))
    }.await()
}

suspend fun cancelUserSubscriptions(
    getSubscriptionInfoRequest: GetSubscriptionInfoRequest
): Result<CancelPayPalSubscriptionResponse> {
    return GlobalScope.async {
        // Cancelling uses the same GetSubscriptionInfoRequest type as getUserSubscriptions. The
        // result is parsed as CancelPayPalSubscriptionResponse.
        getResult(retrofitService.apiFeed.cancelBraintreeSubscriptions(getSubscriptionInfoRequest), Gson().toJson(getSubscriptionInfoRequest))
    }.await()
}
