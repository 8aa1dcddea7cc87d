/*
 * Wraps backend endpoints from retrofitService in suspending functions that each return a Result.
 * Each wrapper builds a Retrofit Call and usually turns its request object into JSON with a new
 * Gson. It passes both to getResult, which enqueues the call and resumes the waiting coroutine
 * from the Retrofit callback. Along the way getResult records analytics events and sends failure
 * logs. The wrappers run inside GlobalScope.async and then await, so the caller suspends until the
 * callback fires. onSuccess, onError and mapOnSuccess let callers branch on the Result that comes
 * back.
 */
package com.velvitix.android.DataSources

import com.google.gson.Gson
import app.feed.dm.SendFeedDmRequest
import com.velvitix.android.DataModels.Feeds.DirectMessage.Response.SendFeedDmResponse
import com.velvitix.android.DataModels.Feeds.FeedEvents.Request.FeedEventRequest
import com.velvitix.android.DataModels.Feeds.FeedEvents.Response.FeedEventsResponse
import app.feed.getfeeds.GetFeedsRequest
import com.velvitix.android.DataModels.Feeds.GetFeeds.Response.GetFeedsResponse
import app.feed.status.UpdateFeedStatusRequest
import com.velvitix.android.DataModels.Feeds.UpdateFeedStatus.Response.UpdateFeedStatusResponse
import logging.api.LogApiRequest
import app.purchase.update.UpdatePurchaseStatusRequest
import app.purchase.status.UpdatePurchaseStatusResponse
import com.velvitix.android.network.Result
import com.velvitix.android.Utils.analytics
import com.velvitix.android.utils_new.logApiFailures
import com.velvitix.android.Utils.retrofitService
import app.chat.messagebody.GetMessageBody
import app.chat.messages.GetMessageResponse
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import app.feed.request.CreateFeedRequest
import com.velvitix.android.DataModels.Feeds.CreateFeed.Response.CreateFeedResponse
import notification.request.SaveFcmTokenRequest
import notification.response.SaveFcmTokenResponse
import app.signup.request.SignupRequest
import app.signup.response.SignupResponseNew
import app.net.friends.UpdateGameFriendsRequest
import app.data.remote.request.BlockUserRequest
import app.chat.blockuser.BlockUserResponse
import app.chat.reply.ReplyPrivatelyRequest
import app.chat.reply2.ReplyPrivatelyResponse
import app.user.response.EditUserDetailsResponse
import g.b.a.d.b.signup.SignupDeepLinkRequest
import okhttp3.ResponseBody
import com.velvitix.android.DataModels.CancelPaypalSubscription.Response.CancelPayPalSubscriptionResponse
import com.velvitix.android.DataModels.InviteContacts.Response.SendUserInviteResponse
import payment.log.LogPaymentRequest
import com.velvitix.android.DataModels.PaypalClientToken.Response.PaypalClientToken
import com.velvitix.android.DataModels.PaypalPayment.Request.PaypalPaymentRequest
import com.velvitix.android.DataModels.PaypalPayment.Response.PaypalPaymentResponse
import app.subscription.request.GetSubscriptionInfoRequest
import com.velvitix.android.DataModels.SubscriptionInfo.Response.GetSubscriptionInfoResponse
import com.velvitix.android.DataModels.UploadFeedImage.Response.UploadFeedImageResponse
import app.upload.image.UploadProfileImageResponse
import app.dm.request.SendUserInviteRequest
import okhttp3.MultipartBody
import okhttp3.RequestBody
import app.login.check.CheckMobileLoginRequest
import app.net.user.ConvertUserRequest
import app.player.auth.GetAuthRequest
import com.velvitix.android.DataModels.GetAuth.Response.GetAuthResponse
import com.velvitix.android.DataModels.GetSubscriptionStatus.Response.GetSubscriptionStatusResponse
import app.model.linkfb.request.LinkFbAccountRequest
import app.model.linkwebuser.request.LinkWebUserRequest
import app.model.friends.response.RemoveFriendsResponse
import app.onboarding.request.OnBoardingCompleteRequest
import app.onboarding.response.OnBoardingCompleteResponse
import app.onboarding.model.OnBoardingResponse
import com.velvitix.android.data.remote.chat.bot.request.ChatWithBotRequest
import com.velvitix.android.data.remote.chat.bot.response.ChatWithBotResponse
import com.velvitix.android.data.remote.chat.now.request.ChatNowRequest
import com.velvitix.android.data.remote.chat.now.response.ChatNowResponse
import com.velvitix.android.data.remote.chat.report.EndConvoRequest
import com.velvitix.android.data.remote.chat.endconvo.EndConvoResponse
import com.velvitix.android.data.remote.chat.search.EndSearchRequest
import app.userfeeds.UserFeedsResponse
import app.model.location.LocationUpdateRequest
import app.account.delete.DeleteAccountRequest
import app.feed.replyaccept.request.FeedReplyAcceptRequest
import app.feed.replyaccept.response.FeedReplyAcceptResponse
import app.help.support.HelpSupportBody
import app.network.profile.ProfileRequest
import g.b.a.d.b.feedreply.SendFeedReplyRequest
import g.b.a.d.b.feedreplyresponse.SendFeedReplyResponse
import app.model.qna.QnAReportUserRequest
import app.model.heartcount.HeartCountRequest
import com.velvitix.android.data.remote.displayedUserId.DisplayedUserIdRequest
import com.velvitix.android.data.remote.qNa.request.QnAReplyRequest
import com.velvitix.android.data.remote.qNa.request.QnARequest
import com.velvitix.android.data.remote.qNa.response.QnAReplyResponse
import com.velvitix.android.data.remote.qNa.response.QnAResponse
import com.velvitix.android.data.remote.qNa.response.QuestionListResponse
import app.feed.dto.UtilityLogModel

