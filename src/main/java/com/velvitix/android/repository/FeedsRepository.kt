/*
 * Feed repository that keeps a local feed table, reached through FeedDao from velvitixDb,
 * alongside the remote calls in DataSources. Each network method creates a MutableLiveData,
 * launches a coroutine on Dispatchers.IO, and later posts an ApiResponse carrying either the
 * response or the error. The LiveData is returned right away, before any value is posted. A feed
 * fetch stores the received items locally, optionally after pruning the stored top 25 through
 * syncFeeds. A successful feed event other than like or dislike removes that feed locally. Local
 * deletes are fire-and-forget, while local reads suspend until the query returns.
 */
package com.velvitix.android.repository

import androidx.lifecycle.MutableLiveData
import com.velvitix.android.DataSources.acceptFeedReplyRequest
import com.velvitix.android.DataSources.acceptQnAReplyRequest
import com.velvitix.android.DataSources.handleFeedEvent
import com.velvitix.android.DataSources.onGetFeedListRequest
import com.velvitix.android.DataSources.sendFeedReply
import com.velvitix.android.DataSources.unBlockUser
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Network.Result
import com.velvitix.android.Utils.analytics
import com.velvitix.android.Utils.velvitixDb
import com.velvitix.android.Utils.Enum.FeedEvents
import com.velvitix.android.data.local.dao.FeedDao
import com.velvitix.android.data.remote.feed.feedEvents.request.FeedEventRequest
import com.velvitix.android.data.remote.feed.feedEvents.response.FeedEventResponse
import com.velvitix.android.data.remote.feed.getFeeds.response.Data
import com.velvitix.android.data.remote.feed.getFeeds.response.GetFeedsResponse
import com.velvitix.android.data.remote.feedReplyAccept.request.FeedReplyAcceptRequest
import com.velvitix.android.data.remote.feedReplyAccept.response.FeedReplyAcceptResponse
import com.velvitix.android.data.remote.sendFeedRequest.request.SendFeedReplyRequest
import com.velvitix.android.data.remote.sendFeedRequest.response.SendFeedReplyResponse
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class FeedsRepository {

    /**
     * Resolved on first access and then reused, so the database is not touched until some method
     * needs the DAO.
     */
    val feedDao: FeedDao by lazy {
        velvitixDb.feedDAO()
    }

    fun deleteFeedsTable() {
        // The scope is new and tied to no lifecycle, and nothing is returned, so a read made right
        // after this call may still see rows that have not yet been deleted.
        CoroutineScope(Dispatchers.IO).launch {
            feedDao.deleteFeedsExceptTop20()
        }
    }

    fun deleteAllFeeds() {
        CoroutineScope(Dispatchers.IO).launch {
            feedDao.deleteFeedsTable()
        }
    }

    fun addFeeds(feedsList : List<Data>) {
        // A fresh executor is made on every call, and the method returns before the inserts
        // finish.
        val executor = Executors.newSingleThreadExecutor()
        feedsList.forEach {
            // All feeds share one single-thread executor, so the inserts run in list order.
            executor.execute {
                feedDao.addFeed(it)
            }
        }
        // Shutdown only stops new tasks from being accepted; the inserts already queued still run
        // in order, and then the thread ends.
        executor.shutdown()
    }


    fun deleteFeedWithUncryptedId(unencryptedId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            feedDao.deleteFeedWithId(unencryptedId)
        }
    }

    suspend fun getAllFeedsFromDb() : List<Data> {
        // GlobalScope.async runs the query on Dispatchers.Default, and await suspends the caller
        // until the list is returned.
        return GlobalScope.async {
            feedDao.getAllFeeds()
        }.await()
    }

    suspend fun getTop25Feeds() : List<Data> {
        return GlobalScope.async {
            feedDao.gettop25feeds()
        }.await()
    }

    fun getFeedListRepository(feed_type: String, gender: String, lastid: String?,isSync : Boolean) :
            MutableLiveData<ApiResponse> {
        val mutableLiveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            // The fourth argument is always passed as null here.
            val result = onGetFeedListRequest(feed_type, gender, lastid, null)

            if (result is Result.Success) {
                val response = result.data as GetFeedsResponse
                // Local storage and the success analytics event happen only when success is true,
                // but the response is posted either way, so observers must check success
                // themselves.
                if (response.success) {
                    analytics.logAnalyticsEvent("fetch_feeds_profile", null)

                    val feeds = response.data
                    if (feeds != null) {
                        // Pruning finishes before addFeeds queues the new rows, so it compares the
                        // stored top 25 with the fresh list only. The inserts themselves are not
                        // awaited.
                        if (isSync) {
                            syncFeeds(feeds)
                        }
                        addFeeds(feeds)
                    }
                }

                mutableLiveData.postValue(ApiResponse(response, null))
            }
            // If the error is null, nothing is posted and nothing is logged, so observers never
            // receive a value.
            if (result is Result.Error) {
                result.error?.let {
                    mutableLiveData.postValue(ApiResponse(null, it))
                    analytics.logAnalyticsEvent("fetch_feeds_failed", null)
                }
            }

        }
        return mutableLiveData
    }

    // Removes stored top feeds that are no longer present in the fresh list
    suspend fun syncFeeds(feedslist: List<Data>) {
        var feeds = getTop25Feeds()
        // This is a set difference that uses Data equality. For example, stored [A, B, C] against
        // fresh [B, C, D] gives {A}, and only A is deleted. Stored rows outside the top 25 are
        // never examined. The deletes run on the caller's dispatcher, which is IO when called from
        // getFeedListRepository.
        var uniqueList = feeds.subtract(feedslist)
        uniqueList.forEach {
            feedDao.deleteFeed(it)
        }


    }

    fun handleFeedEvents(feedEventRequest: FeedEventRequest,data: com.velvitix.android.data.remote.feed.getFeeds.response.Data): MutableLiveData<ApiResponse> {
        val mutableLiveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val result = handleFeedEvent(feedEventRequest)

            if (result is Result.Success) {
                val response = result.data as FeedEventResponse
                if (response.success) {
                    // The action is compared case-sensitively with the lowercased LIKE and DISLIKE
                    // names. A matching action keeps the row; any other action, including one that
                    // differs only in case, deletes the passed feed locally.
                    if (feedEventRequest.action != FeedEvents.LIKE.event.toLowerCase() && feedEventRequest.action != FeedEvents.DISLIKE.event.toLowerCase()) {
                        feedDao.deleteFeed(data)
                    }
                }

                // Posted whether or not success is true; the local delete happens only on success.
                mutableLiveData.postValue(ApiResponse(response, null))
            }
            if (result is Result.Error) {
                result.error?.let {
                    mutableLiveData.postValue(ApiResponse(null, it))
                }
            }

        }
        return mutableLiveData
    }

    fun sendFeedReplyRequest(sendFeedReplyRequest: SendFeedReplyRequest): MutableLiveData<ApiResponse> {
        val mutableLiveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            // This is a plain pass-through: the reply result is posted and the local table is not
            // changed.
            val result = sendFeedReply(sendFeedReplyRequest)

            if (result is Result.Success) {
                val response = result.data as SendFeedReplyResponse
                mutableLiveData.postValue(ApiResponse(response, null))
            }
            if (result is Result.Error) {
                result.error?.let {
                    mutableLiveData.postValue(ApiResponse(null, it))
                }
            }

        }
        return mutableLiveData
    }

    fun acceptFeedReply(feedReplyAcceptRequest: FeedReplyAcceptRequest) : MutableLiveData<ApiResponse> {
        val mutableLiveData = MutableLiveData<ApiResponse>()

        CoroutineScope(Dispatchers.IO).launch {
            // Uses the same request type and response cast as acceptQnAReply, but calls the
            // feed-reply endpoint function instead.
            val result = acceptFeedReplyRequest(feedReplyAcceptRequest)

            if (result is Result.Success) {
                val response = result.data as FeedReplyAcceptResponse
                mutableLiveData.postValue(ApiResponse(response,null))
            }
            if (result is Result.Error) {
                result.error?.let {
                    mutableLiveData.postValue(ApiResponse(null,it))
                }
            }
        }

        return mutableLiveData
    }

    fun acceptQnAReply(feedReplyAcceptRequest: FeedReplyAcceptRequest): MutableLiveData<ApiResponse> {
        val mutableLiveData = MutableLiveData<ApiResponse>()

        CoroutineScope(Dispatchers.IO).launch {
            // Differs from acceptFeedReply only in calling acceptQnAReplyRequest.
            val result = acceptQnAReplyRequest(feedReplyAcceptRequest)

            if (result is Result.Success) {
                val response = result.data as FeedReplyAcceptResponse
                mutableLiveData.postValue(ApiResponse(response,null))
            }
            if (result is Result.Error) {
                result.error?.let {
                    mutableLiveData.postValue(ApiResponse(null,it))
                }
            }
        }

        return mutableLiveData
    }

    fun unblockUser() : MutableLiveData<ApiResponse> {
        val mutableLiveData = MutableLiveData<ApiResponse>()

        CoroutineScope(Dispatchers.IO).launch {
            // Takes no arguments, and a success is cast to EditUserDetailsResponse before posting.
            // A null error posts nothing, as in the other methods.
            val result = unBlockUser()

            when(result) {
                is Result.Success -> {
                    mutableLiveData.postValue(ApiResponse(result.data as EditUserDetailsResponse,null))
                }

                is Result.Error -> {
                    result.error?.let {
                        mutableLiveData.postValue(ApiResponse(null,it))
                    }
                }
            }
        }
        return mutableLiveData
    }
}
