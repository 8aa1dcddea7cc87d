/*
 * Reports a heart count update for one chat friend: it wraps the friend's botMatchId in a
 * HeartCountRequest, calls updateHeartCount, and posts the result or error into the caller's
 * LiveData.
 */
package com.velvitix.android.repository

import androidx.lifecycle.MutableLiveData

import com.velvitix.android.DataModels.heartCount.HeartCountRequest
import com.velvitix.android.DataSources.updateHeartCount
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Network.Result
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse

class UpdateHeartCountsLambda(private val liveData: MutableLiveData<ApiResponse<EditUserDetailsResponse>>,
                              private val chatfriendsModel: ChatFriendsModel) {

    suspend operator fun invoke() {

        val heartCountRequest = HeartCountRequest(chatfriendsModel.botMatchId)

        val result = updateHeartCount(heartCountRequest)
        // when is used as a statement here, so outcomes outside these branches, and an Error with
        // a null error, post nothing.
        when (result) {
            is Result.Success -> {
                liveData.postValue(ApiResponse(result.data, null))
            }
            is Result.Error -> {
                result.error?.let { error ->
                    liveData.postValue(ApiResponse(null, error))
                }
            }
        }
    }
}