// Enqueues the call and suspends until Retrofit answers; failed requests are
// reported together with the serialized request body when one is given.
suspend fun <T> Call<T>.getResult(request: String?): Result<T> =
    suspendCoroutine { continuation ->
        analytics.logAnalyticsEvent("api_call", null)
        // The callback is typed with T? to accept a null body. suspendCoroutine allows only one
        // resume per continuation, so each branch below resumes exactly once and does all further
        // logging after that.
        enqueue(object : Callback<T?> {
            override fun onFailure(call: Call<T?>?, t: Throwable) {
                analytics.logAnalyticsEvent("api_response", null)
                // The caller gets its Error before the failure analytics and LogApiRequest are
                // built, so the caller may already be running while this logging finishes.
                continuation.resume(Result.Error(t))
                analytics.logAnalyticsEvent("api_failure(success:false)", null)
                // A null request means the failure is not sent to logApiFailures and only the
                // analytics events are recorded. The image uploads, getFacebookFriends and most
                // calls without a body pass null.
                if (request != null) {
                    // The four fields are the JSON request, the exception message as text, the
                    // current time in epoch milliseconds as a string, and the request URL. A
                    // Throwable with no message yields the literal text "null".
                    logApiFailures(LogApiRequest(request, t?.message.toString(), System.currentTimeMillis().toString(),call?.request()?.url.toString()))
                }
            }

            // Both response and call are declared nullable, so every access below goes through a
            // safe call.
            override fun onResponse(call: Call<T?>?, response: Response<T?>?) {

                // Any non-null body becomes Success whatever the HTTP status. Retrofit leaves
                // body() null for non-2xx replies, so those replies take the else branch. The body
                // is read a second time inside let, and that read is what resumes the coroutine.
                if (response?.body() != null) {
                    analytics.logAnalyticsEvent("api_response", null)
                    response.body()?.let { continuation.resume(Result.Success(it)) }
                } else {
                    // A null response, an error status or an empty body all resume with a bare
                    // Throwable that has no message. Callers of onError therefore get no text
                    // explaining why.
                    analytics.logAnalyticsEvent("api_response_serialization_failed", null)
                    continuation.resume(Result.Error(Throwable()))
                }
                // This status check is separate from the resume above. For example, a 201 with a
                // body gives the caller Success, but api_failure is logged and the reply goes to
                // logApiFailures. A 200 with an empty body gives the caller Error, while
                // api_success is logged.
                if (response?.code() == 200) {
                    analytics.logAnalyticsEvent("api_success(success:true)", null)
                } else {
                    analytics.logAnalyticsEvent("api_failure(success:false)", null)
                    if (request != null) {
                        // Here the second field holds the string form of the raw OkHttp response,
                        // which gives protocol, code, message and URL rather than the body
                        // content.
                        logApiFailures(LogApiRequest(request, response?.raw().toString(), System.currentTimeMillis().toString(),call?.request()?.url.toString()))
                    }
                }
            }
        })
    }

