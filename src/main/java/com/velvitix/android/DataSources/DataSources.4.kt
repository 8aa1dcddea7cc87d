package com.velvitix.android.DataSources

import com.google.gson.Gson
import com.velvitix.android.DataModels.CheckMobileLogin.Request.CheckMobileLoginRequest
import com.velvitix.android.DataModels.ConvertUser.Request.ConvertUserRequest
import com.velvitix.android.DataModels.GetAuth.Request.GetAuthRequest
import com.velvitix.android.DataModels.GetAuth.Response.GetAuthResponse
import com.velvitix.android.DataModels.GetSubscriptionStatus.Response.GetSubscriptionStatusResponse
import com.velvitix.android.DataModels.LinkFbAccount.Request.LinkFbAccountRequest
import com.velvitix.android.DataModels.LinkWebUser.Request.LinkWebUserRequest
import com.velvitix.android.DataModels.LogApi.Request.LogApiRequest
import com.velvitix.android.DataModels.RemoveFriends.Response.RemoveFriendsResponse
import com.velvitix.android.DataModels.SignUp.Response.SignupResponseNew
import com.velvitix.android.DataModels.SubscriptionInfo.Request.GetSubscriptionInfoRequest
import com.velvitix.android.Network.Result
import com.velvitix.android.Utils.getRetrofitService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.ResponseBody

suspend fun getUserSubscriptionStatus(
        getSubscriptionInfoRequest: GetSubscriptionInfoRequest
    ): Result<GetSubscriptionStatusResponse> {
        // Runs in GlobalScope on Dispatchers.Default, so cancelling the caller does not cancel
        // this request. await() suspends the caller and rethrows any exception thrown inside the
        // block. Every function in this file follows this pattern.
        return GlobalScope.async {
            // The second argument is the request serialized to JSON by Gson. Kotlin evaluates
            // arguments left to right, so this runs after the service call in the first argument.
            getResult(
                getRetrofitService().apiFeed.getSubscriptionStatus(getSubscriptionInfoRequest),
                Gson().toJson(getSubscriptionInfoRequest)
            )
        }.await()
    }

suspend fun linkFbAccount(linkFbAccountRequest: LinkFbAccountRequest): Result<RemoveFriendsResponse> {
    return GlobalScope.async {
        getResult(getRetrofitService().apiFeed.linkFbAccount(linkFbAccountRequest), Gson().toJson(linkFbAccountRequest))
    }.await()
}

suspend fun checkMobileLogin(
        checkMobileLoginRequest: CheckMobileLoginRequest
    ): Result<SignupResponseNew> {
        return GlobalScope.async {
            getResult(
                getRetrofitService().nearGroupBase.checkMobileUser(checkMobileLoginRequest),
                Gson().toJson(checkMobileLoginRequest)
            )
        }.await()
    }

suspend fun getUserAuth(getAuthRequest: GetAuthRequest) :
            Result<GetAuthResponse> {
        return GlobalScope.async {
            getResult(
                getRetrofitService().apiFeed.getUserAuth(getAuthRequest), Gson().toJson(getAuthRequest)
            )
        }.await()
    }

suspend fun logApiFail(apiLogRequestBody: LogApiRequest): Result<ResponseBody> {
        return GlobalScope.async {
            // Passes null where the other calls pass the request JSON, so getResult receives no
            // request body for this call.
            getResult(getRetrofitService().apiFeed.logApiFailure(apiLogRequestBody), null)
        }.await()
    }

suspend fun logApiFailurelocal(apiLogRequestBody: LogApiRequest): Result<ResponseBody> {
    return GlobalScope.async {
        // Same as logApiFail, but sent through neargroupTest.logApiFailureLocal instead of
        // apiFeed.
        getResult(getRetrofitService().neargroupTest.logApiFailureLocal(apiLogRequestBody), null)
    }.await()
}
suspend fun linkWebUser(linkWebUserRequest: LinkWebUserRequest): Result<ResponseBody> {
    return GlobalScope.async {
        val result = getRetrofitService().apiFeed.linkWebUser(linkWebUserRequest)
        getResult(result, Gson().toJson(linkWebUserRequest)) }.await()
    }

suspend fun convertUser(convertUserRequest: ConvertUserRequest): Result<SignupResponseNew> {
    return GlobalScope.async {
        getResult(getRetrofitService().apiFeed.convertUser(convertUserRequest),Gson().toJson(convertUserRequest))
    }.await()
}
