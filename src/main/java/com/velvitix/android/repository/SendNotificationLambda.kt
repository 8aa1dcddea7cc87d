/*
 * Sends a chat notification request and mirrors the result into a LiveData of
 * EditUserDetailsResponse, with success filling the data slot and failure the error slot.
 */
package com.velvitix.android.repository

import androidx.lifecycle.MutableLiveData

import com.velvitix.android.DataSources.sendNotificationChat
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Network.Result
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse
import com.velvitix.android.data.remote.notification.NotificationRequest

class SendNotificationLambda(private val liveData: MutableLiveData<ApiResponse<EditUserDetailsResponse>>,
                             private val request: NotificationRequest) {

    suspend operator fun invoke() {

        val result = sendNotificationChat(request)
        if (result is Result.Success) {
            liveData.postValue(ApiResponse(result.data, null))
        }
        // Success and Error are exclusive here, so at most one value is posted per call, and a
        // null error posts none.
        if (result is Result.Error) {
            result.error?.let { error ->
                liveData.postValue(ApiResponse(null, error))
            }
        }
    }
}