/**
 * The action runs only for Success, and the same Result is returned, so calls chain as
 * result.onSuccess { }.onError { }.
 */
inline fun <T> Result<T>.onSuccess(action: (value: T) -> Unit): Result<T> {
    if (this is Result.Success) action(data)
    return this
}

/**
 * The action runs only for an Error whose throwable is non-null. Success, StatusCode and an Error
 * with a null throwable are ignored. Because this returns Unit, it has to come last in a chain.
 */
inline fun <T> Result<T>.onError(action: (exception: Throwable?) -> Unit) {
    if (this is Result.Error && this.error != null) action(error)
}

/**
 * The return type is Any?, so callers must check the runtime type. Success(2) mapped with { it *
 * 10 } gives a new Success(20). Error(e) gives e itself, not a Result, and that value may be null.
 * StatusCode comes back unchanged.
 */
fun <T, R> Result<T>.mapOnSuccess(map: (value: T) -> R): Any? {
    return when (this) {
        is Result.Success -> Result.Success(map(data))
        is Result.Error -> error
        is Result.StatusCode -> this
    }
}

/**
 * Every wrapper from here down follows this shape. The async job belongs to GlobalScope, not the
 * caller's scope. Cancelling the caller ends the await, but the enqueued request and its logging
 * carry on.
 */
suspend fun updatePurchase(updatePurchaseStatusRequest: UpdatePurchaseStatusRequest): Result<UpdatePurchaseStatusResponse>? {
    return GlobalScope.async {
        // The Call is built from the request object. The Gson string goes only to getResult for
        // the failure log.
        retrofitService.apiFeed
            .updatePurchaseStatus(updatePurchaseStatusRequest)
            .getResult(Gson().toJson(updatePurchaseStatusRequest))
    }.await()
}

/**
 * Sent through apiFeed. The JSON request is recorded only when the call fails or returns a non-200
 * status.
 */
suspend fun getFeeds(getFeedsBody: GetFeedsRequest): Result<GetFeedsResponse>? {
    return GlobalScope.async {
        retrofitService.apiFeed
            .getFeeds(getFeedsBody)
            .getResult(Gson().toJson(getFeedsBody))
    }.await()
}

/**
 * Same flow as getFeeds, but it fetches chat messages with a GetMessageBody and returns
 * GetMessageResponse.
 */
suspend fun getMessages(getMessageBody: GetMessageBody): Result<GetMessageResponse>? {
    return GlobalScope.async {
        retrofitService.apiFeed
            .getMessages(getMessageBody)
            .getResult(Gson().toJson(getMessageBody))
    }.await()
}

/**
 * Sends feed events through apiFeed and logs the serialized FeedEventRequest on failure.
 */
suspend fun postFeedEvent(feedEventRequest: FeedEventRequest): Result<FeedEventsResponse>? {
    return GlobalScope.async {
        retrofitService.apiFeed
            .postFeedEvents(feedEventRequest)
            .getResult(Gson().toJson(feedEventRequest))
    }.await()
}

/**
 * The UpdateFeedStatusRequest is serialized once for logging. Building the Call does not send
 * anything until getResult enqueues it.
 */
suspend fun updateFeedStatus(request: UpdateFeedStatusRequest): Result<UpdateFeedStatusResponse>? {
    return GlobalScope.async {
        retrofitService.apiFeed
            .updateFeedStatus(request)
            .getResult(Gson().toJson(request))
    }.await()

}

/**
 * Sends a direct message tied to a feed and returns SendFeedDmResponse.
 */
suspend fun sendFeedDm(sendFeedDmRequest: SendFeedDmRequest): Result<SendFeedDmResponse>? {
    return GlobalScope.async {
        retrofitService.apiFeed
            .sendFeedDm(sendFeedDmRequest)
            .getResult(Gson().toJson(sendFeedDmRequest))
    }.await()

}

// Suspending calls that send requests to the server and return their results.

