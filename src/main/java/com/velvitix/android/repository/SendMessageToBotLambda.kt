/*
 * Sends a chat message to the bot through sendMsgToBotApi and publishes either the response or the
 * error into the caller's LiveData as an ApiResponse with the other half null.
 */
package com.velvitix.android.repository

import androidx.lifecycle.MutableLiveData

import com.velvitix.android.DataSources.sendMsgToBotApi
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Network.Result
import com.velvitix.android.data.remote.chat.chatWithBot.request.ChatWithBotRequest
import com.velvitix.android.data.remote.chat.chatWithBot.response.ChatWithBotResponse

class SendMessageToBotLambda(private val request: ChatWithBotRequest,
                             private val liveData: MutableLiveData<ApiResponse<ChatWithBotResponse>>) {

    suspend operator fun invoke() {
        val result = sendMsgToBotApi(request)
        if (result is Result.Success) {
            // postValue hands the value over to the main thread, so this works from any
            // dispatcher.
            liveData.postValue(ApiResponse(result.data, null))
        }
        if (result is Result.Error) {
            result.error?.let { error ->
                liveData.postValue(ApiResponse(null, error))
            }
        }
    }
}
