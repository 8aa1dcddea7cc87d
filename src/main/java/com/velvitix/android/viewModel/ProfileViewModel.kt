package com.velvitix.android.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.feed.feedEvents.request.FeedEventRequest
import com.velvitix.android.data.remote.feed.getUserFeeds.UserFeedsData
import com.velvitix.android.repository.UserProfileRepository

class ProfileViewModel: ViewModel() {

    private val userFeedsRepository by lazy {
        UserProfileRepository()
    }
    /**
     * The callback reads showFeedLoading and showNewPageLoading, which are declared below it. This
     * works because the callbacks run only after the list is built and observed, by which time
     * construction is complete.
     */
    private val boundaryCallback: PagedList.BoundaryCallback<UserFeedsData> =
        object : PagedList.BoundaryCallback<UserFeedsData>(){
            // Use this method whenever the db query returns no items.
            // In this case, we refer to remote paged api and get the first set of feed items
            override fun onZeroItemsLoaded() {
                super.onZeroItemsLoaded()
                // postValue is safe to call from any thread, unlike setting value directly.
                showFeedLoading.postValue(true)
                // The loader is hidden on the first emission of any kind, whether success or
                // error, because the response is not inspected.
                loadFeedItems("").observeForever {
                    showFeedLoading.postValue(false)
                }
            }
            //Whenever the last feed element is seen, load the list of feeds again along with the last id
            override fun onItemAtEndLoaded(itemAtEnd: UserFeedsData) {
                showNewPageLoading.postValue(true)
                // The feedId of the last loaded item is the cursor for the next remote page.
                loadFeedItems(itemAtEnd.feedId).observeForever {
                    showNewPageLoading.postValue(false)
                }
            }

            override fun onItemAtFrontLoaded(itemAtFront: UserFeedsData) {
                super.onItemAtFrontLoaded(itemAtFront)
            }

        }
    // Shows the first loader on the screen
    val showFeedLoading = MutableLiveData<Boolean>()
    //shows the loader when a new page is loaded
    val showNewPageLoading = MutableLiveData<Boolean>()

    /**
     * The page size is 10 items per load from the DAO source. The boundary callback fetches remote
     * data only when the local rows run out.
     */
    private val feedsLiveData: LiveData<PagedList<UserFeedsData>> = LivePagedListBuilder(userFeedsRepository.getUserFeedsDao().getAllFeedsPaged(), 10)
        .setBoundaryCallback(boundaryCallback).build()

    val feedsPaged: LiveData<PagedList<UserFeedsData>>
        get() = feedsLiveData

    fun deleteAllFeeds() {
        userFeedsRepository.deleteFeedsTable()
    }

    fun loadFeedItems(last_id : String): MutableLiveData<ApiResponse>{
        // Call to repository
        return userFeedsRepository.getFeedListRepository(last_id)
    }

    fun deleteAllFeedsFromTable() {
        userFeedsRepository.deleteAllFeeds()
    }

    fun feedEvent(
        feedEventRequest: FeedEventRequest,
        feedData: UserFeedsData
    ): MutableLiveData<ApiResponse> {
        return userFeedsRepository.handleFeedEvents(feedEventRequest,feedData)
    }

    fun getUserDetails(userId :String?) : MutableLiveData<ApiResponse>{
        return userFeedsRepository.getUserDetailsFromApi(userId)
    }

    fun saveUserDetails(getUserDetailsResponse: GetUserDetailsResponse) : MutableLiveData<ApiResponse>{
        return userFeedsRepository.saveUserProfile(getUserDetailsResponse)
    }

    fun deleteFeedItem(unencryptedId: String) {
        userFeedsRepository.deleteFeedsWithID(unencryptedId)
    }
}
