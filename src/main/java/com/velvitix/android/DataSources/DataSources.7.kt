package com.velvitix.android.DataSources

import com.google.gson.Gson
import com.velvitix.android.DataModels.QnAReportUser.QnAReportUserRequest
import com.velvitix.android.DataModels.heartCount.HeartCountRequest
import com.velvitix.android.Network.Result
import com.velvitix.android.Utils.getRetrofitService
import com.velvitix.android.data.remote.displayedUserId.DisplayedUserIdRequest
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse
import com.velvitix.android.data.remote.qNa.request.QnAReplyRequest
import com.velvitix.android.data.remote.qNa.request.QnARequest
import com.velvitix.android.data.remote.qNa.response.QnAReplyResponse
import com.velvitix.android.data.remote.qNa.response.QnAResponse
import com.velvitix.android.data.remote.qNa.response.QuestionListResponse
import com.velvitix.android.data.remote.utility.UtilityLogModel
import okhttp3.ResponseBody
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

// Network calls that wrap a Retrofit request in an async block and return its result.

suspend fun getQnAusersList(qnARequest: QnARequest): Result<QnAResponse> {
    // The request runs in GlobalScope, so it is not a child of the caller: cancelling the caller
    // stops the await here but not the network call itself.
    val du = GlobalScope.async {
        val answer = getRetrofitService().getNearGroupBase().getQnAUsers(qnARequest)
        // The request is serialized to JSON only so that getResult can log it alongside the
        // response.
        val requestLog = Gson().toJson(qnARequest)
        getResult(answer, requestLog)
    }.await()
    return du
}

suspend fun sendDisplayedUserId(displayed_user_id: DisplayedUserIdRequest): Result<ResponseBody> {
    val du = GlobalScope.async {
        val answer = getRetrofitService().getNearGroupBase().sendDisplayedUserId(displayed_user_id)
        val requestLog = Gson().toJson(displayed_user_id)
        getResult(answer, requestLog)
    }.await()
    return du
}

suspend fun getQuestionList(user_id: String): Result<QuestionListResponse> {
    val du = GlobalScope.async {
        val answer = getRetrofitService().getNearGroupBase().getToAnswerQuestion(user_id)
        // Here the user id travels as a plain string, and getResult gets null because there is no
        // request body to log.
        getResult(answer, null)
    }.await()
    return du
}

suspend fun qnaReply(qnAReplyRequest: QnAReplyRequest): Result<QnAReplyResponse> {
    val du = GlobalScope.async {
        val answer = getRetrofitService().getLiveBaseChat().qnaReply(qnAReplyRequest)
        val requestLog = Gson().toJson(qnAReplyRequest)
        getResult(answer, requestLog)
    }.await()
    return du
}

suspend fun updateHeartCount(heartCountRequest: HeartCountRequest): Result<EditUserDetailsResponse> {
    val du = GlobalScope.async {
        val answer = getRetrofitService().getNearGroupBase().heartCountUpdate(heartCountRequest)
        val requestLog = Gson().toJson((heartCountRequest))
        getResult(answer, requestLog)
    }.await()
    return du
}

suspend fun unBlockUser(): Result<EditUserDetailsResponse> {
    val du = GlobalScope.async {
        val answer = getRetrofitService().getNearGroupBase().unblockUser()
        // Gson renders null as the JSON text "null", so that is what gets logged.
        val requestLog = Gson().toJson(null)
        getResult(answer, requestLog)
    }.await()
    return du
}

suspend fun cancelStripeSub(): Result<EditUserDetailsResponse> {
    val du = GlobalScope.async {
        val answer = getRetrofitService().getNearGroupBase().cancelStripeSubscription()
        getResult(answer, null)
    }.await()
    return du
}

suspend fun qnaUserReport(qnAReportUserRequest: QnAReportUserRequest): Result<EditUserDetailsResponse> {
    val du = GlobalScope.async {
        val answer = getRetrofitService().getNearGroupBase().qnaUserReport(qnAReportUserRequest)
        // The report request is not serialized; the log gets the text "null" instead.
        val requestLog = Gson().toJson(null)
        getResult(answer, requestLog)
    }.await()
    return du
}

suspend fun postUtilityChats(utilityLogModel: UtilityLogModel): Result<EditUserDetailsResponse> {
    val du = GlobalScope.async {
        // The utility endpoint is passed into each postUtility call along with the log model.
        val utilUrl = "https://utility.example"
        val answer = getRetrofitService().getNearGroupBase().postUtility(utilUrl ,utilityLogModel)
        getResult(answer, null)
    }.await()
    return du
}
