/*
 * Handles the player's friends: it pages friend profiles out of the local profile table, writes
 * friends into that table, and calls the backend to link a Facebook account, fetch game friends
 * and register new friends. Every database write and network call runs in a new coroutine on the
 * IO dispatcher, so each method returns before its work finishes. Callers that need an outcome
 * observe the returned MutableLiveData, which receives at most one ApiResponse. Friends fetched by
 * fetchFacebookFriends go into the database through saveFriendsDb, and the paged factories then
 * expose them. The session component supplies the player id and authentication, and it also holds
 * the saved game-friend list that addFaceBookFriends reads and extends.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import app.data.dao.ProfileDao
import app.friends.model.Friend
import app.friends.model.GetGameFriendsResponse
import app.model.linkfb.request.LinkFbAccountRequest
import app.model.friends.response.RemoveFriendsResponse
import app.net.friends.Body as UpdateGameFriendsBody
import app.net.friends.UpdateGameFriendsRequest
import app.network.api.ApiService
import app.network.game.Body as GetGameFriendsBody
import app.network.game.GetGameFriendsRequest
import app.user.response.EditUserDetailsResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FriendsRepository {
    /**
     * The DAO is resolved on first use, not at construction, so ServiceLocator's database must be
     * ready before any method that touches dao runs.
     */
    val dao: ProfileDao by lazy { ServiceLocator.velvitixDb.profileDao }

    private fun saveFriendsDb(response: List<Friend>) {
        // Fire-and-forget: the caller gets no signal when the insert completes or fails.
        CoroutineScope(IO).launch {
            dao.insertAll(response)
        }
    }

    fun friendsDataSource(): DataSource.Factory<Int, Friend> {
        val pagedProfiles = dao.getAllProfiles()
        return pagedProfiles
    }


    /**
     * Sends only the friends whose id is not already in the session's saved list, then appends
     * them to that list once the server reports success. For example, incoming ids 1, 2 and 3 with
     * saved id 2 sends 1 and 3.
     */
    fun addFaceBookFriends(friendsList: List<Friend>) {
        CoroutineScope(IO).launch {
            //Check if its already present
            val localFriends = ServiceLocator.sessionComponent.getSavedGameFriends()
            val newFriends: ArrayList<Friend> = ArrayList()
            for (friend in friendsList) {
                var isDuplicate = false
                for (previousFriend in localFriends) {
                    if (friend.id == previousFriend.id) {
                        isDuplicate = true
                    }
                }
                if (!isDuplicate) {
                    newFriends.add(friend)
                }
            }
            localFriends.toString()
            newFriends.toString()
            // With nothing new to send, the method stops here, so no request is made and the saved
            // list stays the same.
            if (newFriends.isEmpty())
                return@launch

            // A missing player id or missing authentication also ends the coroutine silently.
            val playerId = ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: return@launch
            val body = UpdateGameFriendsBody(newFriends, playerId)
            val auth = ServiceLocator.sessionComponent.userData?.authentication ?: return@launch
            val req = UpdateGameFriendsRequest(auth, body)
            when (val result = ApiService.updateGameFriends(req)) {
                is Result.Success<*> -> {
                    // This unchecked cast assumes updateGameFriends yields an
                    // EditUserDetailsResponse on success.
                    result as Result.Success<EditUserDetailsResponse>
                    if (result.data.success) {
                        // The saved list is read again here instead of reusing localFriends, so
                        // the new friends are appended to whatever the session holds at the moment
                        // the request succeeds.
                        var prevFriends = ServiceLocator.sessionComponent.getSavedGameFriends()
                        prevFriends.addAll(newFriends)
                        ServiceLocator.sessionComponent.setSavedGameFriends(prevFriends)
                    }
                }
                is Result.StatusCode -> {}
                is Result.Error -> {
                    val error = result.error
                    if (error != null) {
                        // errors are ignored here
                    }
                }
            }
        }
    }

    /**
     * Writes one profile in the background, in the same fire-and-forget way as saveFriendsDb.
     */
    fun updateFriend(friend: Friend) {
        CoroutineScope(IO).launch {
            dao.insertProfile(friend)
        }
    }

    fun linkFacebookAccount(
        id: String,
        userId: String?
    ): MutableLiveData<ApiResponse> {

        val data = MutableLiveData<ApiResponse>()
        // Without a player id, the returned LiveData never receives a value, and no request is
        // sent.
        val playerId = ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: return data
        CoroutineScope(IO).launch {
            // The platform is always sent as "android", and the fourth request field is always
            // null.
            val request = LinkFbAccountRequest(id, "android", playerId, null, userId)
            when (val result = ApiService.linkFbAccount(request)) {
                is Result.Success<*> -> {
                    result as Result.Success<RemoveFriendsResponse>
                    data.postValue(
                        ApiResponse(
                            response = result.data,
                            error = null
                        )
                    )
                }
                is Result.StatusCode -> {
                    val code = result.code
                    // A status code or error with a null payload posts nothing, so observers keep
                    // waiting.
                    if (code != null) {
                        data.postValue(
                            ApiResponse(
                                response = null,
                                error = null,
                                statusCode = code
                            )
                        )
                    }
                }
                is Result.Error -> {
                    val error = result.error
                    if (error != null) {
                        data.postValue(
                            ApiResponse(
                                response = null,
                                error = error
                            )
                        )
                    }
                }
            }
        }
        return data
    }

    /**
     * Without session user data, nothing is posted. A missing player id is sent as an empty
     * string.
     */
    fun fetchFacebookFriends(): MutableLiveData<ApiResponse> {
        val data = MutableLiveData<ApiResponse>()
        CoroutineScope(IO).launch {
            val auth = ServiceLocator.sessionComponent.userData ?: return@launch
            val playerId = auth.userDetails?.playerId ?: ""
            val request = GetGameFriendsRequest(auth.authentication, GetGameFriendsBody(playerId))
            // The request and its result handling run on the main dispatcher. postValue still
            // delivers asynchronously to observers.
            withContext(Main) {
                when (val result = ApiService.getGameFriends(request)) {
                    is Result.Success<*> -> {
                        result as Result.Success<GetGameFriendsResponse>
                        // On success, the response is posted even when the success flag is false
                        // or the friend list is empty. Only the event that gets logged differs.
                        if (result.data.success && !result.data.friends.isNullOrEmpty()) {
                            ServiceLocator.appComponent.logEvent("fetch_fb_friends", null)
                            // The non-null assertion holds because of the isNullOrEmpty check
                            // above. saveFriendsDb starts its own IO coroutine, so the insert does
                            // not run on Main.
                            saveFriendsDb(result.data.friends!!)

                        } else {
                            ServiceLocator.appComponent.logEvent("fetch_fb_friends_failed", null)
                        }
                        data.postValue(ApiResponse(response = result.data, error = null))

                    }
                    is Result.StatusCode -> {
                        val code = result.code
                        if (code != null) {
                            data.postValue(
                                ApiResponse(
                                    response = null,
                                    error = null,
                                    statusCode = code
                                )
                            )
                        }
                    }
                    is Result.Error -> {
                        val error = result.error
                        if (error != null) {
                            // Errors that carry a payload are logged as failures, but status-code
                            // results are not.
                            ServiceLocator.appComponent.logEvent("fetch_fb_friends_failed", null)
                            data.postValue(
                                ApiResponse(
                                    response = null,
                                    error = error
                                )
                            )
                        }
                    }
                }
            }
        }
        return data
    }


    /**
     * Paging factory filtered by name. The matching rule is set by getPagedProfilesByChat in the
     * DAO.
     */
    fun searchFriendsDataSource(name: String): DataSource.Factory<Int, Friend> {
        return dao.getPagedProfilesByChat(name)
    }




}
