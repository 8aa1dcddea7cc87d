/*
 * Calls the chat-now API and posts its outcome to the LiveData as either data or an error.
 */
package com.velvitix.android.repository

import androidx.lifecycle.MutableLiveData
import com.velvitix.android.DataSources.chatNowApi
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Network.Result
import com.velvitix.android.data.remote.chat.chatnow.request.ChatNowRequest
import com.velvitix.android.data.remote.chat.chatnow.response.ChatNowResponse

internal suspend fun ChatRepository.chatNowLambda(
    request: ChatNowRequest,
    liveData: MutableLiveData<ApiResponse<ChatNowResponse?>>
) {
    val result = chatNowApi(request)
    // On success the data is posted with a null error; postValue lets this run off the main
    // thread.
    if (result is Result.Success) {
        val data = result.data
        liveData.postValue(
            ApiResponse(
                data, null
            )
        )
    }
    if (result is Result.Error) {
        val error = result.error
        // An error result whose error is null posts nothing, so observers are not notified.
        error?.let { liveData.postValue(ApiResponse(null, it)) }
    }
}
