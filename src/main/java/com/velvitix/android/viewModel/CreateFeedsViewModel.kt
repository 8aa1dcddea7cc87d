/*
 * Thin ViewModel over CreateFeedRepository that hands each request to it and returns the
 * repository's MutableLiveData for the screen to observe.
 */
package com.velvitix.android.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.data.remote.feed.createFeeds.request.CreateFeedsRequest
import com.velvitix.android.repository.CreateFeedRepository

class CreateFeedsViewModel : ViewModel() {

    /**
     * Built on the first call of any method and then reused for the life of this ViewModel.
     */
    private val createFeedsRepository : CreateFeedRepository by lazy {
        CreateFeedRepository()
    }

    fun getIceBreakers(): MutableLiveData<ApiResponse> = createFeedsRepository.getIceBreakers()

    fun getFeelingsResponse(): MutableLiveData<ApiResponse> {
        return createFeedsRepository.getFeelingsFromApi()
    }

    fun createStories(createFeedsRequest: CreateFeedsRequest) : MutableLiveData<ApiResponse> {
        return createFeedsRepository.createFeedsApi(createFeedsRequest);
    }
}
