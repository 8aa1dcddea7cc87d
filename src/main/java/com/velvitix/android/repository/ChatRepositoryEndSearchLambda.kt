/*
 * Sends an end-search request and posts the raw response body, or the error, to the given
 * LiveData.
 */
package com.velvitix.android.repository

import androidx.lifecycle.MutableLiveData
import com.velvitix.android.DataSources.endSearchApi
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Network.Result
import com.velvitix.android.data.remote.chat.endSearch.request.EndSearchRequest
import okhttp3.ResponseBody

internal suspend fun ChatRepository.endSearchLambda(
    endChatRequest: EndSearchRequest,
    liveData: MutableLiveData<ApiResponse<ResponseBody?>?>
) {
    val result = endSearchApi(endChatRequest)
    // Success posts the body with a null error; postValue permits calling from a background
    // coroutine.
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
        // No value is posted when an error result carries a null error.
        error?.let { liveData.postValue(ApiResponse(null, it)) }
    }
}
