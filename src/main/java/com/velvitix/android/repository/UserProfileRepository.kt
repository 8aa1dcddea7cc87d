/*
 * Fetches the user's feed, profile and feed events through the data-source calls, and keeps a
 * local feed table in step through a Room-style DAO. Each network method starts an IO coroutine,
 * returns a MutableLiveData at once, and later posts an ApiResponse holding either the response or
 * the error. A first-page feed fetch queues the items for insertion and prunes stored rows that
 * are absent from that page. A successful feed event deletes the acted-on row, trims the table and
 * fetches the first page again. Profile saves diff the edited profile against the one cached on
 * the session manager and send only the changed fields.
 */
package com.velvitix.android.repository

import androidx.lifecycle.MutableLiveData
import com.velvitix.android.DataSources.getFeedsListByUser
import com.velvitix.android.DataSources.getUserDetails
import com.velvitix.android.DataSources.handleFeedEvent
import com.velvitix.android.DataSources.saveEditUserDetails
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Network.Result
import com.velvitix.android.Utils.analytics
import com.velvitix.android.Utils.velvitixDb
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.local.dao.UserFeedsDao
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.PreferredQnAObject
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.editUserDetails.request.EditUserDetailsRequest
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse
import com.velvitix.android.data.remote.feed.feedEvents.request.FeedEventRequest
import com.velvitix.android.data.remote.feed.getUserFeeds.UserFeedsData
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class UserProfileRepository {

    /**
     * Built on first access from the shared database object, so creating the repository does not
     * touch the database.
     */
    val userFeedsDao: UserFeedsDao by lazy {
        velvitixDb.userFeedsDao()
    }

    /**
     * Calls the DAO's deleteFeedsExceptTop20 on its own IO coroutine and returns without waiting,
     * so callers cannot tell when the delete has finished.
     */
    fun deleteFeedsTable() {
        CoroutineScope(Dispatchers.IO).launch {
            userFeedsDao.deleteFeedsExceptTop20()
        }
    }

    /**
     * Runs the DAO's full-table delete on a fire-and-forget IO coroutine.
     */
    fun deleteAllFeeds() {
        CoroutineScope(Dispatchers.IO).launch {
            userFeedsDao.deleteFeedsTable()
        }
    }

    /**
     * Removes the row whose unencryptedId matches, on a fire-and-forget IO coroutine.
     */
    fun deleteFeedsWithID(unencryptedId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            userFeedsDao.deleteFeedWithId(unencryptedId)
        }
    }

    fun addFeeds(feedsList: List<UserFeedsData>) {
        val executor = Executors.newSingleThreadExecutor()
        for (feeds in feedsList) {
            // All feeds share one single-thread executor, so inserts run in list order, and the
            // call returns before they finish.
            executor.execute {
                userFeedsDao.addFeed(feeds)
            }
        }
        // Shutdown refuses new tasks but still runs the inserts already queued; the thread ends
        // after the last one.
        executor.shutdown()
    }

    /**
     * The DAO query runs in a GlobalScope async, and this function suspends until the whole table
     * comes back as a list.
     */
    suspend fun getAllFeedsFromDb(): List<UserFeedsData> {
        return GlobalScope.async {
            userFeedsDao.getAllFeeds()
        }.await()
    }

    /**
     * A null or blank lastid means the first page, which is also the only case that prunes the
     * table.
     */
    fun getFeedListRepository(lastid: String?): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            // The player id falls back to an empty string when the session holds no user data.
            val result = getFeedsListByUser(lastid, sessionManager.userData?.userDetails?.playerId
                    ?: "")
            when (result) {
                is Result.Success -> {
                    val userFeedsResponse = result.data
                    userFeedsResponse.let {
                        // Only a successful response that carries data is stored, but the response
                        // is posted in either case, so observers also receive success=false
                        // replies.
                        if (it.success && it.data != null) {
                            analytics.logAnalyticsEvent(
                                "fetch_feeds",
                                null
                            )
                            addFeeds(it.data)
                            // Pruning is limited to the first page because syncFeeds keeps only
                            // the rows in the list it is given; running it on a later page would
                            // delete the rows from earlier pages.
                            if (lastid.isNullOrBlank()) {
                                syncFeeds(it.data)
                            }
                        }
                        liveData.postValue(ApiResponse(userFeedsResponse, null))
                    }
                }
                is Result.Error -> {
                    // When the error is null, nothing is posted and the observer never receives a
                    // value.
                    val error = result.error
                    error?.let {
                        liveData.postValue(ApiResponse(null, it))
                    }
                }

            }
        }
        return liveData
    }

    /**
     * Rows are matched with UserFeedsData equality. For example, if the table holds A, B and C and
     * the list is B, C and D, only A is deleted. Adding D is left to addFeeds.
     */
    fun syncFeeds(feedsList: List<UserFeedsData>) {
        CoroutineScope(Dispatchers.IO).launch {
            val mFeedsList = getAllFeedsFromDb()
            val removeUserFeeds: Set<UserFeedsData> =
                mFeedsList.subtract(feedsList)
            removeUserFeeds.forEach { feeds ->
                userFeedsDao.deleteFeed(feeds)
            }
        }
    }

    /**
     * On success the acted-on row is deleted, the table is trimmed, and the first page is fetched
     * again. The LiveData from that refetch is discarded, so its only effect is the store and
     * prune it performs.
     */
    fun handleFeedEvents(
        feedEventRequest: FeedEventRequest,
        userFeedsData: UserFeedsData
    ): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val result = handleFeedEvent(feedEventRequest)
            when (result) {
                is Result.Success -> {
                    val data = result.data
                    data.let {
                        if (it.success) {
                            // This delete runs inside the current coroutine. deleteFeedsTable and
                            // getFeedListRepository each launch their own coroutine and return
                            // immediately, so no order is enforced among the three steps.
                            userFeedsDao.deleteFeedWithId(userFeedsData.unencryptedId)
                            deleteFeedsTable()
                            getFeedListRepository(null)
                        }
                        // Posted whether or not success is true.
                        liveData.postValue(ApiResponse(it, null))
                    }
                }
                is Result.Error -> {
                    val error = result.error
                    error?.let {
                        liveData.postValue(ApiResponse(null, it))
                    }
                }
            }
        }
        return liveData
    }

    /**
     * A null userId means the caller's own profile. Only that successful response is cached on the
     * session manager, and saveUserProfile later diffs against it.
     */
    fun getUserDetailsFromApi(userId: String?): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val result = getUserDetails(userId)
            when (result) {
                is Result.Error -> {
                    val error = result.error
                    error?.let {
                        liveData.postValue(ApiResponse(null, it))
                    }
                }
                is Result.Success -> {
                    val data = result.data
                    data.let {
                        if (it.success && userId == null) {
                            sessionManager.getUserDetailsResponse = it
                        }
                        liveData.postValue(ApiResponse(it, null))
                    }
                }
            }
        }
        return liveData
    }

    fun saveUserProfile(getUserDetailsResponse: GetUserDetailsResponse): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        // With no cached profile or cached data, the method posts nothing and the returned
        // LiveData never receives a value.
        if (sessionManager.getUserDetailsResponse != null && sessionManager.getUserDetailsResponse!!.data != null) {
            val commonDetails = sessionManager.getUserDetailsResponse!!.data
            // Only the fields that differ from the cached profile are sent; the rest stay null
            var interests: ArrayList<String>? = null
            // The lists are compared by equals. When they differ, the payload is the keys of the
            // selected entries, so a change with nothing selected sends an empty list rather than
            // null.
            if (getUserDetailsResponse.data?.interests != commonDetails!!.interests) {
                interests = ArrayList()
                getUserDetailsResponse.data?.interests?.forEach { interest ->
                    if (interest.selected)
                        interests.add(interest.key)
                }
            }
            var myBestTrait: String? = null
            // This is a single choice: the last selected key wins. If the value changed but
            // nothing is selected, the field stays null, which is the same as leaving it
            // unchanged.
            if (getUserDetailsResponse.data?.myBestTrait != commonDetails.myBestTrait) {
                getUserDetailsResponse.data?.myBestTrait?.forEach { trait ->
                    if (trait.selected)
                        myBestTrait = trait.key
                }
            }
            var height: String? = null
            if (getUserDetailsResponse.data?.height != commonDetails.height)
                height = getUserDetailsResponse.data?.height
            var school: String? = null
            if (getUserDetailsResponse.data?.school != commonDetails.school)
                school = getUserDetailsResponse.data?.school
            var images: ArrayList<String>? = null
            if (getUserDetailsResponse.data?.images != commonDetails.images)
                images = getUserDetailsResponse.data?.images as ArrayList<String>
            var myPhilosophy: HashMap<String, Int>? = null
            // Maps each selected key to its index; selected entries that have no index are
            // skipped.
            if (getUserDetailsResponse.data?.myPhilosophy != commonDetails.myPhilosophy) {
                myPhilosophy = HashMap()
                getUserDetailsResponse.data?.myPhilosophy?.forEach { philosophy ->
                    if (philosophy.selected && philosophy.index != null)
                        myPhilosophy[philosophy.key] = philosophy.index!!
                }
            }
            var aboutMe: String? = null
            if (getUserDetailsResponse.data?.aboutMe != commonDetails.aboutMe)
                aboutMe = getUserDetailsResponse.data?.aboutMe

            var name: String? = null
            if (getUserDetailsResponse.data?.name != commonDetails.name)
                name = getUserDetailsResponse.data?.name

            var age: Int? = null
            if (getUserDetailsResponse.data?.age != commonDetails.age)
                age = getUserDetailsResponse.data?.age

            var loginReason: String? = null
            if (getUserDetailsResponse.data?.loginReason != commonDetails.loginReason) {
                getUserDetailsResponse.data?.loginReason?.forEach { reason ->
                    if (reason.selected)
                        loginReason = reason.key
                }
            }
            var jobTitle: String? = null
            if (getUserDetailsResponse.data?.jobTitle != commonDetails.jobTitle)
                jobTitle = getUserDetailsResponse.data?.jobTitle

            var chatmateTrait: String? = null
            if (getUserDetailsResponse.data?.chatmateTrait != commonDetails.chatmateTrait) {
                getUserDetailsResponse.data?.chatmateTrait?.forEach { trait ->
                    if (trait.selected)
                        chatmateTrait = trait.key
                }
            }

            // When nothing differs, a local success response with an empty message is posted and
            // no request is made. preferredQna has no diff variable, so it is compared directly
            // here.
            if (interests == null && myBestTrait == null && height == null && school == null && images == null && myPhilosophy == null && aboutMe == null &&
                name == null && age == null && loginReason == null && jobTitle == null && chatmateTrait == null && getUserDetailsResponse.data?.preferredQna == commonDetails.preferredQna
            )
                liveData.postValue(ApiResponse(EditUserDetailsResponse("", true), null)) else {

                CoroutineScope(Dispatchers.IO).launch {
                    // preferredQna is always sent as the full list of selected codes, never as a
                    // diff, and it is null when nothing is selected.
                    val qnalist = getSelectedqna(getUserDetailsResponse.data?.preferredQna)
                    val editUserDetailsRequest = EditUserDetailsRequest(
                        aboutMe = aboutMe,
                        age = age,
                        chatmateTrait = chatmateTrait,
                        height = height,
                        images = images,
                        interests = interests,
                        jobTitle = jobTitle,
                        loginReason = loginReason,
                        myBestTrait = myBestTrait,
                        myPhilosophy = myPhilosophy,
                        name = name,
                        school = school,
                        preferredQna = qnalist
                    )
                    val result = saveEditUserDetails(editUserDetailsRequest)
                    when (result) {
                        is Result.Error -> {
                            val error = result.error
                            error?.let {
                                liveData.postValue(ApiResponse(null, it))
                            }
                        }
                        is Result.Success -> {
                            val editUserDetailsResponse = result.data
                            editUserDetailsResponse.let {
                                // The cache is replaced only on success, so the next save diffs
                                // against what the server accepted.
                                if (it.success)
                                    sessionManager.getUserDetailsResponse = getUserDetailsResponse
                                liveData.postValue(ApiResponse(it, null))
                            }
                        }
                    }
                }
            }
        }
        return liveData
    }

    /**
     * Collects the codes of the selected entries from every group, in the map's iteration order.
     * For example, {a:[x selected, y], b:[z selected]} gives [x.code, z.code]. A null map or no
     * selections gives null.
     */
    suspend fun getSelectedqna(preferredQna: HashMap<String, MutableList<PreferredQnAObject>>?): ArrayList<String>? {
        return GlobalScope.async {
            val selectedQnaList = ArrayList<String>()
            preferredQna?.values?.forEach { qnaList ->
                selectedQnaList.addAll(qnaList.filter { it.selected }.map { it.code })
            }
            if (selectedQnaList.isEmpty()) null else selectedQnaList
        }.await()
    }

}
