/*
 * Moves profile, feed, notification and follow data between ApiService, three lazily created DAOs
 * and the session held by ServiceLocator. Each network method creates a fresh MutableLiveData,
 * returns it at once, and posts an ApiResponse holding either the result or the error from a
 * coroutine on Dispatchers.Default. Each write method launches its own fire-and-forget coroutine,
 * so two separate calls are not ordered against each other. getUserDetails caches a profile in
 * sessionComponent, and updateUserDetails diffs against that cached copy and replaces it after a
 * successful edit.
 */
package app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import app.data.dao.NotificationSettingDao
import app.data.dao.PurchaseDao
import app.data.dao.UserStatusDao
import app.feed.dto.NotificationItem
import app.feed.event.request.FeedEventRequest
import app.follow.FollowRequest
import app.follow.FollowersTable
import app.network.api.ApiService
import app.user.edit.EditUserDetailsRequest
import app.user.response.EditUserDetailsResponse
import app.userfeeds.UserFeedsData
import app.userfeeds.UserFeedsResponse
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.UserDetails.Location2
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class UserProfileRepository {

    /**
     * Renames the generated private getter on the JVM; without it, it would clash with the
     * explicit getFeedDao() below.
     */
    @get:JvmName("feedDaoLazy")
    private val feedDao by lazy(FeedDaoProvider)
    /**
     * Same JVM rename, avoiding a clash with getNotificationDao().
     */
    @get:JvmName("notificationDaoLazy")
    private val notificationDao by lazy(NotificationDaoProvider)
    /**
     * Same JVM rename, avoiding a clash with getFollowDao().
     */
    @get:JvmName("followDaoLazy")
    private val followDao by lazy(FollowDaoProvider)


    /**
     * The first call to any of these getters triggers that DAO's lazy lookup; later calls return
     * the cached reference.
     */
    fun getFeedDao(): UserStatusDao {
        return feedDao
    }

    fun getNotificationDao(): PurchaseDao {
        return notificationDao
    }

    fun getFollowDao(): NotificationSettingDao {
        return followDao
    }

    /**
     * Replaces the whole follow table: clear runs before insertAll in one coroutine, null entries
     * are dropped, and an empty list leaves the table empty.
     */
    fun addFollowers(followersList: List<FollowersTable?>) {
        CoroutineScope(Dispatchers.Default).launch {
            getFollowDao().clear()
            getFollowDao().insertAll(followersList.filterNotNull())
        }
    }

    /**
     * The row is deleted first, inserted again and then its picUserId is marked enabled. All calls
     * run in this order inside one coroutine.
     */
    fun addFollowing(followTable: FollowersTable) {
        CoroutineScope(Dispatchers.Default).launch {
            getFollowDao().deleteSetting(followTable)
            getFollowDao().insertAll(listOf(followTable))
            // Runs after the insert so the re-inserted row is present when the enabled flag is set
            // by picUserId.
            getFollowDao().updateEnabled(true, followTable.picUserId)
        }
    }

    fun addData(notificationList: List<NotificationItem>) {
        CoroutineScope(Dispatchers.Default).launch {
            // Only notifications with all required fields are stored
            val activeList = notificationList.filter {
                it.message != null &&
                        it.body != null && it.matchId != null
                        && it.notificationType != null && it.msgType != null
            }
            // If every item is filtered out, insertAll still runs with an empty list.
            getNotificationDao().insertAll(activeList)
        }
    }

    /**
     * Each feed gets its own new single-thread executor, so there is no ordering between the
     * writes for different feeds. Null entries are skipped.
     */
    fun addFeeds(feedsList: List<UserFeedsData?>) {
        // Returns as soon as the tasks are queued, so the updates may still be running when the
        // caller continues.
        feedsList.filterNotNull().forEach { feed ->
            val executor = Executors.newSingleThreadExecutor()
            executor.execute {
                getFeedDao().updateUserRecord(feed)
            }
            // shutdown lets the queued update finish and then ends the executor's thread; without
            // it each feed would leave an idle thread behind.
            executor.shutdown()
        }
    }

    /**
     * Deletes asynchronously; the caller is not told when or whether the row is gone.
     */
    fun deleteFeedsWithID(unencryptedId: String) {
        CoroutineScope(Dispatchers.Default).launch {
            getFeedDao().deleteByPlayerId(unencryptedId)
        }
    }

    /**
     * Sets the enabled status for userId through the notification DAO, in its own coroutine.
     */
    fun updateFollow(enabled: Boolean, userId: String) {
        CoroutineScope(Dispatchers.Default).launch {
            getNotificationDao().updateStatus(enabled, userId)
        }
    }

    /**
     * Empties the feed table in a new coroutine, so it may finish after later calls made by the
     * same caller.
     */
    fun deleteFeedsTable() {
        CoroutineScope(Dispatchers.Default).launch {
            getFeedDao().clear()
        }
    }

    fun deleteNotifications() {
        CoroutineScope(Dispatchers.Default).launch {
            getNotificationDao().clear()
        }
    }

    /**
     * Suspends the caller until getAllUsers returns; the query runs in GlobalScope, so cancelling
     * the caller does not cancel the query.
     */
    suspend fun getAllFeedsFromDb(): List<UserFeedsData> {
        val deferred: Deferred<List<UserFeedsData>> =
            GlobalScope.async {
                getFeedDao().getAllUsers()
            }
        return deferred.await()
    }

    /**
     * Result pattern shared by the network methods below: observers see one ApiResponse, with data
     * on success or the error on failure.
     */
    fun getNotifications(
        lastId: String,
        country: String,
    ): MutableLiveData<ApiResponse> {
        // A new LiveData per call; it starts empty and gets its value through postValue from the
        // background coroutine.
        val notificationLiveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.Default).launch {
            when (val response = ApiService.getNotifications(lastId, country)) {
                is Result.Success -> {
                    notificationLiveData.postValue(
                        ApiResponse(response.data, null))
                }
                is Result.Error -> {
                    // An Error with a null error posts nothing, so observers of this LiveData
                    // never receive a value.
                    response.error?.let { notificationLiveData.postValue(ApiResponse(null, it)) }
                }
                else -> {}
            }
        }
        return notificationLiveData
    }

    /**
     * Fetches feeds for userId, sent as an empty string when null, stores successful results
     * locally and posts the response.
     */
    fun getFeedListRepository(userId: String?): MutableLiveData<ApiResponse> {
        val feedLiveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.Default).launch {
            // Falls back to an empty player id when there is no session user or no details.
            val playerId =
                ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: ""
            val responseData = ApiService.getUserFeeds(
                userId.orEmpty(),
                playerId
            )
            when (responseData) {
                is Result.Success -> {
                    val response: UserFeedsResponse = responseData.data
                    // Logging and storing happen only for a successful response that carries data;
                    // the response is posted in either case.
                    if (response.success && response.data != null) {
                        ServiceLocator.appComponent.logEvent(
                            "fetch_feeds",
                            null
                        )
                        addFeeds(response.data)
                        // Sync runs only when userId is null, empty or blank: null, "" and "  "
                        // all sync, while "42" does not.
                        if (userId.isNullOrEmpty()) {
                            syncFeeds(response.data)
                        } else {
                            if (userId.isBlank()) {
                                syncFeeds(response.data)
                            }
                        }
                    }
                    feedLiveData.postValue(ApiResponse(response, null))
                }
                is Result.Error -> {
                    responseData.error?.let { feedLiveData.postValue(ApiResponse(null, it)) }
                }
                else -> {}
            }
        }
        return feedLiveData
    }

    /**
     * Same request-and-post pattern as getNotifications, for the follow data of userId.
     */
    fun getFollowFollowing(userId: String): MutableLiveData<ApiResponse> {
        val socialLiveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.Default).launch {
            when (val response = ApiService.getFollowFollowing(userId)) {
                is Result.Success -> {
                    socialLiveData.postValue(ApiResponse(response.data, null))
                }
                is Result.Error -> {
                    response.error?.let { socialLiveData.postValue(ApiResponse(null, it)) }
                }
                else -> {}
            }
        }
        return socialLiveData
    }

    /**
     * Paging reads come straight from the notification DAO; this repository adds no filtering or
     * mapping.
     */
    fun getNotificationPagingFactory(): DataSource.Factory<Int, NotificationItem> {
        return getNotificationDao().getPagedPurchases()
    }

    /**
     * Both follow lists are the follow DAO's own LiveData, returned without wrapping.
     */
    fun getFollowers(): LiveData<List<FollowersTable>> {
        return getFollowDao().observeActive()
    }

    fun getFollowing(): LiveData<List<FollowersTable>> {
        return getFollowDao().observeAll()
    }

    /**
     * Only sends the request and posts the result; it does not touch the local follow table.
     */
    fun followUnFollow(followRequest: FollowRequest): MutableLiveData<ApiResponse> {
        val socialLiveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.Default).launch {
            when (val response = ApiService.followUnFollow(followRequest)) {
                is Result.Success -> {
                    socialLiveData.postValue(ApiResponse(response.data, null))
                }
                is Result.Error -> {
                    response.error?.let { socialLiveData.postValue(ApiResponse(null, it)) }
                }
                else -> {}
            }
        }
        return socialLiveData
    }

    /**
     * On a successful event the feed is dropped locally and the feed list is fetched again; the
     * result is posted either way.
     */
    fun sendFeedEvent(feedEventRequest: FeedEventRequest, userFeedsData: UserFeedsData): MutableLiveData<ApiResponse> {
        val feedEventLiveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.Default).launch {
            when (val response = ApiService.sendFeedEvent(feedEventRequest)) {
                is Result.Success -> {
                    val eventResponse = response.data
                    if (eventResponse.success) {
                        // This delete runs inside the current coroutine, while deleteFeedsTable
                        // and getFeedListRepository each start their own, so the clear and the
                        // refetch are not ordered.
                        getFeedDao().deleteByPlayerId(userFeedsData.unencryptedId)
                        deleteFeedsTable()
                        // The returned LiveData is dropped; the refetch matters only for what it
                        // writes to the database and syncs.
                        getFeedListRepository(null)
                    }
                    feedEventLiveData.postValue(ApiResponse(eventResponse, null))
                }
                is Result.Error -> {
                    response.error?.let { feedEventLiveData.postValue(ApiResponse(null, it)) }
                }
                else -> {}
            }
        }
        return feedEventLiveData
    }

    fun getUserDetails(playerId: String?): MutableLiveData<ApiResponse> {
        val userLiveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.Default).launch {
            // A null playerId is sent as an empty string.
            when (val response = ApiService.getUserDetails(playerId.orEmpty())) {
                is Result.Error -> {
                    response.error?.let { userLiveData.postValue(ApiResponse(null, it)) }
                }
                is Result.Success -> {
                    val userData: GetUserDetailsResponse = response.data
                    // Only the own profile (no player id) is cached
                    if (userData.success && playerId == null) {
                        ServiceLocator.sessionComponent.userDetails = userData
                    }
                    userLiveData.postValue(ApiResponse(userData, null))
                }
                else -> {}
            }
        }
        return userLiveData
    }

    fun updateUserDetails(getUserDetailsResponse: GetUserDetailsResponse): MutableLiveData<ApiResponse> {
        val userDetailsLiveData = MutableLiveData<ApiResponse>()
        // Without cached details nothing is compared or sent
        val prevResponse = ServiceLocator.sessionComponent.userDetails?.data
            ?: return userDetailsLiveData
        // A null here means the field is left out of the request, so a value changed to null is
        // also left out.
        var interests: ArrayList<String?>? = null
        var height: String? = null
        var school: String? = null
        var images: ArrayList<String>? = null
        var myPhilosophy: HashMap<String,Int>? = null
        var aboutMe: String? = null
        var name: String? = null
        var age: Int? = null
        var jobTitle: String? = null
        var location: Location2? = null
        var country: String? = null
        var city: String? = null
        var areaCode: Int? = null
        var number: String? = null
        var locale: String? = null
        var emailId: String? = null
        var preferredQna: List<String>? = null

        // Only fields that differ from the cached profile are sent
            if (getUserDetailsResponse.data?.interests != prevResponse.interests) {
                // Lists are compared as wholes; when they differ, the keys of all selected
                // interests are sent, not just the changed ones. Example: selecting one more
                // interest sends every selected key.
                interests = ArrayList<String?>()
                getUserDetailsResponse.data?.interests?.filter { it.selected == true }
                    ?.forEach { item -> interests.add(item.key) }
            }
            // Height and the scalar fields below follow the same rule: the new value is copied
            // only when it differs from the cached one.
            if (getUserDetailsResponse.data?.height != prevResponse.height) {
                height = getUserDetailsResponse.data?.height
            }
            if (getUserDetailsResponse.data?.school != prevResponse.school) {
                school = getUserDetailsResponse.data?.school
            }
            if (getUserDetailsResponse.data?.images != prevResponse.images) {
                images = getUserDetailsResponse.data?.images
            }
        if (getUserDetailsResponse.data?.myPhilosophy != prevResponse.myPhilosophy) {
            // Builds a key-to-index map of the selected entries; entries without a key or an index
            // are skipped. Example: selected {key "a", index 2} gives {"a": 2}.
            myPhilosophy = HashMap()
            getUserDetailsResponse.data?.myPhilosophy?.filter { it.selected }
                ?.forEach { item -> item.key?.let { key -> item.index?.let { myPhilosophy.put(key, it) } } }
        }
            if (getUserDetailsResponse.data?.aboutMe != prevResponse.aboutMe) {
                aboutMe = getUserDetailsResponse.data?.aboutMe
            }
            if (getUserDetailsResponse.data?.name != prevResponse.name) {
                name = getUserDetailsResponse.data?.name
            }
            if (getUserDetailsResponse.data?.age != prevResponse.age) {
                age = getUserDetailsResponse.data?.age
            }
            if (getUserDetailsResponse.data?.jobTitle != prevResponse.jobTitle) {
                jobTitle = getUserDetailsResponse.data?.jobTitle
            }
            if (getUserDetailsResponse.data?.location != prevResponse.location) {
                // city, country and areaCode are sent only when location differs; they are never
                // compared on their own.
                location = getUserDetailsResponse.data?.location
                city = getUserDetailsResponse.data?.city
                country = getUserDetailsResponse.data?.country
                areaCode = getUserDetailsResponse.data?.areaCode
            }
            if (getUserDetailsResponse.data?.phoneNumber != prevResponse.phoneNumber) {
                number = getUserDetailsResponse.data?.phoneNumber
            }
        if (getUserDetailsResponse.data?.emailId != prevResponse.emailId) {
            emailId= getUserDetailsResponse.data?.emailId
        }
            if (getUserDetailsResponse.data?.locale != prevResponse.locale) {
                locale = getUserDetailsResponse.data?.locale
            }
        if (getUserDetailsResponse.data?.preferredQna != prevResponse.preferredQna) {
            // The codes of every selected question, across all categories.
            preferredQna = getUserDetailsResponse.data?.preferredQna?.values?.flatten()?.filter { it.selected }?.mapNotNull { it.code }
        }
        // When nothing differs no request is made and the value is set at once with setValue,
        // which LiveData allows only on the main thread.
        if (interests == null
            && height == null
            && school == null
            && images == null
            && myPhilosophy == null
            && aboutMe == null
            && name == null
            && age == null
            && jobTitle == null
            && location == null
            && number == null && emailId ==null && city ==null && country == null && areaCode ==null && locale == null && preferredQna == null
        ) {
            userDetailsLiveData.value = ApiResponse(EditUserDetailsResponse("",true), null)
            return userDetailsLiveData
        }

        CoroutineScope(Dispatchers.Default).launch {
            // Unchanged fields stay null here, and null interest entries are dropped before
            // sending.
            val request = EditUserDetailsRequest(
                aboutMe = aboutMe,
                age = age,
                height = height,
                images = images,
                interests = interests?.filterNotNull(),
                jobTitle = jobTitle,
                myPhilosophy = myPhilosophy,
                name =  name,
                school = school,
                phoneNumber = number,
                emailId = emailId,
                city = city,
                country = country,
                areaCode = areaCode,
                location = location,
                locale = locale,
                preferredQna = preferredQna)
            when (val response = ApiService.updateUserDetails(request)) {
                is Result.Success -> {
                    val editResponse = response.data
                    if (editResponse.success) {
                        // The cache becomes the submitted object, so the next update diffs against
                        // these edited values.
                        ServiceLocator.sessionComponent.userDetails = getUserDetailsResponse
                    }
                    userDetailsLiveData.postValue(ApiResponse(editResponse, null))
                }
                is Result.Error -> {
                    response.error?.let { userDetailsLiveData.postValue(ApiResponse(null, it)) }
                }
                else -> {}
            }
        }
        return userDetailsLiveData
    }

    /**
     * Reinserts every stored feed that is not equal to an entry of feedsList. Example: stored A,
     * B, C and feedsList A, B gives one insertUser call, for C.
     */
    fun syncFeeds(feedsList: List<UserFeedsData?>) {
        CoroutineScope(Dispatchers.Default).launch {
            val allFeeds = getAllFeedsFromDb()
                .filter { it !in feedsList }
            allFeeds.forEach { feed -> getFeedDao().insertUser(feed) }
        }
    }

    /**
     * Deletes follow rows via deleteByName with userId, asynchronously.
     */
    fun removeFollower(userId: String) {
        CoroutineScope(Dispatchers.Default).launch {
            getFollowDao().deleteByName(userId)
        }
    }
}
