/*
 * Backs the feed and comment screens by pairing local tables, reached through the repository's
 * DAOs, with network calls that return MutableLiveData<ApiResponse>. Feed and comment lists are
 * paged lists built from DAO data sources. Boundary callbacks fetch more pages from the server
 * when a list reaches its end, using the last item's id as the cursor. Playback, progress, like
 * and comment-count changes are written on the IO dispatcher to both the feed and user tables. The
 * session's feed filter request shapes each feed query.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.feed.dto.CommentFeedData
import app.feed.dto.CommentFeedReplyRequest
import app.feed.dto.CommentItem
import app.feed.dto.GetCommentsResponse
import app.feed.event.request.FeedEventRequest
import app.feed.list.FeedItem
import app.feed.replyaccept.request.FeedReplyAcceptRequest
import app.repository.FeedsRepository
import app.userfeeds.UserFeedsData
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.GenderPreference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FeedsViewModel : ViewModel() {

    /**
     * Created on first use; every DAO and network call in this class goes through this single
     * repository instance.
     */
    private val repository by lazy { FeedsRepository() }
    val networkState: MutableLiveData<ApiResponse>
        get() = repository.unblockUser()
    // 1 = loading comments, 2 = loading finished, 0 = entered comment added
    val commentStatus = MutableLiveData<Int>()
    /**
     * Set by initFeedPaging and read-only outside the class, so callers can inspect the callback
     * but cannot replace it.
     */
    var feedCallback: PagedList.BoundaryCallback<FeedItem>? = null
        private set
    /**
     * Starts as an empty placeholder and is swapped for a new LiveData by initFeedPaging, so
     * observers must attach after that call to receive pages.
     */
    var feedsPagedList: LiveData<PagedList<FeedItem>> = MutableLiveData()
        private set
    /**
     * Replaced by initCommentPaging in the same way as feedsPagedList, so it must be observed
     * after that call.
     */
    var commentsPagedList: LiveData<PagedList<CommentItem>> = MutableLiveData()
        private set
    private var commentCallback: PagedList.BoundaryCallback<CommentItem>? = null
    /**
     * isLoading marks the first feed fetch and isLoadingMore marks fetches started at the end of a
     * list; both are posted false whenever a feed fetch emits.
     */
    val isLoading = MutableLiveData<Boolean>()
    val isLoadingMore = MutableLiveData<Boolean>()
    /**
     * Holds the first feedData entry from the first comment page, or null when that request fails
     * or reports no success.
     */
    val firstReply = MutableLiveData<CommentFeedData>()

    fun onLifecycleFlag(firstTime: Boolean) {
    }

    fun stopAllPlayingStatus() {
        CoroutineScope(Dispatchers.IO).launch {
            repository.userDao.updateUserPlayFalse()
            repository.feedDao.updatePlayFalse()
        }
    }

    fun updateProfilePic(profilePic: Int?) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.feedDao.deleteById(profilePic)
        }
    }

    /**
     * Clears play flags through both DAOs before marking this feed item, so passing false simply
     * stops playback everywhere.
     */
    fun updatePlayingStatus(data: FeedItem, playing: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.userDao.updateUserPlayFalse()
            repository.feedDao.updatePlayFalse()
            if (playing) repository.feedDao.updatePlayStatus(data.unencryptedId)
        }
    }

    /**
     * Same order as updatePlayingStatus, but the row marked as playing is in the user table.
     */
    fun updateUserPlayingStatus(data: UserFeedsData, playing: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.userDao.updateUserPlayFalse()
            repository.feedDao.updatePlayFalse()
            if (playing) repository.userDao.updateUserPlayStatus(data.unencryptedId)
        }
    }

    /**
     * Stops playback in both tables first, then flags this feed item as in progress.
     */
    fun updateProgressStatus(data: FeedItem) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.userDao.updateUserPlayFalse()
            repository.feedDao.updatePlayFalse()
            repository.feedDao.updateInProgress(data.unencryptedId)
        }
    }

    fun updateUserProgressStatus(feedData: UserFeedsData) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.userDao.updateUserPlayFalse()
            repository.feedDao.updatePlayFalse()
            repository.userDao.updateUserInProgress(feedData.unencryptedId)
        }
    }

    fun setFollowStatus(userId: String, isFollowed: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.feedDao.updateAvailable(
                userId, isFollowed
            )
        }
    }

    fun replyToComment(commentFeedReplyRequest: CommentFeedReplyRequest): MutableLiveData<ApiResponse> {
        return repository.sendCommentReply(commentFeedReplyRequest)
    }

    fun acceptFeedReply(feedReplyAcceptRequest: FeedReplyAcceptRequest): MutableLiveData<ApiResponse> {
        return repository.acceptFeedReply(feedReplyAcceptRequest)
    }

    fun postComment(body: Map<String, String>): MutableLiveData<ApiResponse> {
        return repository.postComment(body)
    }

    fun reportComment(body: Map<String, String>): MutableLiveData<ApiResponse> {
        return repository.reportComment(body)
    }

    fun sendCommentDelete(body: Map<String, String>): MutableLiveData<ApiResponse> {
        return repository.sendCommentDelete(body)
    }

    /**
     * last_id is the paging cursor: an empty string requests the first page, and only then is
     * firstReply updated. Assigning commentStatus.value directly requires the main thread.
     */
    fun loadComments(feedId: String, last_id: String) {
        commentStatus.value = 1
        repository.fetchComments(feedId, last_id).observeForever {
            it.response?.let { response ->
                commentStatus.value = 2

                (response as GetCommentsResponse).let { data ->
                    val comments = data.data
                    // Fetched comments go into storage through the repository rather than straight
                    // into the paged list.
                    if (!comments.isNullOrEmpty()) {
                        repository.addComments(comments) {}
                    }
                    val feedData = data.feedData
                    // On the first page, success with feedData posts its first entry, success with
                    // empty feedData posts nothing, and failure posts null.
                    if (data.success && !feedData.isNullOrEmpty()) {
                        if (last_id.isEmpty()) firstReply.postValue(feedData[0])
                    } else if (!data.success && last_id.isEmpty()) {
                        firstReply.postValue(null)
                    }
                }
            }
            // A network error on the first page also posts null, so observers do not keep a stale
            // first reply.
            if (it.error != null && last_id.isEmpty()) {
                firstReply.postValue(null)
            }
        }
    }

    /**
     * Stores a locally entered comment, then posts 0 from the repository's completion callback
     * once it is added.
     */
    fun addEnteredComment(comment: CommentItem) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.addComments(arrayListOf(comment)) {
                commentStatus.postValue(0)
            }
        }
    }

    /**
     * Builds the same filter values as fetchFeeds, but queries getStoryListForFilter and sends no
     * follow flag.
     */
    fun fetchFeedsPage(last_id: String): MutableLiveData<ApiResponse> {
        val catList = ArrayList<String?>()
        val biasList = ArrayList<String?>()
        val genderId = ArrayList<String>()
        // With no filter request, the gender list stays empty and the defaults below apply.
        ServiceLocator.sessionComponent.feedFilterRequest.let { filter ->
            filter?.let {
                if (it.male) genderId.add(GenderPreference.MALE.event)
                if (it.female) genderId.add(GenderPreference.FEMALE.event)
                it.loginReasonList?.forEach { item ->
                    if (item.selected) catList.add(item.key)
                }
                it.myBestTraitList?.forEach { item ->
                    if (item.selected) biasList.add(item.key)
                }
            }
        }
        // When there is no filter request, distance falls back to 5000 and the age range to 13
        // through 99.
        val roomDistance = ServiceLocator.sessionComponent.feedFilterRequest?.distance ?: 5000
        val roomMinAge = ServiceLocator.sessionComponent.feedFilterRequest?.minAge ?: 13
        val roomMaxAge = ServiceLocator.sessionComponent.feedFilterRequest?.maxAge ?: 99
        // Turns the list into a comma-separated string: for two entries A and B, toString gives
        // "[A, B]", substring drops the brackets, and removing spaces yields "A,B"; an empty list
        // gives "[]" and then "".
        val genders: String =
            genderId.toString().substring(1, genderId.toString().length - 1).replace(" ", "")
        return repository.getStoryListForFilter(
            roomDistance,
            roomMinAge,
            roomMaxAge,
            genders,
            "",
            "",
            last_id,
            false
        )
    }

    fun clearAll() {
        repository.deleteFeedsTable()
    }

    fun resetFeeds() = repository.deleteAllFeeds()

    fun deleteFeed(unencryptedId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.deleteFeedByUnencryptedId(unencryptedId)
        }
    }

    fun getFeedById(feedId: String): LiveData<FeedItem> = repository.getFeedById(feedId)

    /**
     * Deletes all stored comments rather than feeds; initCommentPaging calls it so each comment
     * list starts empty.
     */
    fun refreshFeeds() = repository.deleteAllComments()

    /**
     * Writes the count to both the feed and user tables so either list shows the new value.
     */
    fun updateCommentCount(commentCount: Int, feedId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.feedDao.updateRoomStatusById(commentCount, feedId)
            repository.userDao.updateStatusById(commentCount, feedId)
        }
    }

    /**
     * Updates like count and liked state in both tables on one coroutine, the feed table first.
     */
    fun updateLikeCount(likeCount: Int, isLiked: Boolean, feedId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.feedDao.updateRoomState(likeCount, isLiked, feedId)
            repository.userDao.updateUser(likeCount, isLiked, feedId)
        }
    }

    fun sendFeedEvent(feedEventRequest: FeedEventRequest, feedData: FeedItem) =
        repository.sendFeedEvent(feedEventRequest, feedData)

    /**
     * Each read of this property asks the DAO for a fresh observable query.
     */
    val feedsFromDb: LiveData<List<FeedItem>>
        get() = repository.feedDao.observeAllRooms()

    fun fetchFeeds(last_id: String): MutableLiveData<ApiResponse> {
        val catList = ArrayList<String?>()
        val biasList = ArrayList<String?>()
        val genderId = ArrayList<String>()
        ServiceLocator.sessionComponent.feedFilterRequest.let { filter ->
            filter?.let {
                if (it.male) genderId.add(GenderPreference.MALE.event)
                if (it.female) genderId.add(GenderPreference.FEMALE.event)
                it.loginReasonList?.forEach { item ->
                    if (item.selected) catList.add(item.key)
                }
                it.myBestTraitList?.forEach { item ->
                    if (item.selected) biasList.add(item.key)
                }
            }
        }
        val roomDistance = ServiceLocator.sessionComponent.feedFilterRequest?.distance ?: 5000
        val roomMinAge = ServiceLocator.sessionComponent.feedFilterRequest?.minAge ?: 13
        val roomMaxAge = ServiceLocator.sessionComponent.feedFilterRequest?.maxAge ?: 99
        val genders: String =
            genderId.toString().substring(1, genderId.toString().length - 1).replace(" ", "")
        // fetchFeeds is the only feed query that sends the follow filter, which defaults to false
        // when there is no filter request.
        val followStatus: Boolean =
            ServiceLocator.sessionComponent.feedFilterRequest?.isFollow ?: false
        return repository.getFeedListForFilter(
            roomDistance,
            roomMinAge,
            roomMaxAge,
            genders,
            "",
            "",
            last_id,
            false,
            followStatus
        )
    }

    /**
     * Returns immediately with no value; the result is posted later from the IO coroutine, so
     * callers must observe it rather than read value.
     */
    fun checkFeedsEmpty(): MutableLiveData<Boolean> {
        val mutableLiveData = MutableLiveData<Boolean>()
        CoroutineScope(Dispatchers.IO).launch {
            val feedList = repository.getAllFeedsFromDb()
            mutableLiveData.postValue(feedList.isEmpty())
        }
        return mutableLiveData
    }

    /**
     * Builds the comment list with a page size of 10 from the comment DAO. onZeroItemsLoaded does
     * nothing extra, so the caller must request the first page itself with loadComments(feedId,
     * "").
     */
    fun initCommentPaging(feedId: String) {
        val dataSourceFactory = repository.commentDao.getPagedMedia()
        commentCallback = object : PagedList.BoundaryCallback<CommentItem>() {
            override fun onZeroItemsLoaded() {
                super.onZeroItemsLoaded()
            }

            // Asks the server for the next page, using the last loaded comment's id as the cursor.
            override fun onItemAtEndLoaded(itemAtEnd: CommentItem) {
                super.onItemAtEndLoaded(itemAtEnd)
                this@FeedsViewModel.isLoadingMore.postValue(true)
                loadComments(feedId, itemAtEnd.commentId)
            }
        }
        val pagedListBuilder =
            LivePagedListBuilder(dataSourceFactory, 10)
        pagedListBuilder.setBoundaryCallback(commentCallback)
        commentsPagedList = pagedListBuilder.build()
        // Clears stored comments after the new list is built, so comments from a previously opened
        // feed do not show.
        refreshFeeds()
    }

    fun deleteComment(commentId: String) {
        repository.deleteCommentById(commentId)
    }

    /**
     * Builds the feed list with a page size of 25 from the feed DAO's data source.
     */
    fun initFeedPaging() {
        val dataSourceFactory = repository.feedDao.getPagedRooms()
        feedCallback = object : PagedList.BoundaryCallback<FeedItem>() {
            // An empty table triggers a first-page fetch with an empty cursor, shown through
            // isLoading.
            override fun onZeroItemsLoaded() {
                super.onZeroItemsLoaded()
                this@FeedsViewModel.isLoading.postValue(true)
                fetchFeeds("").observeForever {
                    this@FeedsViewModel.isLoading.postValue(false)
                    this@FeedsViewModel.isLoadingMore.postValue(false)
                }
            }

            // Reaching the end fetches the next page, using the last item's feedId as the cursor;
            // any emission clears both loading flags.
            override fun onItemAtEndLoaded(itemAtEnd: FeedItem) {
                super.onItemAtEndLoaded(itemAtEnd)
                this@FeedsViewModel.isLoadingMore.postValue(true)
                val lastIndex = itemAtEnd.feedId
                fetchFeeds(lastIndex).observeForever {
                    this@FeedsViewModel.isLoading.postValue(false)
                    this@FeedsViewModel.isLoadingMore.postValue(false)
                }
            }

            override fun onItemAtFrontLoaded(itemAtFront: FeedItem) {
                super.onItemAtFrontLoaded(itemAtFront)
            }
        }
        val pagedListBuilder =
            LivePagedListBuilder(dataSourceFactory, 25)
        pagedListBuilder.setBoundaryCallback(feedCallback)
        feedsPagedList = pagedListBuilder.build()
    }
}
