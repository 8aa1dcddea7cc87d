/*
 * Thin view-model layer over the feed-creation repository: each call passes its arguments through
 * unchanged and returns the repository's live response for the caller to observe.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.CreateFeedRepository
import com.velvitix.android.network.ApiResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AudioViewModel : ViewModel() {
    /**
     * Built lazily, so no repository exists until the first call.
     */
    private val repository by lazy {
        CreateFeedRepository()
    }

    fun fetchFeelings(): MutableLiveData<ApiResponse> {
        return repository.getFeelingsFromApi()
    }

    fun fetchIceBreakers(): MutableLiveData<ApiResponse> {
        return repository.getIceBreakers()
    }

    fun uploadAudio(
        url: String, fileName: RequestBody, audio: MultipartBody.Part
    ): MutableLiveData<ApiResponse> {
        return repository.uploadAudio(url, fileName, audio)
    }
}
