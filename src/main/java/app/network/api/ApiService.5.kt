package app.network.api

import app.chat.reply.ReplyPrivatelyRequest
import app.chat.reply2.ReplyPrivatelyResponse
import app.follow.FollowResponse
import app.login.check.CheckMobileLoginRequest
import app.model.response.CheckVersionResponse
import app.model.room.request.ReportRoomRequest
import app.room.response.ReportRoomResponse
import app.signup.response.SignupResponseNew
import app.user.response.EditUserDetailsResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.velvitix.android.dataModels.audio_call.CallEndedRequest
import com.velvitix.android.data.remote.chat.now.request.ChatNowRequest
import com.velvitix.android.data.remote.chat.now.response.ChatNowResponse
import com.velvitix.android.data.remote.chat.reveal.ChatRevealUserImageBotRequest
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import retrofit2.Call

// Each request runs in GlobalScope and the caller awaits its result.

suspend fun callEndApi(request: CallEndedRequest): Result<JsonObject> =
    GlobalScope.async {
        // The request runs on Dispatchers.Default, not the caller's dispatcher. Cancelling the
        // caller makes await throw, but the request keeps running because GlobalScope is not tied
        // to the caller.
        val apiRequest = ServiceLocator.networkClient.chatApi().updateLogCallEnded(request)
        // A new Call is built on every invocation, since a Retrofit Call can be executed only
        // once. The second argument is the request serialized to JSON.
        return@async apiRequest.execute(Gson().toJson(request))
    }.await()



suspend fun replyPrivately(
    request: ReplyPrivatelyRequest
): Result<ReplyPrivatelyResponse> = GlobalScope.async {
    val apiRequest = ServiceLocator.networkClient.replyApi().replyPrivately(request)
    return@async apiRequest.execute(Gson().toJson(request))
}.await()

// Cancel Stripe Subscription Method
suspend fun cancelStripeSub(): Result<EditUserDetailsResponse> =
    GlobalScope.async {
        val apiRequest: Call<EditUserDetailsResponse> =
            ServiceLocator.networkClient.userApi().cancelStripeSubscription()
        // There is no request object here, so the body argument is passed as null, not as
        // serialized text.
        apiRequest.execute(body = null)
    }.await()

// Report Comment Method
suspend fun reportCommentApi(
    request: Map<String, String>,
): Result<FollowResponse> = GlobalScope.async {
    val apiRequest = ServiceLocator.networkClient.userApi().reportComment(request)
    return@async apiRequest.execute(Gson().toJson(request))
}.await()

// Chat Now Method
suspend fun chatNowApi(
    request: ChatNowRequest
): Result<ChatNowResponse> = GlobalScope.async {
    val apiRequest = ServiceLocator.networkClient.chatApi().chatNow(request)
    return@async apiRequest.execute(Gson().toJson(request))
}.await()

suspend fun reportRoomsApi(
    request: ReportRoomRequest
): Result<ReportRoomResponse> = GlobalScope.async {
    val apiRequest: Call<ReportRoomResponse> =
        ServiceLocator.networkClient.userApi().reportRooms(request)
    // Gson turns null into the four-character text "null", so this passes that text, not the
    // serialized ReportRoomRequest.
    return@async apiRequest.execute(Gson().toJson(null))
}.await()

suspend fun checkAppVersion(
    version: String, country: String
): Result<CheckVersionResponse> = GlobalScope.async {
    val apiRequest: Call<CheckVersionResponse> =
        ServiceLocator.networkClient.versionApi().checkVersionCountryWise(version, country)
    // This is the only call here that passes a second argument, set to false. The other calls
    // leave it at its default.
    return@async apiRequest.execute(Gson().toJson(null), false)
}.await()



suspend fun revealUserImageBot(
    request: ChatRevealUserImageBotRequest
): Result<EditUserDetailsResponse> = GlobalScope.async {
    val apiRequest: Call<EditUserDetailsResponse> =
        ServiceLocator.networkClient.chatApi().revealImageBot(request)

    return@async apiRequest.execute(Gson().toJson(request))
}.await()


suspend fun checkHostMobileLoginApi(
    checkMobileLoginRequest: CheckMobileLoginRequest
): Result<SignupResponseNew> = GlobalScope.async {
    val apiRequest: Call<SignupResponseNew> =
        ServiceLocator.networkClient.userApi().checkHostMobileUser(checkMobileLoginRequest)
    return@async apiRequest.execute(Gson().toJson(checkMobileLoginRequest))
}.await()

suspend fun rewardAdCallback(
    request: Map<String, Any>
): Result<FollowResponse> = GlobalScope.async {
    val apiRequest: Call<FollowResponse> =
        ServiceLocator.networkClient.userApi().rewardAdCallback(request)
    // This also passes the text "null", so the map contents are not serialized here.
    return@async apiRequest.execute(Gson().toJson(null))
}.await()

suspend fun checkMobileLogin(
    request: CheckMobileLoginRequest
): Result<SignupResponseNew> = GlobalScope.async {
    val call: Call<SignupResponseNew> = ServiceLocator.networkClient.userApi().checkMobileUser(request)
    return@async call.execute(Gson().toJson(request))
}.await()