suspend fun signUpUser(signupRequest: SignupRequest): Result<SignupResponseNew>
{
    // Signup goes through nearGroupBase rather than apiFeed.
    return GlobalScope.async{

        // Creating the Call before serializing is harmless, because a Retrofit Call does nothing
        // until it is enqueued.
        val scopedSignup = retrofitService.nearGroupBase.signUpUser(signupRequest)

        val gson=Gson()
        val postRequest = gson.toJson(signupRequest)

        scopedSignup.getResult(postRequest)

    }.await()
}

/**
 * Returns the same SignupResponseNew as signUpUser, checkMobileLogin and convertUser, so callers
 * can handle all four replies the same way.
 */
suspend fun signupUserDeepLink(signupDeepLinkRequest: SignupDeepLinkRequest): Result<SignupResponseNew>
{
    return GlobalScope.async{

        val scopedLogin = retrofitService.nearGroupBase.signUpUserDeepLink(signupDeepLinkRequest)

        val gson=Gson()
        val postRequest = gson.toJson(signupDeepLinkRequest)

        scopedLogin.getResult(postRequest)

    }.await()
}

/**
 * Creates a feed through apiFeed. The CreateFeedRequest JSON is kept for the failure log.
 */
suspend fun createUserFeed(createFeedRequest: CreateFeedRequest): Result<CreateFeedResponse>
{
    return GlobalScope.async{

        val scopedCreateFeeds = retrofitService.apiFeed.createFeeds(createFeedRequest)

        val gson=Gson()
        val postRequest = gson.toJson(createFeedRequest)

        scopedCreateFeeds.getResult(postRequest)

    }.await()
}

/**
 * The private reply is sent through apiFeed, and its body is logged on failure.
 */
suspend fun replyPrivately(replyPrivatelyBody: ReplyPrivatelyRequest): Result<ReplyPrivatelyResponse> {
    return GlobalScope.async {

        val scopedReplyPrivately = retrofitService.apiFeed.replyPrivately(replyPrivatelyBody)

        val gson = Gson()
        val postRequest = gson.toJson(replyPrivatelyBody)

        scopedReplyPrivately.getResult(postRequest)

    }.await()
}

/**
 * Blocks through apiFeed. Compare unBlockUser, which sends no body and goes through nearGroupBase.
 */
suspend fun blockUser(blockUserRequest: BlockUserRequest):Result<BlockUserResponse> {
    return GlobalScope.async {

        val scopedBlockUser = retrofitService.apiFeed.blockUser(blockUserRequest)

        val gson = Gson()
        val postRequest = gson.toJson(blockUserRequest)

        scopedBlockUser.getResult(postRequest)

    }.await()
}

/**
 * Stores the push token on the server. The token request is serialized into the failure log like
 * any other body.
 */
suspend fun saveFcmTokenToserver(saveFcmTokenRequest: SaveFcmTokenRequest):Result<SaveFcmTokenResponse>
{
    return GlobalScope.async{

        val scopedSaveFcmToken = retrofitService.nearGroupBase.saveFcmTokenBackend(saveFcmTokenRequest)

        val gson=Gson()
        val postRequest = gson.toJson(saveFcmTokenRequest)

        scopedSaveFcmToken.getResult(postRequest)

    }.await()
}

/**
 * The caller supplies the whole URL. The result stays a raw ResponseBody that the caller must
 * parse. With null as the log argument, failures reach analytics only.
 */
suspend fun getFacebookFriends(url: String): Result<ResponseBody>
{
    return GlobalScope.async{

        val scopedGetFacebookFriends = retrofitService.apiFeed.getUsers(url)
        scopedGetFacebookFriends.getResult(null)


    }.await()
}

/**
 * Returns EditUserDetailsResponse, the reply type that many account and settings calls below also
 * use.
 */
suspend fun updateGameFriends(updateGameFriendsRequest: UpdateGameFriendsRequest):Result<EditUserDetailsResponse>
{
    return GlobalScope.async{

        val updateGameFriendsService = retrofitService.apiFeed.updateGameFriends(updateGameFriendsRequest)

        val gson=Gson()
        val postRequest = gson.toJson(updateGameFriendsRequest)

        updateGameFriendsService.getResult(postRequest)

    }.await()
}

/**
 * Uses apiService rather than apiFeed or nearGroupBase.
 */
suspend fun sendUserInvitePhone(sendUserInvite: SendUserInviteRequest): Result<SendUserInviteResponse> {
    return GlobalScope.async {
        // Builds, serializes and awaits in one expression. Failures log the SendUserInviteRequest.
        retrofitService.apiService.sendUserInvite(sendUserInvite).getResult(Gson().toJson(sendUserInvite))
    }.await()
}

