/*
 * Sends one image-reveal request to the bot data source and reports the outcome through a LiveData
 * supplied by the caller, who must run invoke from a coroutine.
 */
package com.velvitix.android.repository

import androidx.lifecycle.MutableLiveData

import com.velvitix.android.DataSources.revealUserImageBot
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Network.Result
import com.velvitix.android.data.remote.chat.chatRevealBot.request.ChatRevealUserImageBotRequest
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse

class RevealBotUserImageLambda(private val liveData: MutableLiveData<ApiResponse<EditUserDetailsResponse>>,
                               private val request: ChatRevealUserImageBotRequest) {

    suspend operator fun invoke() {
        val result = revealUserImageBot(request)
        if (result is Result.Success) {
            liveData.postValue(ApiResponse(result.data, null))
        }
        // An Error whose error is null posts nothing, so observers keep their previous value.
        if (result is Result.Error) {
            result.error?.let { error ->
                liveData.postValue(ApiResponse(null, error))
            }
        }
    }
}
