/*
 * Backs the profile screens with two paged lists: user feeds, built at construction from the feed
 * DAO's paging factory, and notifications, built only when loadNotifications runs. Each list pages
 * 10 rows from a local data source, and its boundary callback asks the network for the next page,
 * keyed by the last loaded item's id. startLoading and endLoading report those fetches to the UI.
 * Database writes are launched on the IO dispatcher. Every other method hands its work straight to
 * a lazily created UserProfileRepository or FeedsRepository.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.feed.dto.GetNotificationResponse
import app.feed.dto.NotificationItem
import app.feed.event.request.FeedEventRequest
import app.follow.FollowRequest
import app.follow.FollowersTable
import app.repository.FeedsRepository
import app.repository.UserProfileRepository
import app.userfeeds.UserFeedsData
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ProfileViewModel : ViewModel() {
    /**
     * The init block reads this through getProfileRepository, so the profile repository is in fact
     * created when the view model is constructed.
     */
    private val repoLazy = lazy { UserProfileRepository() }
    /**
     * Only setFollowStatus reaches this repository, so it is created on that method's first call.
     */
    private val feedRepoLazy = lazy { FeedsRepository() }

    fun fetchUserFeeds(lastId: String) =
        getProfileRepository().getFeedListRepository(lastId)

    fun updateUserDetails(getUserDetailsResponse: GetUserDetailsResponse) =
        getProfileRepository().updateUserDetails(getUserDetailsResponse)

    fun setFollowInDb(userId: String, isFollow: Boolean) {
        // This is a fresh scope, not tied to the view model's lifecycle, and the caller gets no
        // signal when the write finishes.
        CoroutineScope(Dispatchers.IO).launch {
            getProfileRepository().getFollowDao().updateEnabled(isFollow, userId)
        }
    }

    fun setFollowStatus(userId: String, isFollow: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            getFeedRepository().feedDao.updateAvailable(userId, isFollow)
        }
    }

    /**
     * Each call replaces searchResults with a new LiveData, so anything observing the previous
     * instance has to observe again.
     */
    fun loadNotifications(country: String) {
        val dataSourceFactory = getProfileRepository().getNotificationPagingFactory()
        val callback = object : PagedList.BoundaryCallback<NotificationItem>() {
            override fun onZeroItemsLoaded() {
                super.onZeroItemsLoaded()
                // An empty lastId marks the first page, and it is the only case in which fetchPage
                // turns startLoading on.
                fetchPage("", country)
            }

            override fun onItemAtEndLoaded(itemAtEnd: NotificationItem) {
                super.onItemAtEndLoaded(itemAtEnd)
                itemAtEnd.toString()
                // The id of the last notification shown is the cursor for the next network page.
                fetchPage(itemAtEnd.id, country)
            }
        }
        val pagedListBuilder = LivePagedListBuilder(dataSourceFactory, 10)
        pagedListBuilder.setBoundaryCallback(callback)
        searchResults = pagedListBuilder.build()
    }

    fun updateFollow(isFollow: Boolean, userId: String) {
        getProfileRepository().updateFollow(isFollow, userId)
    }

    fun updateProfilePic(profilePic: Int?) {
        CoroutineScope(Dispatchers.IO).launch {
            getProfileRepository().getFeedDao().deleteById(profilePic)
        }
    }

    /**
     * This stays an empty placeholder until loadNotifications runs.
     */
    var searchResults: LiveData<PagedList<NotificationItem>> = MutableLiveData()

    val startLoading = MutableLiveData<Boolean>()
    val endLoading = MutableLiveData<Boolean>()

    private fun getProfileRepository() = repoLazy.value

    private fun getFeedRepository() = feedRepoLazy.value

    /**
     * Fetched notifications never reach the caller directly: a successful, non-empty page is
     * stored through addData, and the notification paging source is expected to read it from
     * there.
     */
    fun fetchPage(lastId: String, country: String) {
        if (lastId.isEmpty()) {
            startLoading.postValue(true)
        }
        getProfileRepository().getNotifications(lastId, country).observeForever { response ->
            startLoading.postValue(false)
            val result = response.response as GetNotificationResponse?
            if (result?.success == true) {
                val data = result.data
                if (data != null && data.isNotEmpty()) {
                    getProfileRepository().addData(data)
                }
            }
            // the error is read but not handled
            response.error
        }
    }

    /**
     * Assigned exactly once, in init, so it can be a val.
     */
    val pagedList: LiveData<PagedList<UserFeedsData>>

    /**
     * Kotlin runs initializers and init blocks in source order, so this property must stay above
     * init or init would pass null as the callback.
     */
    private val boundaryCallback = object : PagedList.BoundaryCallback<UserFeedsData>() {
        override fun onZeroItemsLoaded() {
            super.onZeroItemsLoaded()
            // The first page reports through startLoading and later pages through endLoading,
            // letting the UI show separate spinners.
            startLoading.postValue(true)
            fetchUserFeeds("").observeForever {
                startLoading.postValue(false)
            }
        }

        override fun onItemAtEndLoaded(itemAtEnd: UserFeedsData) {
            endLoading.postValue(true)
            // feedId of the last loaded row is the cursor for the next page, so rows must carry a
            // feedId that the server accepts as a position.
            fetchUserFeeds(itemAtEnd.feedId).observeForever {
                endLoading.postValue(false)
            }
        }
    }

    init {
        val factory = getProfileRepository().getFeedDao().getPagedUsers()
        pagedList = LivePagedListBuilder(factory, 10).setBoundaryCallback(boundaryCallback).build()
    }

    fun getFollowers() = getProfileRepository().getFollowers()

    fun getFollowing() = getProfileRepository().getFollowing()

    fun saveFollowers(followersList: List<FollowersTable>) {
        getProfileRepository().addFollowers(followersList)
    }

    fun saveFollower(followersTable: FollowersTable) {
        getProfileRepository().addFollowing(followersTable)
    }

    /**
     * Despite its name, this removes the feeds table, not followers.
     */
    fun clearFollowers() {
        getProfileRepository().deleteFeedsTable()
    }

    /**
     * Nothing is loaded here: feeds with this id are deleted.
     */
    fun loadUserById(unencryptedId: String) {
        getProfileRepository().deleteFeedsWithID(unencryptedId)
    }

    fun unfollowUser(userId: String) {
        getProfileRepository().removeFollower(userId)
    }

    /**
     * This deletes stored notifications.
     */
    fun clearFollowCache() {
        getProfileRepository().deleteNotifications()
    }

    fun sendFeedEvent(feedEventRequest: FeedEventRequest, feedData: UserFeedsData) =
        getProfileRepository().sendFeedEvent(feedEventRequest, feedData)

    fun sendFollowRequest(followRequest: FollowRequest) =
        getProfileRepository().followUnFollow(followRequest)

    fun getUserProfile(userId: String) =
        getProfileRepository().getFollowFollowing(userId)

    fun fetchById(id: String?) =
        getProfileRepository().getUserDetails(id)
}
