package app.network.api

import app.feed.event.request.FeedEventRequest
import app.feed.event.response.FeedEventResponse
import app.follow.FollowResponse
import app.transactions.GiftCoinsResponse
import app.user.response.EditUserDetailsResponse
import app.video.dto.VideoRoomResponse
import logging.api.LogApiRequest
import app.model.friends.response.RemoveFriendsResponse
import app.client.core.model.linkfb.request.LinkFbAccountRequest
import app.client.core.model.linkwebuser.request.LinkWebUserRequest
import app.client.core.model.location.LocationUpdateRequest
import app.client.core.model.room.request.JoinRoomRequest
import app.room.response.CreateTalkRoomResponse
import app.network.request.ChatRequest
import app.network.response.ChatResponse
import com.google.gson.Gson
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.ResponseBody

/**
 * Each call is started in GlobalScope and awaited, so cancelling the caller's coroutine stops the
 * wait but never the request itself.
 */
object ApiService {
    /**
     * No second argument is passed, so executeCall uses its default for it here and in logApiFail.
     */
    suspend fun getUserDetails(userId: String): Result<GetUserDetailsResponse> = GlobalScope.async {
        val call = ServiceLocator.networkClient.userApi().getUserDetails(userId)
        executeCall(call)
    }.await()

    suspend fun getWatchTogetherChat(payload: ChatRequest): Result<ChatResponse> = GlobalScope.async {
        val call = ServiceLocator.networkClient.watchTogetherApi().getWatchTogetherChat(payload)
        // Gson turns null into the four-character text "null", so the payload is not handed on
        // here, nor in getVideoRoomList or joinRoom.
        executeCall(call, Gson().toJson(null))
    }.await()

    suspend fun getVideoRoomList(playlistId: String, pageToken: String): Result<VideoRoomResponse> = GlobalScope.async {
        val call = ServiceLocator.networkClient.watchTogetherApi().getVideoRoomList(playlistId, pageToken)
        executeCall(call, Gson().toJson(null))
    }.await()

    suspend fun joinRoom(request: JoinRoomRequest): Result<CreateTalkRoomResponse> = GlobalScope.async {
        val call = ServiceLocator.networkClient.roomApi().joinRoom(request)
        executeCall(call, Gson().toJson(null))
    }.await()

    suspend fun linkFbAccount(body: LinkFbAccountRequest): Result<RemoveFriendsResponse> = GlobalScope.async {
        val call = ServiceLocator.networkClient.accountApi().linkFbAccount(body)
        executeCall(call, Gson().toJson(body))
    }.await()

    /**
     * Sends a failure log through the same executeCall path, so its outcome comes back as a Result
     * like any other call.
     */
    suspend fun logApiFail(request: LogApiRequest): Result<ResponseBody> = GlobalScope.async {
        val call = ServiceLocator.networkClient.accountApi().logApiFailure(request)
        executeCall(call)
    }.await()

    /**
     * The map is serialized as given, so its keys must match the field names the endpoint expects;
     * giftCoinsApi works the same way.
     */
    suspend fun hostRedeemApi(body: Map<String, Any?>): Result<FollowResponse> = GlobalScope.async {
        val call = ServiceLocator.networkClient.userApi().hostRedeem(body)
        executeCall(call, Gson().toJson(body))
    }.await()

    suspend fun linkWebUser(linkWebUserRequest: LinkWebUserRequest): Result<ResponseBody> = GlobalScope.async {
        val call = ServiceLocator.networkClient.accountApi().linkWebUser(linkWebUserRequest)
        executeCall(call, Gson().toJson(linkWebUserRequest))
    }.await()

    suspend fun locationUpdate(request: LocationUpdateRequest): Result<EditUserDetailsResponse> = GlobalScope.async {
        val call = ServiceLocator.networkClient.userApi().locationUpdate(request)
        executeCall(call, Gson().toJson(request))
    }.await()

    suspend fun giftCoinsApi(body: Map<String, Any?>): Result<GiftCoinsResponse> = GlobalScope.async {
        val call = ServiceLocator.networkClient.userApi().giftCoins(body)
        executeCall(call, Gson().toJson(body))
    }.await()

    suspend fun handleFeedEvent(request: FeedEventRequest): Result<FeedEventResponse> = GlobalScope.async {
        val call = ServiceLocator.networkClient.userApi().feedEventApi(request)
        executeCall(call, Gson().toJson(request))
    }.await()
}
