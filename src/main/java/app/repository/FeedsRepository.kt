/*
 * Wraps the remote feed, story, comment and reply calls, and keeps a local copy of feeds and
 * comments through three DAOs taken lazily from ServiceLocator. Most network methods follow one
 * pattern: create a fresh MutableLiveData, launch the call on Dispatchers.IO, and post a single
 * ApiResponse that holds the data, the error or a status code. The two filter fetches also write
 * the returned feeds locally. When asked, they first call syncFeeds to drop stored feeds missing
 * from the new page, then insertFeeds to store the page. Database-only methods fire off their
 * writes and return at once, so callers cannot wait on them, except addComments, which runs a
 * callback afterwards.
 */
package app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.dao.ChatRoomDao
import app.data.dao.MediaDao
import app.data.dao.UserStatusDao
import app.feed.dto.CommentFeedReplyRequest
import app.feed.dto.CommentItem
import app.feed.event.request.FeedEventRequest
import app.feed.list.FeedItem
import g.b.a.d.b.feedreply.SendFeedReplyRequest
import app.feed.replyaccept.request.FeedReplyAcceptRequest
import app.network.api.ApiService
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.PostAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

class FeedsRepository {
    /**
     * Each DAO is looked up from ServiceLocator.velvitixDb the first time it is read, not when the
     * repository is built, so the database only has to be ready by first use.
     */
    val feedDao: ChatRoomDao by lazy { ServiceLocator.velvitixDb.chatRoomDao }
    val commentDao: MediaDao by lazy { ServiceLocator.velvitixDb.mediaDao }
    val userDao: UserStatusDao by lazy { ServiceLocator.velvitixDb.userStatusDao }

    fun getFeedById(feedId: String): LiveData<FeedItem> = feedDao.observeRoomById(feedId)

    /**
     * Suspends the caller until the DAO read finishes in a separate coroutine and returns the full
     * list of stored feeds.
     */
    suspend fun getAllFeedsFromDb(): List<FeedItem> = GlobalScope.async {
        feedDao.getAllRooms()
    }.await()