/**
 * The URL is passed through to the service. Only the LogPaymentRequest is serialized for the
 * failure log.
 */
suspend fun logUnsuccessfulPayment(url: String, logPaymentRequest: LogPaymentRequest): Result<ResponseBody> {
    return GlobalScope.async {
        retrofitService.apiService.logUnsuccessfulPayments(url, logPaymentRequest).getResult(Gson().toJson(logPaymentRequest))
    }.await()
}

/**
 * Multipart parts are not serialized, so null is passed and failed uploads are not sent to
 * logApiFailures.
 */
suspend fun uploadProfileImage(
    url: String,
    bucket: RequestBody,
    key: RequestBody,
    image: MultipartBody.Part
): Result<UploadProfileImageResponse> {
    return GlobalScope.async {
        retrofitService.apiService.uploadProfilePic(url, bucket, key, image).getResult(null)
    }.await()
}

/**
 * Same as uploadProfileImage, but without a URL or bucket and through apiFeed.
 */
suspend fun uploadFeedImage(
    key: RequestBody,
    image: MultipartBody.Part
): Result<UploadFeedImageResponse> {
    return GlobalScope.async {
        retrofitService.apiFeed.uploadFeedPic(key, image).getResult(null)
    }.await()
}

/**
 * GET-style call with only a URL, so nothing is serialized and failures reach analytics only.
 */
suspend fun getPaypalClientId(
    url: String
): Result<PaypalClientToken> {
    return GlobalScope.async {
        retrofitService.apiService.getPayPalClientId(url).getResult(null)
    }.await()
}

/**
 * The full PaypalPaymentRequest is turned into JSON for the failure log, so every field it holds
 * appears there.
 */
suspend fun payWithPaypal(
    url: String,
    paypalPaymentRequest: PaypalPaymentRequest
): Result<PaypalPaymentResponse> {
    return GlobalScope.async {
        retrofitService.apiFeed.payPaypal(url, paypalPaymentRequest).getResult(Gson().toJson(paypalPaymentRequest))
    }.await()
}

/**
 * One GetSubscriptionInfoRequest type serves this call, cancelUserSubscriptions and
 * getUserSubscriptionStatus. The three differ only in endpoint and reply type.
 */
suspend fun getUserSubscriptions(
    getSubscriptionInfoRequest: GetSubscriptionInfoRequest
): Result<GetSubscriptionInfoResponse> {
    return GlobalScope.async {
        retrofitService.apiFeed.getSubscriptionsInfo(getSubscriptionInfoRequest).getResult(Gson().toJson(getSubscriptionInfoRequest))
    }.await()
}

/**
 * Cancels through cancelBrainTreeSubscriptions and returns CancelPayPalSubscriptionResponse.
 */
suspend fun cancelUserSubscriptions(
    getSubscriptionInfoRequest: GetSubscriptionInfoRequest
): Result<CancelPayPalSubscriptionResponse> {
    return GlobalScope.async {
        retrofitService.apiFeed.cancelBrainTreeSubscriptions(getSubscriptionInfoRequest).getResult(Gson().toJson(getSubscriptionInfoRequest))
    }.await()
}

/**
 * Returns GetSubscriptionStatusResponse for the same request type.
 */
suspend fun getUserSubscriptionStatus(
        getSubscriptionInfoRequest: GetSubscriptionInfoRequest
    ): Result<GetSubscriptionStatusResponse> {
        return GlobalScope.async {
            retrofitService.apiFeed.getSubscriptionStatus(getSubscriptionInfoRequest).getResult(Gson().toJson(getSubscriptionInfoRequest))
        }.await()
    }

/**
 * The reply is decoded as RemoveFriendsResponse.
 */
suspend fun linkFbAccount(linkFbAccountRequest: LinkFbAccountRequest): Result<RemoveFriendsResponse> {
    return GlobalScope.async {
        retrofitService.apiFeed.linkFbAccount(linkFbAccountRequest).getResult(Gson().toJson(linkFbAccountRequest))
    }.await()
}

/**
 * Checks mobile login through nearGroupBase and returns a signup-shaped reply.
 */
