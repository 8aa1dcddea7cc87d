/*
 * Posts a utility log model and delivers the edit-user-details response or its error through the
 * given LiveData.
 */
package com.velvitix.android.repository

import androidx.lifecycle.MutableLiveData
import com.velvitix.android.DataSources.postUtilityChats
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Network.Result
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse
import com.velvitix.android.data.remote.utility.UtilityLogModel

internal suspend fun ChatRepository.postUtilityLambda(
    mutableLiveData: MutableLiveData<ApiResponse<EditUserDetailsResponse?>?>,
    model: UtilityLogModel
) {
    val result = postUtilityChats(model)
    // On success the response goes out with a null error, queued through postValue.
    if (result is Result.Success) {
        val data = result.data
        mutableLiveData.postValue(
            ApiResponse(
                data, null
            )
        )
    }
    if (result is Result.Error) {
        val error = result.error
        // If the error is null nothing is posted, so observers see no change.
        error?.let { mutableLiveData.postValue(ApiResponse(null, it)) }
    }
}
