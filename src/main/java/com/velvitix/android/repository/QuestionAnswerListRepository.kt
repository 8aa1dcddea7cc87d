/*
 * Wraps two remote question-and-answer calls so each returns a MutableLiveData at once and fills
 * it later from an IO-dispatcher coroutine. Each method awaits its data-source call, casts a
 * success payload to the expected response type and posts it, or posts the error instead.
 */
package com.velvitix.android.repository

import androidx.lifecycle.MutableLiveData
import com.velvitix.android.DataSources.getQuestionList
import com.velvitix.android.DataSources.qnaReply
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import com.velvitix.android.Utils.analytics
import com.velvitix.android.data.remote.qNa.request.QnAReplyRequest
import com.velvitix.android.data.remote.qNa.response.QnAReplyResponse
import com.velvitix.android.data.remote.qNa.response.QuestionListResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class QuestionAnswerListRepository {

    fun getQUsAnsApi(displayed_user_id: String): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        // The scope is made per call and not kept, so nothing here can cancel the request;
        // postValue is needed because the value is set off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val result = getQuestionList(displayed_user_id)
            if (result is Result.Success) {
                val data = result.data as QuestionListResponse
                if(data.success){
                    // The event is logged only when the response reports success, but the data is
                    // posted either way.
                    analytics.logAnalyticsEvent("get_qna_random_question", null)
                }
                liveData.postValue(ApiResponse(data, null))
            }
            if (result is Result.Error && result.error != null) {
                liveData.postValue(ApiResponse(null, result.error))
            }
        }
        return liveData
    }

    fun qnAReplyApi(qnAReplyRequest: QnAReplyRequest): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val result = qnaReply(qnAReplyRequest)
            if (result is Result.Success) {
                val data = result.data as QnAReplyResponse
                liveData.postValue(ApiResponse(data, null))
            }
            // An error result whose error is null posts nothing, leaving observers with no value.
            if (result is Result.Error && result.error != null) {
                liveData.postValue(ApiResponse(null, result.error))
            }
        }
        return liveData
    }


}