suspend fun checkMobileLogin(
        checkMobileLoginRequest: CheckMobileLoginRequest
    ): Result<SignupResponseNew> {
        return GlobalScope.async {
            retrofitService.nearGroupBase.checkMobileUser(checkMobileLoginRequest).getResult(Gson().toJson(checkMobileLoginRequest))
        }.await()
    }

/**
 * The GetAuthRequest is serialized for the failure log.
 */
suspend fun getUserAuth(getAuthRequest: GetAuthRequest) :
            Result<GetAuthResponse> {
        return GlobalScope.async {
            retrofitService.apiFeed.getUserAuth(getAuthRequest).getResult(Gson().toJson(getAuthRequest))
        }.await()
    }

/**
 * Null is passed, so a failure of this logging call is recorded only through analytics and is
 * never sent back through logApiFailures by getResult.
 */
suspend fun logApiFail(apiLogRequestBody: LogApiRequest): Result<ResponseBody> {
        return GlobalScope.async {
            retrofitService.apiFeed.logApiFailure(apiLogRequestBody).getResult(null)
        }.await()
    }

/**
 * Same as logApiFail, but sent through the neargroupTest service.
 */
suspend fun logApiFailurelocal(apiLogRequestBody: LogApiRequest): Result<ResponseBody> {
    return GlobalScope.async {
        retrofitService.neargroupTest.logApiFailureLocal(apiLogRequestBody).getResult(null)
    }.await()
}
/**
 * The Call is held in a local before getResult. The raw ResponseBody is returned.
 */
suspend fun linkWebUser(linkWebUserRequest: LinkWebUserRequest): Result<ResponseBody> {
    return GlobalScope.async {
        val result = retrofitService.apiFeed.linkWebUser(linkWebUserRequest)
        result.getResult(Gson().toJson(linkWebUserRequest)) }.await()
    }

/**
 * Converts a user and returns SignupResponseNew, like the signup calls.
 */
suspend fun convertUser(convertUserRequest: ConvertUserRequest): Result<SignupResponseNew> {
    return GlobalScope.async {
        retrofitService.apiFeed.convertUser(convertUserRequest).getResult(Gson().toJson(convertUserRequest))
    }.await()
}

// Suspending data-source functions: each runs its Retrofit call in GlobalScope and awaits the Result.

suspend fun onBoardingUserStatus(): Result<OnBoardingResponse> = GlobalScope.async {
    // No request object, so there is nothing to log.
    val request = retrofitService.nearGroupBase.onBoardingStatus()
    return@async request.getResult(null)
}.await()

/**
 * The request may be null. Gson turns null into the string "null", so a failure log is still sent,
 * carrying that text.
 */
suspend fun completeOnBoarding(onBoardingCompleteRequest: OnBoardingCompleteRequest?): Result<OnBoardingCompleteResponse> = GlobalScope.async {
    val request = retrofitService.nearGroupBase.completeUserOnBoarding(onBoardingCompleteRequest)
    val requestString: String? = Gson().toJson(onBoardingCompleteRequest)
    return@async request.getResult(requestString)
}.await()

/**
 * The chat-now call goes through liveBaseChat. A null request is logged as the text "null".
 */
suspend fun chatNowApi(chatNowRequest: ChatNowRequest?): Result<ChatNowResponse> = GlobalScope.async {
    val request = retrofitService.liveBaseChat.chatNow(chatNowRequest)
    val requestString: String? = Gson().toJson(chatNowRequest)
    return@async request.getResult(requestString)
}.await()

/**
 * Ends a search and returns the raw ResponseBody.
 */
suspend fun endSearchApi(endSearchRequest: EndSearchRequest?): Result<ResponseBody> = GlobalScope.async {
    val request = retrofitService.liveBaseChat.endSearch(endSearchRequest)
    val requestString: String? = Gson().toJson(endSearchRequest)
    return@async request.getResult(requestString)
}.await()

/**
 * Sends a message to the bot through liveBaseChat.
 */
suspend fun sendMsgToBotApi(chatWithBotRequest: ChatWithBotRequest?): Result<ChatWithBotResponse> = GlobalScope.async {
    val request = retrofitService.liveBaseChat.sendMessageToBot(chatWithBotRequest)
    val requestString: String? = Gson().toJson(chatWithBotRequest)
    return@async request.getResult(requestString)
}.await()