    fun fetchComments(
        feedId: String, lastId: String
    ): MutableLiveData<ApiResponse> {
        // A new LiveData is made per call, so each caller observes only its own request; the
        // launched scope is not tied to any lifecycle and finishes even if nobody is observing.
        val apiCallingResponse = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val result = ApiService.getCommentsApi(feedId, lastId)
            if (result is Result.Success) {
                apiCallingResponse.postValue(ApiResponse(response = result.data))
            }
            // A Result.Error with a null error, or a Result.StatusCode with a null code, posts
            // nothing, so the observer never receives a value in that case.
            if (result is Result.Error) {
                if (result.error != null) {
                    apiCallingResponse.postValue(ApiResponse(error = result.error))
                }
            }
            if (result is Result.StatusCode) {
                if (result.code != null) {
                    apiCallingResponse.postValue(ApiResponse(statusCode = result.code))
                }
            }
        }
        return apiCallingResponse
    }

    fun getFeedListForFilter(
        distance: Int,
        minAge: Int,
        maxAge: Int,
        gender_list: String,
        login_reasion_list: String,
        my_best_trait_list: String,
        last_id: String,
        shouldSync: Boolean,
        isVip: Boolean
    ): MutableLiveData<ApiResponse> {
        val apiCallingResponse = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            // isVip is forwarded to the API here, while getStoryListForFilter has no such
            // argument.
            val result = ApiService.getFeedListForFilter(
                distance,
                minAge,
                maxAge,
                gender_list,
                login_reasion_list,
                my_best_trait_list,
                last_id,
                isVip
            )
            if (result is Result.Success) {
                // The event and local storage only happen when the body reports success, but the
                // body is posted below whether or not success is true.
                if (result.data.success) {
                    ServiceLocator.appComponent
                        .logEvent("fetch_feeds_profile", null)
                    // An empty or null page skips both syncing and inserting, so an empty result
                    // never clears the stored feeds.
                    if (result.data.data != null && !result.data.data.isNullOrEmpty()) {
                        // syncFeeds runs before insertFeeds so the comparison is between what was
                        // stored before and the new page; rows from this page are not yet in the
                        // table to be compared.
                        if (shouldSync) syncFeeds(result.data.data)
                        insertFeeds(result.data.data)
                        result.data.data.toString()
                    }
                }
                // Posted after the local writes have been started, but insertFeeds does not wait
                // for its inserts, so observers may see the response before the rows are stored.
                apiCallingResponse.postValue(ApiResponse(response = result.data))
            }
            if (result is Result.StatusCode) {
                if (result.code != null) {
                    apiCallingResponse.postValue(ApiResponse(statusCode = 430))
                }
            }
            if (result is Result.Error) {
                if (result.error != null) {
                    apiCallingResponse.postValue(ApiResponse(error = result.error))
                    // The failure event is logged only when an error object is present, together
                    // with posting it.
                    ServiceLocator.appComponent
                        .logEvent("fetch_feeds_failed", null)
                }
            }
        }
        return apiCallingResponse
    }

    fun getStoryListForFilter(
        distance: Int,
        minAge: Int,
        maxAge: Int,
        gender_list: String,
        login_reasion_list: String,
        my_best_trait_list: String,
        lastId: String?,
        shouldSync: Boolean
    ): MutableLiveData<ApiResponse> {
        val apiCallingResponse = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            // A null lastId is sent as an empty string.
            val result = ApiService.getStoryListForFilter(
                distance, minAge, maxAge, gender_list, login_reasion_list, my_best_trait_list, lastId.orEmpty()
            )
            if (result is Result.Success) {
                if (result.data.success) {
                    ServiceLocator.appComponent
                        .logEvent("fetch_feeds_profile", null)
                    if (result.data.data != null && !result.data.data.isNullOrEmpty()) {
                        if (shouldSync) syncFeeds(result.data.data)
                        insertFeeds(result.data.data)
                        result.data.data.toString()
                    }
                }
                apiCallingResponse.postValue(ApiResponse(response = result.data))
            }
            if (result is Result.StatusCode) {
                if (result.code != null) {
                    apiCallingResponse.postValue(ApiResponse(statusCode = 430))
                }
            }
            if (result is Result.Error) {
                if (result.error != null) {
                    apiCallingResponse.postValue(ApiResponse(error = result.error))
                    ServiceLocator.appComponent
                        .logEvent("fetch_feeds_failed", null)
                }
            }
        }
        return apiCallingResponse
    }

    /**
     * Each item gets its own single-thread executor, so the inserts may run in parallel and in any
     * order. The method returns as soon as they are queued; shutdown lets the queued insert
     * finish.
     */
    fun insertFeeds(feedsList: List<FeedItem>) {
        feedsList.forEach {
            val thread = Executors.newSingleThreadExecutor()
            thread.execute(Runnable { feedDao.insertRoom(it) })
            thread.shutdown()
        }
    }

    fun getFeedsLiveData(): LiveData<List<FeedItem>> = feedDao.observeAllRooms()

    fun deleteFeedByUnencryptedId(unencryptedId: String) {
        CoroutineScope(Dispatchers.IO).launch { feedDao.deleteByChatId(unencryptedId) }
    }

    fun deleteAllFeeds() {
        CoroutineScope(Dispatchers.IO).launch { feedDao.resetUnread() }
    }

    suspend fun getTop25Feeds(): List<FeedItem> = GlobalScope.async {
        feedDao.getActiveRooms()
    }.await()

    // Removes stored feeds that are no longer part of the freshly fetched list.
    suspend fun syncFeeds(feeds: List<FeedItem>) {
        // Only the rows returned by getActiveRooms are checked, so stored feeds outside that set
        // are never removed here.
        val oldFeeds = getTop25Feeds()
        // minus relies on FeedItem equality. For example, stored A, B, C against fetched B, C, D
        // gives A as outdated; D is left for insertFeeds to add.
        val outdated = oldFeeds.minus(feeds)
        // Rows are deleted one at a time in the calling coroutine, so syncFeeds returns only after
        // all of them are removed.
        outdated.forEach { feedDao.deleteRoom(it) }
    }

    fun sendFeedEvent(
        feedEventRequest: FeedEventRequest, data: FeedItem
    ): MutableLiveData<ApiResponse> {
        val apiCallingResponse = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val result = ApiService.sendFeedEvent(feedEventRequest)
            if (result is Result.Success) {
                if (result.data.success) {
                    // Like and dislike keep the local feed; any other action that the server
                    // accepts removes it. The comparison is case-sensitive against the lowercased
                    // event names, so an action in another case counts as "other".
                    if (feedEventRequest.action != PostAction.LIKE.event.toLowerCase() &&
                        feedEventRequest.action != PostAction.DISLIKE.event.toLowerCase()
                    ) {
                        // The local delete happens before the response is posted, so observers see
                        // the response only after the feed is gone.
                        feedDao.deleteRoom(data)
                    }
                }
                // The body is posted whether or not its success flag is set; only the local delete
                // depends on that flag.
                apiCallingResponse.postValue(ApiResponse(response = result.data))
            }
            if (result is Result.StatusCode) {
                if (result.code != null) {
                    apiCallingResponse.postValue(ApiResponse(statusCode = result.code))
                }
            }
            if (result is Result.Error) {
                if (result.error != null) {
                    apiCallingResponse.postValue(ApiResponse(error = result.error))
                }
            }
        }
        return apiCallingResponse
    }

    fun acceptFeedReply(
        feedReplyAcceptRequest: FeedReplyAcceptRequest,
    ): MutableLiveData<ApiResponse> {
        val apiCallingResponse = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            // Matching with when handles exactly one branch per result; null code or error values
            // post nothing.
            when (val result = ApiService.acceptFeedReply(feedReplyAcceptRequest)) {
                is Result.StatusCode -> {
                    result.code?.let {
                        apiCallingResponse.postValue(ApiResponse(statusCode = it))
                    }
                }
                is Result.Error -> {
                    result.error?.let {
                        apiCallingResponse.postValue(ApiResponse(error = it))
                    }
                }
                is Result.Success -> {
                    apiCallingResponse.postValue(ApiResponse(response = result.data))
                }
            }
        }
        return apiCallingResponse
    }

    /**
     * added is invoked on the IO thread once insertAll returns; callers that touch the UI in it
     * must switch threads themselves. If the insert throws, added is not called.
     */
    fun addComments(comments: List<CommentItem>, added: () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            commentDao.insertAll(comments)
            added()
        }
    }

    /**
     * Returns before the clear completes, so an immediate read may still see old comments.
     */
    fun deleteAllComments() {
        CoroutineScope(Dispatchers.IO).launch {
            commentDao.clear()
        }
    }

    fun deleteCommentById(commentId: String) {
        // Removes by the ID passed in, through the DAO's deleteByChatId query.
        CoroutineScope(Dispatchers.IO).launch {
            commentDao.deleteByChatId(commentId)
        }
    }

    /**
     * Same single-result pattern as acceptFeedReply, but for a reply to a comment.
     */
    fun sendCommentReply(commentFeedReplyRequest: CommentFeedReplyRequest): MutableLiveData<ApiResponse> {
        val apiCallingResponse = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            when (val result = ApiService.sendCommentReply(commentFeedReplyRequest)) {
                is Result.StatusCode -> {
                    result.code?.let {
                        apiCallingResponse.postValue(ApiResponse(statusCode = it))
                    }
                }
                is Result.Error -> {
                    result.error?.let {
                        apiCallingResponse.postValue(ApiResponse(error = it))
                    }
                }
                is Result.Success -> {
                    apiCallingResponse.postValue(ApiResponse(response = result.data))
                }
            }
        }
        return apiCallingResponse
    }

    /**
     * Same pattern again, for a reply to a feed; the request type comes from another package.
     */
    fun sendFeedReply(sendFeedReplyRequest: SendFeedReplyRequest): MutableLiveData<ApiResponse> {
        val apiCallingResponse = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            when (val result = ApiService.sendFeedReply(sendFeedReplyRequest)) {
                is Result.StatusCode -> {
                    result.code?.let {
                        apiCallingResponse.postValue(ApiResponse(statusCode = it))
                    }
                }
                is Result.Error -> {
                    result.error?.let {
                        apiCallingResponse.postValue(ApiResponse(error = it))
                    }
                }
                is Result.Success -> {
                    apiCallingResponse.postValue(ApiResponse(response = result.data))
                }
            }
        }
        return apiCallingResponse
    }

    fun deleteFeedsTable() {
        // Runs in the background and returns before the table is cleared, so callers that insert
        // right after may race with the clear.
        CoroutineScope(Dispatchers.IO).launch {
            feedDao.clear()
        }
    }

    /**
     * The body map is passed to the API as given, with no checks here; the result is posted
     * unchanged.
     */
    fun reportComment(body: Map<String, String>): MutableLiveData<ApiResponse> {
        val apiCallingResponse = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val result = ApiService.reportCommentApi(body)
            if (result is Result.Success) {
                apiCallingResponse.postValue(ApiResponse(response = result.data))
            }
            if (result is Result.StatusCode) {
                if (result.code != null) {
                    apiCallingResponse.postValue(ApiResponse(statusCode = result.code))
                }
            }
            if (result is Result.Error) {
                if (result.error != null) {
                    apiCallingResponse.postValue(ApiResponse(error = result.error))
                }
            }
        }
        return apiCallingResponse
    }

    /**
     * Posting a comment only reports the server result; nothing is written to the local comment
     * table here.
     */
    fun postComment(body: Map<String, String>): MutableLiveData<ApiResponse> {
        val apiCallingResponse = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val result = ApiService.feedCommentApi(body)
            if (result is Result.Success) {
                apiCallingResponse.postValue(ApiResponse(response = result.data))
            }
            if (result is Result.Error) {
                if (result.error != null) {
                    apiCallingResponse.postValue(ApiResponse(error = result.error))
                }
            }
            if (result is Result.StatusCode) {
                if (result.code != null) {
                    apiCallingResponse.postValue(ApiResponse(statusCode = result.code))
                }
            }
        }
        return apiCallingResponse
    }

    /**
     * Deletes on the server only; the local copy must be removed separately, for example with
     * deleteCommentById.
     */
    fun sendCommentDelete(body: Map<String, String>): MutableLiveData<ApiResponse> {
        val apiCallingResponse = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val result = ApiService.commentDeleteApi(body)

            if (result is Result.Success) {
                apiCallingResponse.postValue(ApiResponse(response = result.data))
            }
            if (result is Result.Error) {
                if (result.error != null) {
                    apiCallingResponse.postValue(ApiResponse(error = result.error))
                }
            }
            if (result is Result.StatusCode) {
                if (result.code != null) {
                    apiCallingResponse.postValue(ApiResponse(statusCode = result.code))
                }
            }
        }
        return apiCallingResponse
    }

    /**
     * Takes no arguments and forwards the result as the other methods do; no local user data is
     * changed.
     */
    fun unblockUser(): MutableLiveData<ApiResponse> {
        val apiCallingResponse = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val result = ApiService.unblockUser()
            if (result is Result.Success) {
                apiCallingResponse.postValue(ApiResponse(response = result.data))
            }
            if (result is Result.Error) {
                if (result.error != null) {
                    apiCallingResponse.postValue(ApiResponse(error = result.error))
                }
            }
            if (result is Result.StatusCode) {
                if (result.code != null) {
                    apiCallingResponse.postValue(ApiResponse(statusCode = result.code))
                }
            }
        }
        return apiCallingResponse
    }
}
