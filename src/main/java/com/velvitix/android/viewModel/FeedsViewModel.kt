/*
 * Serves the locally stored feed as a paged LiveData list, built once in init, and forwards feed
 * actions to a lazily created FeedsRepository. When the list is empty or its last row is reached,
 * the boundary callback requests a page keyed by the session's feed type and gender and by the
 * last feed id, setting a loading flag while it waits. Other methods return the repository's
 * MutableLiveData for callers to observe, or run writes on the IO dispatcher.
 */
package com.velvitix.android.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.feed.feedEvents.request.FeedEventRequest
import com.velvitix.android.data.remote.feed.getFeeds.response.Data
import com.velvitix.android.data.remote.feedReplyAccept.request.FeedReplyAcceptRequest
import com.velvitix.android.data.remote.sendFeedRequest.request.SendFeedReplyRequest
import com.velvitix.android.repository.FeedsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Suppress("UNCHECKED_CAST")
class FeedsViewModel: ViewModel() {
    private val feedsRepository by lazy {
        FeedsRepository()
    }

    val showNewPageLoading = MutableLiveData<Boolean>()
    val showFeedLoading = MutableLiveData<Boolean>()
    private val feedsLiveData: LiveData<PagedList<Data>>

    /**
     * Must stay declared above init, because init passes it to the builder and Kotlin runs
     * property initializers and init blocks in textual order; declared below, it would still be
     * null there.
     */
    private val boundaryCallback = object : PagedList.BoundaryCallback<Data>() {

        override fun onZeroItemsLoaded() {
            super.onZeroItemsLoaded()
            // The first page is requested with an empty last id, and the flag is cleared on the
            // first emission of the response, whatever it holds, including null.
            showFeedLoading.postValue(true)
            loadFeedItems(sessionManager.feedType,sessionManager.feedGender,"",false).observeForever(object: Observer<ApiResponse>{
                override fun onChanged(response: ApiResponse?) {
                    showFeedLoading.postValue(false)
                }
            })
        }

        override fun onItemAtEndLoaded(itemAtEnd: Data) {
            super.onItemAtEndLoaded(itemAtEnd)

            showNewPageLoading.postValue(true)

            // The feedId of the row at the end of the loaded list is the cursor for the next page,
            // with the same session type and gender as the first page.
            loadFeedItems(sessionManager.feedType,sessionManager.feedGender,itemAtEnd.feedId,false).observeForever(object: Observer<ApiResponse>{
                override fun onChanged(response: ApiResponse?) {
                    showNewPageLoading.postValue(false)
                }
            })
        }
    }

    init{

        //getting our data source factory
        val factory = feedsRepository.feedDao.allFeedsPaged
        //getting the live data source from data source factory
        /**
         * We have built-in support for using LiveData<PagedList<T>> in our adapter
         * we don't have to handle anything manually
         **/
        val pagedListBuilder = LivePagedListBuilder(factory, 25).setBoundaryCallback(boundaryCallback)
        // Each load pulls 25 rows from the DAO factory, and loading only starts once the returned
        // LiveData is observed.
        feedsLiveData = pagedListBuilder.build()

    }

    fun getFeedsPaged(): LiveData<PagedList<Data>> = feedsLiveData

    fun deleteAllFeeds(){
        feedsRepository.deleteFeedsTable()
    }

    fun loadFeedItems(feed_type: String,gender: String,last_id:String,isSync: Boolean): MutableLiveData<ApiResponse>{
        return feedsRepository.getFeedListRepository(feed_type,gender,last_id,isSync)
    }

    fun deleteAllFeedsFromTable(){
        feedsRepository.deleteAllFeeds()
    }

    fun feedEvent(feedEventRequest: FeedEventRequest,feedData: Data):MutableLiveData<ApiResponse>{
        return feedsRepository.handleFeedEvents(feedEventRequest,feedData)
    }

    fun sendFeedReply(feedId: String):MutableLiveData<ApiResponse>{
        return feedsRepository.sendFeedReplyRequest(SendFeedReplyRequest(feedId))
    }

    fun acceptFeedReply(feedReplyAcceptRequest: FeedReplyAcceptRequest): MutableLiveData<ApiResponse>{
        return  feedsRepository.acceptFeedReply(feedReplyAcceptRequest)
    }

    fun updateLike(data: Data){
        // The write runs on the IO dispatcher in a new scope, so this method returns before the
        // row is updated.
        CoroutineScope(Dispatchers.IO).launch {
            feedsRepository.feedDao.updateFeedData(data = data)
        }
    }

    fun deleteFeedWithMatchId(unencryptedId:String) {
        CoroutineScope(Dispatchers.IO).launch {
            feedsRepository.deleteFeedWithUncryptedId(unencryptedId)
        }
    }
    fun unBlockUser(): MutableLiveData<ApiResponse>{
        return feedsRepository.unblockUser()
    }
}