/**
 * Ends a conversation. Like the three calls above, it accepts a nullable request.
 */
suspend fun endConvoWithUser(endConvoRequest: EndConvoRequest?): Result<EndConvoResponse> = GlobalScope.async {
    val request = retrofitService.liveBaseChat.endConvoWithUser(endConvoRequest)
    val requestString: String? = Gson().toJson(endConvoRequest)
    return@async request.getResult(requestString)
}.await()

/**
 * The four query values are passed as given, nulls included. The return type is fully qualified
 * because a different GetFeedsResponse is imported for getFeeds.
 */
suspend fun onGetFeedListRequest(
    feed_type: String?,
    gender: String?,
    last_id: String?,
    userId: String?
): Result<app.feed.list.GetFeedsResponse> = GlobalScope.async {
    // Nothing is serialized, so failures reach analytics only.
    val request = retrofitService.nearGroupBase.getFeedListRequest(feed_type, gender, last_id, userId)
    return@async request.getResult(null)
}.await()

/**
 * Fetches feeds for one user, using the same last_id parameter as onGetFeedListRequest.
 */
suspend fun getFeedsListByUser(
    last_id: String?,
    userId: String?
): Result<UserFeedsResponse> = GlobalScope.async {
    val request = retrofitService.nearGroupBase.getFeedListByUserRequest(last_id, userId)
    return@async request.getResult(null)
}.await()

// Remote calls that send feed and support replies, account and settings changes,
// purchase failure logs and location updates. Each runs its request on GlobalScope
// and waits for the result.

// -------------- API calls -------------------
suspend fun sendFeedReply(sendFeedReplyRequest: SendFeedReplyRequest): Result<SendFeedReplyResponse> =
    GlobalScope.async {
        // Each call in this group serializes its request object for the failure log.
        val call = retrofitService.liveBaseChat.sendFeedReplyRequest(sendFeedReplyRequest)
        call.getResult(Gson().toJson(sendFeedReplyRequest))
    }.await()

suspend fun acceptFeedReplyRequest(feedReplyAcceptRequest: FeedReplyAcceptRequest): Result<FeedReplyAcceptResponse> =
    GlobalScope.async {
        // Accepting a feed reply and accepting a QnA reply take the same FeedReplyAcceptRequest
        // and return the same type. Only the liveBaseChat endpoint differs.
        val call = retrofitService.liveBaseChat.acceptFeedReply(feedReplyAcceptRequest)
        call.getResult(Gson().toJson(feedReplyAcceptRequest))
    }.await()

suspend fun acceptQnAReplyRequest(feedReplyAcceptRequest: FeedReplyAcceptRequest): Result<FeedReplyAcceptResponse> =
    GlobalScope.async {
        // Uses the acceptQnAReply endpoint.
        val call = retrofitService.liveBaseChat.acceptQnAReply(feedReplyAcceptRequest)
        call.getResult(Gson().toJson(feedReplyAcceptRequest))
    }.await()

suspend fun sendHelpSupportMessage(helpSupportBody: HelpSupportBody): Result<EditUserDetailsResponse> =
    GlobalScope.async {
        // Support messages return EditUserDetailsResponse.
        val call = retrofitService.nearGroupBase.helpSupport(helpSupportBody)
        call.getResult(Gson().toJson(helpSupportBody))
    }.await()

suspend fun deleteUserAccount(deleteAccountRequest: DeleteAccountRequest): Result<EditUserDetailsResponse> =
    GlobalScope.async {
        // Account deletion goes through nearGroupBase, and its request is logged on failure.
        val call = retrofitService.nearGroupBase.deleteAccount(deleteAccountRequest)
        call.getResult(Gson().toJson(deleteAccountRequest))
    }.await()

suspend fun saveUserSettings(saveSettingsRequest: ProfileRequest): Result<EditUserDetailsResponse> =
    GlobalScope.async {
        // Settings are sent as a ProfileRequest.
        val call = retrofitService.nearGroupBase.saveUserSettings(saveSettingsRequest)
        call.getResult(Gson().toJson(saveSettingsRequest))
    }.await()

