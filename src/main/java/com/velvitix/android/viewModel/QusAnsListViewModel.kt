/*
 * Passes question-answer requests to a repository that is created on first use. It can fetch the
 * list for a user id or save a reply, and each call returns the repository's LiveData of
 * ApiResponse for the caller to observe.
 */
package com.velvitix.android.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.velvitix.android.network.ApiResponse
import com.velvitix.android.data.remote.qNa.request.QnAReplyRequest
import com.velvitix.android.repository.QuestionAnswerListRepository

class QusAnsListViewModel: ViewModel() {
    private val questionAnswerListRepository by lazy {
        QuestionAnswerListRepository()
    }

    fun getQusAnsList(user_id:String): MutableLiveData<ApiResponse> {
        return questionAnswerListRepository.getQUsAnsApi(user_id)
    }

    fun saveQnAReply(qnAReplyRequest: QnAReplyRequest):MutableLiveData<ApiResponse>{
        return questionAnswerListRepository.qnAReplyApi(qnAReplyRequest)
    }
}
