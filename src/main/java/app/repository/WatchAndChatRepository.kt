/*
 * Runs chat and watch-together calls in the background and returns to the caller at once. Each
 * method starts its own coroutine on Dispatchers.IO. Storage calls go through a DAO that is
 * fetched lazily from ServiceLocator. The two request methods return a new MutableLiveData, which
 * the coroutine fills later, so callers must observe it rather than read it right away.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import app.audio.response.AudioMatchResponse
import app.chat.WatchAndChatMessage
import app.network.api.ApiService
import app.network.request.ChatRequest
import app.network.request.PurchaseRequest
import app.network.response.ChatResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WatchAndChatRepository {
    /**
     * This is resolved on first use, so ServiceLocator.velvitixDb must be ready before any storage
     * method runs.
     */
    val chatDao by lazy {
        ServiceLocator.velvitixDb.playerDao
    }
    fun addNewMessage(watchAndChatMessage: WatchAndChatMessage) {
        // The scope is created per call and never kept or cancelled, so the caller cannot wait for
        // the insert or learn whether it failed.
        CoroutineScope(Dispatchers.IO).launch {
            chatDao.insertPlayer(watchAndChatMessage)
        }
    }

    fun deleteMessage() {
        CoroutineScope(Dispatchers.IO).launch {
            chatDao.deleteAll()
        }
    }

    fun sendChatRequest(chatRequest: ChatRequest): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()

        CoroutineScope(Dispatchers.IO).launch {

            // At most one of the two when blocks below posts a value. An Error whose error is
            // null, or any other result kind, leaves the LiveData empty and observers never fire.
            var result = ApiService.sendChatRequest(chatRequest);

            when (result) {
                is Result.Success -> {

                    val chatResponse: ChatResponse = result.data
                    // postValue is needed because this runs on an IO thread rather than the main
                    // thread.
                    liveData.postValue(ApiResponse(chatResponse, null))

                }
                else -> {}
            }

            when (result) {
                is Result.Error -> {
                    if (result.error != null) {
                        liveData.postValue(ApiResponse(null, result.error))
                    }
                }
                else -> {}
            }


        }
        return liveData;
    }

    fun watchTogetherChatRequest(watchTogetherChatRequest: PurchaseRequest): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()

        CoroutineScope(Dispatchers.IO).launch {

            // This follows the same flow as sendChatRequest, but the success value posted is an
            // AudioMatchResponse.
            var result = ApiService.sendWatchTogetherRequest(watchTogetherChatRequest);

            when (result) {
                is Result.Success -> {

                    val audioMatchResponse: AudioMatchResponse = result.data
                    liveData.postValue(ApiResponse(audioMatchResponse, null))

                }
                else -> {}
            }

            when (result) {
                is Result.Error -> {
                    if (result.error != null) {
                        liveData.postValue(ApiResponse(null, result.error))
                    }
                }
                else -> {}
            }


        }
        return liveData;
    }

}