suspend fun logPurchaseApiFailure(updatePurchaseStatusRequest: UpdatePurchaseStatusRequest): Result<ResponseBody> =
    GlobalScope.async {
        // Uses the same UpdatePurchaseStatusRequest type as updatePurchase, but sends it to
        // logPaymentFailure and returns a raw ResponseBody.
        val call =
            retrofitService.nearGroupBase.logPaymentFailure(updatePurchaseStatusRequest)
        call.getResult(Gson().toJson(updatePurchaseStatusRequest))
    }.await()

suspend fun locationUpdate(locationUpdateRequest: LocationUpdateRequest): Result<EditUserDetailsResponse> =
    GlobalScope.async {
        // The location update request is serialized for the failure log.
        val call = retrofitService.nearGroupBase.locationUpdate(locationUpdateRequest)
        call.getResult(Gson().toJson(locationUpdateRequest))
    }.await()

// Network calls that wrap a Retrofit request in an async block and return its result.

suspend fun getQnAusersList(qnARequest: QnARequest): Result<QnAResponse> {
    // Each call in this group keeps its log text in requestLog, or passes null directly.
    return GlobalScope.async {
        val answer = retrofitService.nearGroupBase.getQnAUsers(qnARequest)
        val requestLog = Gson().toJson(qnARequest)
        answer.getResult(requestLog)
    }.await()
}

suspend fun sendDisplayedUserId(displayed_user_id: DisplayedUserIdRequest): Result<ResponseBody> {
    return GlobalScope.async {
        // The displayed user ID request is logged on failure, and the raw ResponseBody is
        // returned.
        val answer = retrofitService.nearGroupBase.sendDisplayedUserId(displayed_user_id)
        val requestLog = Gson().toJson(displayed_user_id)
        answer.getResult(requestLog)
    }.await()
}

suspend fun getQuestionList(user_id: String): Result<QuestionListResponse> {
    return GlobalScope.async {
        // Takes only a user ID string, so nothing is serialized.
        val answer = retrofitService.nearGroupBase.getToAnswerQuestion(user_id)
        answer.getResult(null)
    }.await()
}

suspend fun qnaReply(qnAReplyRequest: QnAReplyRequest): Result<QnAReplyResponse> {
    return GlobalScope.async {
        // Uses liveBaseChat, unlike the nearGroupBase calls around it.
        val answer = retrofitService.liveBaseChat.qnaReply(qnAReplyRequest)
        val requestLog = Gson().toJson(qnAReplyRequest)
        answer.getResult(requestLog)
    }.await()
}

suspend fun updateHeartCount(heartCountRequest: HeartCountRequest): Result<EditUserDetailsResponse> {
    return GlobalScope.async {
        val answer = retrofitService.nearGroupBase.heartCountUpdate(heartCountRequest)
        // The extra parentheses do not change the JSON.
        val requestLog = Gson().toJson((heartCountRequest))
        answer.getResult(requestLog)
    }.await()
}

suspend fun unBlockUser(): Result<EditUserDetailsResponse> {
    return GlobalScope.async {
        val answer = retrofitService.nearGroupBase.unblockUser()
        // Gson turns null into the string "null", which is not null. Failures of this bodiless
        // call are therefore still sent to logApiFailures, carrying that text.
        val requestLog = Gson().toJson(null)
        answer.getResult(requestLog)
    }.await()
}

suspend fun cancelStripeSub(): Result<EditUserDetailsResponse> {
    return GlobalScope.async {
        // No body and a null log argument, so failures reach analytics only.
        val answer = retrofitService.nearGroupBase.cancelStripeSubscription()
        answer.getResult(null)
    }.await()
}

suspend fun qnaUserReport(qnAReportUserRequest: QnAReportUserRequest): Result<EditUserDetailsResponse> {
    return GlobalScope.async {
        val answer = retrofitService.nearGroupBase.qnaUserReport(qnAReportUserRequest)
        // The failure log carries the text "null", not the QnAReportUserRequest that was sent.
        val requestLog = Gson().toJson(null)
        answer.getResult(requestLog)
    }.await()
}

suspend fun postUtilityChats(utilityLogModel: UtilityLogModel): Result<EditUserDetailsResponse> {
    return GlobalScope.async {
        // The URL is fixed here and passed to postUtility together with the model. Null is passed
        // as the log argument, so failures reach analytics only.
        val utilUrl = "https://utility.example"
        val answer = retrofitService.nearGroupBase.postUtility(utilUrl ,utilityLogModel)
        answer.getResult(null)
    }.await()
}
