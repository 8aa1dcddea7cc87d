/*
 * Keeps a local friends table and a session-held list of pushed Facebook friends in step with the
 * game server. Each call starts its own CoroutineScope on IO that no caller holds, so nothing
 * cancels the work. Fetch and link hand back a LiveData at once and later post an ApiResponse
 * carrying either data or an error. Fetched friends go into the DAO, which also backs the paged
 * factories the UI reads. Adding Facebook friends filters out ids already in the saved list, sends
 * only the rest, and appends them to that list when the server reports success.
 */
package com.velvitix.android.repository

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.velvitix.android.DataModels.GetGameFriends.Request.Body
import com.velvitix.android.DataModels.GetGameFriends.Request.GetGameFriendsRequest
import com.velvitix.android.DataModels.GetGameFriends.Response.Friend
import com.velvitix.android.DataModels.GetGameFriends.Response.GetGameFriendsResponse
import com.velvitix.android.DataModels.LinkFbAccount.Request.LinkFbAccountRequest
import com.velvitix.android.DataModels.RemoveFriends.Response.RemoveFriendsResponse
import com.velvitix.android.DataModels.UpdateGameFriends.Request.UpdateGameFriendsRequest
import com.velvitix.android.DataSources.getGameFriends
import com.velvitix.android.DataSources.linkFbAccount
import com.velvitix.android.DataSources.updateGameFriends
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Network.Result
import com.velvitix.android.Utils.analytics
import com.velvitix.android.Utils.velvitixDb
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.local.dao.FriendsDao
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FriendsRepository {

    /**
     * Lazy, so the database is only opened when a friend operation first needs the DAO.
     */
    val friendsDao: FriendsDao by lazy { velvitixDb.friendsDao() }

    fun updateFriend(friend: Friend) {
        CoroutineScope(IO).launch {
            friendsDao.updateFriend(friend)
        }
    }

    /**
     * If the session has no user data, no request is made and the returned LiveData never receives
     * a value. A missing playerId is sent as an empty string.
     */
    fun fetchFriends(): MutableLiveData<ApiResponse> {
        var mutableLiveData = MutableLiveData<ApiResponse>()
        CoroutineScope(IO).launch {
            val userData = sessionManager.getUserData()
            if (userData != null) {
                val body: Body =
                    Body(userData.userDetails?.playerId
                        ?: "")
                val request: GetGameFriendsRequest =
                    GetGameFriendsRequest(
                        userData.authentication,
                        body
                    )

                withContext(Dispatchers.Main) {
                    val response = getGameFriends(request)
                    if (response is Result.Success) {
                        response.data as GetGameFriendsResponse
                        // Friends are stored only when the server reports success and returns at
                        // least one friend.
                        if (response.data.success && !response.data.friends.isNullOrEmpty()) {
                            analytics.logAnalyticsEvent(
                                "fetch_fb_friends",
                                null
                            )
                            saveFriendsDb(response.data.friends)
                        } else {
                            analytics.logAnalyticsEvent(
                                "fetch_fb_friends_failed",
                                null
                            )
                        }
                        // Posted for every Success result, even when the success flag is false, so
                        // observers must check the flag themselves.
                        mutableLiveData?.postValue(ApiResponse(response.data, null))
                    }
                    // An Error whose error field is null posts nothing, which leaves observers
                    // waiting.
                    if (response is Result.Error) {
                        response?.error?.let { error ->
                            analytics.logAnalyticsEvent(
                                "fetch_fb_friends_failed",
                                null
                            )
                            mutableLiveData?.postValue(ApiResponse(null, error))
                        }
                    }
                }
            }
        }
        return mutableLiveData
    }

    /**
     * The insert runs in its own coroutine, so fetchFriends posts its result without waiting for
     * the rows to be written. Paged observers see the friends only after the insert completes.
     */
    private fun saveFriendsDb(friends: List<Friend>) {
        CoroutineScope(IO).launch {
            friendsDao.addFriends(friends)
        }
    }

    fun getAllFriendsPaged(): DataSource.Factory<Int, Friend> {
        return friendsDao.getAllFriendsPaged()
    }

    /**
     * The name is passed to the DAO unchanged. How it matches against friends is defined by the
     * DAO query.
     */
    fun getAllFriendsWithName(name:String): DataSource.Factory<Int, Friend> {
        return friendsDao.getFriendsWithName(name)
    }

    fun linkFaceBookAccount(
        id: String,
        email: String?
    ): MutableLiveData<ApiResponse> {
        var mutableLiveData = MutableLiveData<ApiResponse>()

        // Without a playerId in the session, nothing is launched and the LiveData stays empty.
        sessionManager.getUserData()?.userDetails?.playerId?.let { playerId ->
            CoroutineScope(IO).launch {
                val linkFbAccountRequest =
                    LinkFbAccountRequest(
                        id,
                        "android",
                        playerId,
                        null,
                        email
                    )

                val response = linkFbAccount(linkFbAccountRequest)
                if (response is Result.Success) {
                    response.data as RemoveFriendsResponse
                    mutableLiveData?.postValue(ApiResponse(response.data, null))
                }
                if (response is Result.Error) {
                    response?.error?.let { error ->
                        mutableLiveData?.postValue(ApiResponse(null, error))
                    }
                }
            }
        }

        return mutableLiveData
    }

    fun addFaceBookFriends(friendsList: List<Friend>) {
        CoroutineScope(IO).launch {
            //compare new friends with already added friends
            val savedFriends = sessionManager.getSavedFriendList
            val diffFriends = mutableListOf<Friend>()
            // Matches by id against every saved friend. For example, saved ids {1, 2} and incoming
            // {2, 3} give diff {3}. Duplicates within friendsList itself are not removed, so
            // incoming {3, 3} gives diff {3, 3}.
            friendsList.forEach { facebookFriend ->
                var isAlreadyAdded = false
                savedFriends.forEach { savedFriend ->
                    if (facebookFriend.id == savedFriend.id) {
                        isAlreadyAdded = true
                    }
                }
                if(!isAlreadyAdded){
                    diffFriends.add(facebookFriend)
                }
            }
            Log.e("allFriend", "" + savedFriends)
            Log.e("diffFriends", "" + diffFriends)

            // When every incoming friend is already saved, no request is sent.
            if(diffFriends.isEmpty()) return@launch
            sessionManager.getUserData()?.userDetails?.playerId?.let { playerId ->
                val body: com.velvitix.android.DataModels.UpdateGameFriends.Request.Body =
                    com.velvitix.android.DataModels.UpdateGameFriends.Request.Body(
                        diffFriends,
                        playerId
                    )
                // Missing user data or a null authentication ends the coroutine quietly, with no
                // request sent and no change to the saved list.
                val userData = sessionManager.getUserData() ?: return@launch
                val request: UpdateGameFriendsRequest =
                    UpdateGameFriendsRequest(
                        userData.authentication ?: return@launch,
                        body
                    )

                val response = updateGameFriends(request)
                if (response is Result.Success) {
                    val responseObject = response.data as EditUserDetailsResponse
                    // The saved list grows only after a reported success. If the call fails, the
                    // same friends stay in the diff and are sent again on the next call.
                    if (responseObject.success) {
                        val savedList = sessionManager.getSavedFriendList
                        savedList.addAll(diffFriends)
                        // Written back through the session property so the larger list is kept
                        // there. A plain in-place change is not relied on to persist.
                        sessionManager.getSavedFriendList = savedList
                    }
                }else if (response is Result.Error) {
                    if (response.error != null) {
                        response.error
                    }
                }
            }
        }
    }

}
