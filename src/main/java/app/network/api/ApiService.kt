/*
 * Wraps backend endpoints as suspend functions that return a Result. Each wrapper takes a Retrofit
 * Call from ServiceLocator.networkClient and, in most cases, a Gson copy of the request kept only
 * as text for the failure log, and passes both to executeCall. executeCall first checks the
 * session held in ServiceLocator.sessionComponent, unless checkSession is false. It then enqueues
 * the call and resumes the suspended caller exactly once with Result.Success or Result.Error.
 * Around that it records analytics events through ServiceLocator.appComponent, stores coin
 * balances taken from CoinBalanceResponse bodies into the session, and passes LogApiRequest
 * entries to logApiFailures whenever requestJson is non-null. returnsSignupResponse lets a 410
 * answer on a call typed for SignupResponseNew still come back as Success.
 */
package app.network.api

import app.chat.messagebody.GetMessageBody
import app.chat.messages.GetMessageResponse
import app.feelings.FeelingsResponse
import app.follow.GetFollowResponse
import app.friends.model.GetGameFriendsResponse
import app.icebreaker.IceBreakerResponse
import app.model.heartcount.HeartCountRequest
import app.net.friends.UpdateGameFriendsRequest
import app.network.game.GetGameFriendsRequest
import app.purchase.status.UpdatePurchaseStatusResponse
import app.purchase.update.UpdatePurchaseStatusRequest
import app.transactions.TransactionsResponse
import app.upload.image.UploadImageResponse
import app.user.response.EditUserDetailsResponse
import com.google.gson.Gson
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.MultipartBody
import okhttp3.RequestBody
import com.velvitix.android.data.remote.coins.coins_data.UserCoinsData
import com.velvitix.android.utils_new.getIdTokenAsync
import com.velvitix.android.utils_new.logApiFailures
import app.feed.dto.GetNotificationResponse
import app.model.CoinBalanceResponse
import app.audio.response.AudioMatchResponse
import app.network.request.PurchaseRequest
import app.purchase.update.PurchaseResponse
import app.room.response.RoomsResponse
import app.signup.response.SignupResponseNew
import app.upload.image.UploadProfileImageResponse
import logging.api.LogApiRequest
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Invocation
import java.lang.reflect.ParameterizedType
import app.feed.event.request.FeedEventRequest
import app.feed.event.response.FeedEventResponse
import app.follow.FollowResponse
import app.transactions.GiftCoinsResponse
import app.video.dto.VideoRoomResponse
import app.model.friends.response.RemoveFriendsResponse
import app.model.linkfb.request.LinkFbAccountRequest
import app.model.linkwebuser.request.LinkWebUserRequest
import app.model.location.LocationUpdateRequest
import app.model.room.request.JoinRoomRequest
import app.room.response.CreateTalkRoomResponse
import app.network.request.ChatRequest
import app.network.response.ChatResponse
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import app.audio.request.AudioMatchRequest
import app.audio.request.AudioReportRequest
import app.audio.response.AudioReportResponse
import app.chat.blockuser.BlockUserResponse
import app.data.remote.request.BlockUserRequest
import app.feed.list.GetFeedsResponse
import app.feed.replyaccept.request.FeedReplyAcceptRequest
import app.feed.replyaccept.response.FeedReplyAcceptResponse
import app.model.DeductChatCoinResponse
import app.model.room.request.SendRoomMessageRequest
import app.onboarding.model.OnBoardingResponse
import com.velvitix.android.utils_new.chatevents.PostType
import app.chat.reply.ReplyPrivatelyRequest
import app.chat.reply2.ReplyPrivatelyResponse
import app.login.check.CheckMobileLoginRequest
import app.model.response.CheckVersionResponse
import app.model.room.request.ReportRoomRequest
import app.room.response.ReportRoomResponse
import com.google.gson.JsonObject
import com.velvitix.android.dataModels.audio_call.CallEndedRequest
import com.velvitix.android.data.remote.chat.now.request.ChatNowRequest
import com.velvitix.android.data.remote.chat.now.response.ChatNowResponse
import com.velvitix.android.data.remote.chat.reveal.ChatRevealUserImageBotRequest
import app.feed.create.request.CreateFeedsRequest
import app.feed.create.response.CreateFeedsResponse
import app.net.user.ConvertUserRequest
import app.network.profile.ProfileRequest
import app.network.schedule.ScheduleApiResponse
import app.onboarding.request.OnBoardingCompleteRequest
import app.onboarding.response.OnBoardingCompleteResponse
import app.user.edit.EditUserDetailsRequest
import notification.request.SaveFcmTokenRequest
import notification.response.SaveFcmTokenResponse
import app.account.delete.DeleteAccountRequest
import app.chat.delete.request.DeleteChatRequest
import app.chat.delete.response.DeleteChatResponse
import app.dm.request.SendUserDmRequest
import app.dm.response.SendUserDmResponse
import app.feed.dto.CommentFeedReplyRequest
import g.b.a.d.b.feedreply.SendFeedReplyRequest
import app.friends.deeplink.request.DeepLinkFriendsRequest
import app.friends.deeplink.response.DeepLinkFriendsResponse
import app.help.support.HelpSupportBody
import g.b.a.d.b.feedreplyresponse.SendFeedReplyResponse
import com.velvitix.android.data.remote.chat.endconvo.EndConvoResponse
import com.velvitix.android.data.remote.chat.report.EndConvoRequest
import com.velvitix.android.data.remote.chat.search.MatchSearchRequest
import notification.request.SendCallingNotification
import notification.response.SendTypeNotificationResponse
import com.velvitix.android.data.remote.chat.bot.request.ChatWithBotRequest
import com.velvitix.android.data.remote.chat.bot.response.ChatWithBotResponse
import app.follow.FollowRequest
import app.notification.NotificationRequest
import app.feed.dto.GetCommentsResponse
import app.signup.request.SignupRequest
import app.userfeeds.UserFeedsResponse
import g.b.a.d.b.signup.SignupDeepLinkRequest
import notification.request.SendTypeNotificationRequest

// Each request is built and executed inside GlobalScope.async and awaited by the caller.

object ApiService {
    /**
     * requestJson is null here, so a failed lookup reaches the caller as Result.Error and is
     * recorded only as analytics events, with no LogApiRequest entry.
     */
    suspend fun getFeelings(userId: String): Result<FeelingsResponse> {
        // The deferred belongs to GlobalScope, not to the caller's job. If the caller is
        // cancelled, its await ends, but the async block and the enqueued request keep running.
        // Every wrapper in this object follows this same pattern.
        return GlobalScope.async {
            executeCall(ServiceLocator.networkClient.api.getFeelingsFromApi(userId), null)
        }.await()
    }

    /**
     * This call goes through gameApi rather than api. The Gson string feeds only the failure log;
     * the Retrofit call is built from the request object itself.
     */
    suspend fun updateGameFriends(request: UpdateGameFriendsRequest): Result<EditUserDetailsResponse> {
        return GlobalScope.async {
            val call = ServiceLocator.networkClient.gameApi.updateGameFriends(request)
            executeCall(call, Gson().toJson(request))
        }.await()
    }

    /**
     * userId is serialised as a JSON string, so for a userId of abc the log's request field holds
     * the quoted text "abc", quotes included.
     */
    suspend fun getFollowFollowing(userId: String): Result<GetFollowResponse> {
        return GlobalScope.async {
            executeCall(ServiceLocator.networkClient.api.getFollowData(userId), Gson().toJson(userId))
        }.await()
    }

    /**
     * Any non-null EditUserDetailsResponse body counts as Success, whatever its fields contain.
     * Callers must inspect the body to learn whether the server accepted the update.
     */
    suspend fun updateHeartCount(request: HeartCountRequest): Result<EditUserDetailsResponse> {
        return GlobalScope.async {
            val responseCall = ServiceLocator.networkClient.api.heartCountUpdate(request)
            executeCall(responseCall, Gson().toJson(request))
        }.await()
    }

    /**
     * Kotlin evaluates both arguments before executeCall runs. The request is therefore serialised
     * even when the session check later fails and the call is never enqueued.
     */
    suspend fun getGameFriends(request: GetGameFriendsRequest): Result<GetGameFriendsResponse> {
        return GlobalScope.async {
            executeCall(ServiceLocator.networkClient.gameApi.getGameFriends(request), Gson().toJson(request))
        }.await()
    }

    /**
     * The call goes to updateOneTimePurchaseStatus. updatePurchaseStatus below takes the same
     * request type but targets a different endpoint, so the caller chooses the endpoint by
     * choosing the wrapper.
     */
    suspend fun savePurchase(request: UpdatePurchaseStatusRequest): Result<UpdatePurchaseStatusResponse> {
        return GlobalScope.async {
            val responseCall =
                ServiceLocator.networkClient.purchaseApi.updateOneTimePurchaseStatus(request)
            executeCall(responseCall, Gson().toJson(request))
        }.await()
    }

    /**
     * As with getFeelings, no log text is built, so errors here are visible only as Result.Error
     * and analytics events.
     */
    suspend fun getIceBreakers(userId: String): Result<IceBreakerResponse> {
        return GlobalScope.async {
            executeCall(ServiceLocator.networkClient.api.getIceBreakers(userId), null)
        }.await()
    }

    /**
     * This is the same shape as savePurchase but calls purchaseApi.updatePurchaseStatus. The
     * serialised request is the log text for any non-200 response or transport failure.
     */
    suspend fun updatePurchaseStatus(request: UpdatePurchaseStatusRequest): Result<UpdatePurchaseStatusResponse> {
        return GlobalScope.async {
            executeCall(ServiceLocator.networkClient.purchaseApi
                .updatePurchaseStatus(request), Gson().toJson(request))
        }.await()
    }

    /**
     * Despite its name, uid is a whole GetMessageBody. It is both the argument to
     * gameApi.getMessages and the object serialised for the log.
     */
    suspend fun getMessages(uid: GetMessageBody): Result<GetMessageResponse> {
        return GlobalScope.async {
            val request = ServiceLocator.networkClient.gameApi.getMessages(uid)
            executeCall(request, Gson().toJson(uid))
        }.await()
    }

    /**
     * The userId, the RequestBody part and the file part are handed to uploadApi.uploadImage
     * unchanged, in that order.
     */
    suspend fun uploadImage(
        userId: String,
        partMap: RequestBody,
        file: MultipartBody.Part
    ): Result<UploadImageResponse> {
        return GlobalScope.async {
            val request =
                ServiceLocator.networkClient
                    .uploadApi
                    .uploadImage(userId, partMap, file)
            // No JSON copy of the multipart parts is built. Null is passed, as in getFeelings and
            // getIceBreakers.
            executeCall(request, null)
        }.await()
    }


    /**
     * The cast selects the nullable overload of toJson. The log text is then the literal null:
     * failures of this call are still logged, but the entry carries no userId.
     */
    suspend fun getMyTransactionsApi(userId: String): Result<TransactionsResponse> {
        return GlobalScope.async {
            val request =
                ServiceLocator.networkClient.api.myTransactions(userId)
            executeCall(request, Gson().toJson(null as Any?))
        }.await()
    }

    /**
     * image is nullable and is forwarded as is. type and size travel as separate RequestBody parts
     * beside it.
     */
    suspend fun uploadProfileImage(
            userId: String,
            type: RequestBody,
            size: RequestBody,
            image: MultipartBody.Part?
        ): Result<UploadProfileImageResponse> = GlobalScope.async {
            val networkCall = ServiceLocator.networkClient.profileApi.uploadProfilePic(userId, type, size, image)
            // A null requestJson means failures of this call are never written to the failure log.
            executeCall(networkCall, null)
        }.await()

    /**
     * cursor reaches the call but not the log text. Two failed requests for the same user with
     * different cursors therefore produce identical request fields in the log.
     */
    suspend fun getNotifications(userId: String, cursor: String): Result<GetNotificationResponse> =
            GlobalScope.async {
                val networkCall = ServiceLocator.networkClient.mainApi.getNotifications(userId, cursor)
                // The JSON form of userId is passed as requestJson, so failures are logged under that
                // value.
                val request = Gson().toJson(userId)
                executeCall(networkCall, requestJson = request)
            }.await()

    suspend fun fetchBillingData(schema: Map<String, @JvmSuppressWildcards Any>): Result<UpdatePurchaseStatusResponse> =
            GlobalScope.async {
                val networkCall = ServiceLocator.networkClient.mainApi.verifyRazorPayResponse(schema)
                val request = Gson().toJson(schema)
                executeCall(networkCall, requestJson = request)
            }.await()

    /**
     * The result is the raw ResponseBody, so any non-null body is Success and the caller is left
     * to read its contents.
     */
    suspend fun getOpenViduToken(apiKey: Map<String, String>): Result<ResponseBody> = GlobalScope.async {
                val networkCall = ServiceLocator.networkClient.openViduApi.getOpenViduToken(apiKey)
                // Gson serialises null to the string "null", so requestJson is non-null and failures are
                // still logged.
                val request = Gson().toJson(null)
                executeCall(networkCall, request)
        }.await()

    /**
     * This wrapper takes a PurchaseRequest but receives an AudioMatchResponse from
     * watchTogetherApi. The request JSON becomes the log text.
     */
    suspend fun sendWatchTogetherRequest(request: PurchaseRequest): Result<AudioMatchResponse> =
            GlobalScope.async {
                val networkCall = ServiceLocator.networkClient.watchTogetherApi.watchTogetherChatRequest(request)
                val req = Gson().toJson(request)
                executeCall(networkCall, requestJson = req)
            }.await()

    /**
     * This uses the same schema handling as fetchBillingData, but posts to getOrderIdForRazor and
     * expects a PurchaseResponse.
     */
    suspend fun sendBillingRequest(schema: Map<String, @JvmSuppressWildcards Any>): Result<PurchaseResponse> =
            GlobalScope.async {
                val networkCall = ServiceLocator.networkClient.mainApi.getOrderIdForRazor(schema)
                val request = Gson().toJson(schema)
                executeCall(networkCall, requestJson = request)
            }.await()

    /**
     * topicId and exPlayload go only to getTopicRoom. The log text is the literal null, so neither
     * appears in a failure entry.
     */
    suspend fun getRoomList(topicId:String,
        exPlayload: String
    ):Result<RoomsResponse> = GlobalScope.async {
    var networkCall = ServiceLocator.networkClient.topicApi.getTopicRoom(topicId,exPlayload)

       var payload = Gson().toJson(null)

    return@async executeCall(networkCall,payload)}.await();

    /**
     * No second argument is passed, so executeCall uses its default for it here and in logApiFailure.
     */
    suspend fun getUserDetails(userId: String): Result<GetUserDetailsResponse> = GlobalScope.async {
        val call = ServiceLocator.networkClient.userApi.getUserDetails(userId)
        executeCall(call)
    }.await()

    /**
     * The ChatRequest payload is passed to the call but not serialised; a failure entry records
     * the literal null as its request.
     */
    suspend fun sendChatRequest(payload: ChatRequest): Result<ChatResponse> = GlobalScope.async {
        val call = ServiceLocator.networkClient.watchTogetherApi.getWatchTogetherChat(payload)
        executeCall(call, Gson().toJson(null))
    }.await()

    suspend fun getVideoRoomList(playlistId: String, pageToken: String): Result<VideoRoomResponse> = GlobalScope.async {
        // playlistId and pageToken are sent but never logged.
        val call = ServiceLocator.networkClient.watchTogetherApi.getVideoRoomList(playlistId, pageToken)
        executeCall(call, Gson().toJson(null))
    }.await()

    suspend fun joinRoom(request: JoinRoomRequest): Result<CreateTalkRoomResponse> = GlobalScope.async {
        // The JoinRoomRequest is not serialised for the log, unlike most request objects in this
        // object.
        val call = ServiceLocator.networkClient.roomsApi.joinRoom(request)
        executeCall(call, Gson().toJson(null))
    }.await()

    suspend fun linkFbAccount(body: LinkFbAccountRequest): Result<RemoveFriendsResponse> = GlobalScope.async {
        // Account linking returns a RemoveFriendsResponse. Any non-null body is Success.
        val call = ServiceLocator.networkClient.accountApi.linkFbAccount(body)
        executeCall(call, Gson().toJson(body))
    }.await()

    /**
     * Because requestJson stays null, a failure while sending this log entry writes no further
     * failure entry through executeCall. It still waits on the session check like other calls.
     */
    suspend fun logApiFailure(request: LogApiRequest): Result<ResponseBody> = GlobalScope.async {
        val call = ServiceLocator.networkClient.accountApi.logApiFailure(request)
        executeCall(call)
    }.await()

    suspend fun hostRedeemApi(body: Map<String, Any?>): Result<FollowResponse> = GlobalScope.async {
        // The body map is sent as is, and its Gson form is the log text.
        val call = ServiceLocator.networkClient.userApi.hostRedeem(body)
        executeCall(call, Gson().toJson(body))
    }.await()

    suspend fun linkWebUser(linkWebUserRequest: LinkWebUserRequest): Result<ResponseBody> = GlobalScope.async {
        val call = ServiceLocator.networkClient.accountApi.linkWebUser(linkWebUserRequest)
        executeCall(call, Gson().toJson(linkWebUserRequest))
    }.await()

    suspend fun updateLocation(request: LocationUpdateRequest): Result<EditUserDetailsResponse> = GlobalScope.async {
        // The location request is both sent and logged. Success means only that the response had a
        // body.
        val call = ServiceLocator.networkClient.userApi.locationUpdate(request)
        executeCall(call, Gson().toJson(request))
    }.await()

    suspend fun giftCoinsApi(body: Map<String, Any?>): Result<GiftCoinsResponse> = GlobalScope.async {
        // The gift parameters go to userApi.giftCoins. If the response type is a
        // CoinBalanceResponse, executeCall also refreshes the stored coin balance.
        val call = ServiceLocator.networkClient.userApi.giftCoins(body)
        executeCall(call, Gson().toJson(body))
    }.await()

    suspend fun sendFeedEvent(request: FeedEventRequest): Result<FeedEventResponse> = GlobalScope.async {
        // The feed event request is serialised for logging; the call itself is
        // userApi.feedEventApi.
        val call = ServiceLocator.networkClient.userApi.feedEventApi(request)
        executeCall(call, Gson().toJson(request))
    }.await()

    // Suspending helpers that build a Retrofit call and run it through executeCall in GlobalScope,
    // passing the request serialized as JSON where there is one.
    public suspend fun logPurchaseApiFailure(purchaseRequest: UpdatePurchaseStatusRequest): Result<ResponseBody> {
        // The purchase request is also this call's log text. If reporting the payment failure
        // itself fails, executeCall writes a further entry through logApiFailures.
        return GlobalScope.async {
            val call: Call<ResponseBody> = ServiceLocator.networkClient.userApi.logPaymentFailure(purchaseRequest)
            val json: String = Gson().toJson(purchaseRequest)
            executeCall(call, json)
        }.await()
    }

    /**
     * This wrapper takes no input and builds no log text. Only the session gate and analytics
     * events apply.
     */
    public suspend fun checkUserOnBoarding(): Result<OnBoardingResponse> {
        return GlobalScope.async {
            val call: Call<OnBoardingResponse> = ServiceLocator.networkClient.userApi.onBoardingStatus()
            executeCall(call, null)
        }.await()
    }

    // Only the boolean flag is sent; the other filter values are not used by this request.
    public suspend fun getFeedListForFilter(
        firstValue: Int,
        secondValue: Int,
        thirdValue: Int,
        firstFilter: String,
        secondFilter: String,
        thirdFilter: String,
        extraFilter: String,
        isFilterApplied: Boolean
    ): Result<GetFeedsResponse> {
        return GlobalScope.async {
            val call: Call<GetFeedsResponse> = ServiceLocator.networkClient.userApi
                .getFeedListRequestForFilter(isFilterApplied)
            executeCall(call, null)
        }.await()
    }

    public suspend fun acceptFeedReply(feedReplyAcceptRequest: FeedReplyAcceptRequest): Result<FeedReplyAcceptResponse> {
        return GlobalScope.async {
            val call: Call<FeedReplyAcceptResponse> = ServiceLocator.networkClient.chatRequestApi.acceptFeedReply(feedReplyAcceptRequest)
            val json: String = Gson().toJson(feedReplyAcceptRequest)
            executeCall(call, json)
        }.await()
    }

    public suspend fun getStoryListForFilter(
        firstValue: Int,
        secondValue: Int,
        thirdValue: Int,
        firstFilter: String,
        secondFilter: String,
        thirdFilter: String,
        extraFilter: String
    ): Result<GetFeedsResponse> {
        // All seven parameters are forwarded in order. A comma-joined pair of PostType events is
        // inserted before extraFilter, so the API method receives eight arguments.
        return GlobalScope.async {
            val call: Call<GetFeedsResponse> = ServiceLocator.networkClient.userApi
                .getStoriesListRequestForFilter(
                    firstValue, secondValue, thirdValue, firstFilter, secondFilter, thirdFilter,
                    PostType.AUDIO.event + "," + PostType.SELFIE.event, extraFilter
                )
            executeCall(call, null)
        }.await()
    }

    public suspend fun requestAudioChat(audioMatchRequest: AudioMatchRequest): Result<AudioMatchResponse> {
        return GlobalScope.async {
            // The audio match request is sent to chatRequestApi and serialised as the log text.
            val call: Call<AudioMatchResponse> = ServiceLocator.networkClient.chatRequestApi.audioChatRequest(audioMatchRequest)
            val json: String = Gson().toJson(audioMatchRequest)
            executeCall(call, json)
        }.await()
    }

    /**
     * The map is typed as mutable but is not changed here, unlike the schedule wrappers. Its Gson
     * form is logged.
     */
    public suspend fun perMinCoinsDeductApi(deductCoinsParams: MutableMap<String, Any>): Result<DeductChatCoinResponse> {
        return GlobalScope.async {
            val call: Call<DeductChatCoinResponse> = ServiceLocator.networkClient.coinsApi.deductChatCoins(deductCoinsParams)
            val json: String = Gson().toJson(deductCoinsParams)
            executeCall(call, json)
        }.await()
    }

    /**
     * This reports an audio call through chatRequestApi.audioReport; the report request is the log
     * text.
     */
    public suspend fun reportAudioCall(audioReportRequest: AudioReportRequest): Result<AudioReportResponse> {
        return GlobalScope.async {
            val call: Call<AudioReportResponse> = ServiceLocator.networkClient.chatRequestApi.audioReport(audioReportRequest)
            val json: String = Gson().toJson(audioReportRequest)
            executeCall(call, json)
        }.await()
    }

    /**
     * This mirrors perMinCoinsDeductApi but calls giftChatCoins, with the same response type.
     */
    public suspend fun perMinCoinsGiftApi(giftCoinsParams: MutableMap<String, Any>): Result<DeductChatCoinResponse> {
        return GlobalScope.async {
            val call: Call<DeductChatCoinResponse> = ServiceLocator.networkClient.coinsApi.giftChatCoins(giftCoinsParams)
            val json: String = Gson().toJson(giftCoinsParams)
            executeCall(call, json)
        }.await()
    }

    public suspend fun blockUser(blockUserRequest: BlockUserRequest): Result<BlockUserResponse> {
        return GlobalScope.async {
            // The block request is sent to blockApi and serialised for the failure log.
            val call: Call<BlockUserResponse> = ServiceLocator.networkClient.blockApi.blockUser(blockUserRequest)
            val json: String = Gson().toJson(blockUserRequest)
            executeCall(call, json)
        }.await()
    }

    /**
     * Room messages go through chatRequestApi and come back as an AudioMatchResponse.
     */
    public suspend fun velvitixRoomsChat(sendRoomMessageRequest: SendRoomMessageRequest): Result<AudioMatchResponse> {
        return GlobalScope.async {
            val call: Call<AudioMatchResponse> = ServiceLocator.networkClient.chatRequestApi.velvitixRoomsChatRequest(sendRoomMessageRequest)
            val json: String = Gson().toJson(sendRoomMessageRequest)
            executeCall(call, json)
        }.await()
    }

    /*
     * Part of the ApiService object: the suspend wrappers that build a request,
     * serialise it and send it through the network client. Uses executeCall.
     */
    suspend fun deepLinkFriends(request: DeepLinkFriendsRequest): Result<DeepLinkFriendsResponse> {
        return GlobalScope.async {
            // The request goes to friendsApi.deepLinkFriends. logBody is its Gson form, used only
            // if the call fails.
            val call = ServiceLocator.networkClient.friendsApi.deepLinkFriends(request)
            val logBody = Gson().toJson(request)
            executeCall(call, logBody)
        }.await()
    }

    suspend fun sendCallingNotification(request: notification.request.SendCallingNotification): Result<SendTypeNotificationResponse> {
        return GlobalScope.async {
            val call = ServiceLocator.networkClient.accountApi.sendCallingNotification(request)
            // The request body is not logged for this call.
            val logBody = Gson().toJson(null)
            executeCall(call, logBody)
        }.await()
    }

    /**
     * The fully qualified names refer to the same types as the imports. The delete request is sent
     * and also logged.
     */
    suspend fun deleteChat(request: app.chat.delete.request.DeleteChatRequest): Result<app.chat.delete.response.DeleteChatResponse> {
        return GlobalScope.async {
            val call = ServiceLocator.networkClient.friendsApi.deleteChat(request)
            val logBody = Gson().toJson(request)
            executeCall(call, logBody)
        }.await()
    }

    /**
     * This takes a CommentFeedReplyRequest and calls sendFeedCommentRequest, yet yields the same
     * SendFeedReplyResponse type as sendFeedReply.
     */
    suspend fun sendCommentReply(request: app.feed.dto.CommentFeedReplyRequest): Result<g.b.a.d.b.feedreplyresponse.SendFeedReplyResponse> {
        return GlobalScope.async {
            val call = ServiceLocator.networkClient.conversationApi.sendFeedCommentRequest(request)
            val logBody = Gson().toJson(request)
            executeCall(call, logBody)
        }.await()
    }

    /**
     * The delete request is serialised, so a failed deletion leaves its request fields in the log
     * entry.
     */
    suspend fun deleteAccount(request: app.account.delete.DeleteAccountRequest): Result<app.user.response.EditUserDetailsResponse> {
        return GlobalScope.async {
            val call = ServiceLocator.networkClient.accountApi.deleteAccount(request)
            val logBody = Gson().toJson(request)
            executeCall(call, logBody)
        }.await()
    }

    /**
     * This goes through conversationApi.sendFeedReplyRequest; it is the non-comment counterpart of
     * sendCommentReply.
     */
    suspend fun sendFeedReply(request: SendFeedReplyRequest): Result<SendFeedReplyResponse> {
        return GlobalScope.async {
            val call = ServiceLocator.networkClient.conversationApi.sendFeedReplyRequest(request)
            val logBody = Gson().toJson(request)
            executeCall(call, logBody)
        }.await()
    }

    /**
     * endConvo and endTextChat both return EndConvoResponse but hit different endpoints with
     * different request types.
     */
    suspend fun endConvo(request: EndConvoRequest): Result<EndConvoResponse> {
        return GlobalScope.async {
            val call = ServiceLocator.networkClient.conversationApi.endConvoWithUser(request)
            val logBody = Gson().toJson(request)
            executeCall(call, logBody)
        }.await()
    }

    suspend fun sendUserDm(request: SendUserDmRequest): Result<SendUserDmResponse> {
        return GlobalScope.async {
            val call = ServiceLocator.networkClient.friendsApi.sendUserDm(request)
            val logBody = Gson().toJson(request)
            executeCall(call, logBody)
        }.await()
    }

    /**
     * A MatchSearchRequest is sent to endTextSearch, and its JSON is the log text.
     */
    suspend fun endTextChat(request: MatchSearchRequest): Result<EndConvoResponse> {
        return GlobalScope.async {
            val call = ServiceLocator.networkClient.conversationApi.endTextSearch(request)
            val logBody = Gson().toJson(request)
            executeCall(call, logBody)
        }.await()
    }

    /**
     * The support body is sent to accountApi.helpSupport and logged on failure.
     */
    suspend fun sendHelpSupport(
        request: HelpSupportBody
    ): Result<EditUserDetailsResponse> {
        return GlobalScope.async {
            val call = ServiceLocator.networkClient.accountApi.helpSupport(request)
            val logBody = Gson().toJson(request)
            executeCall(call, logBody)
        }.await()
    }

    /**
     * Comment fields arrive as a plain string map, which is both the call body and the log text.
     */
    suspend fun feedCommentApi(request: Map<String, String>): Result<FollowResponse> {
        return GlobalScope.async {
            val call = ServiceLocator.networkClient.accountApi.feedComment(request)
            val logBody = Gson().toJson(request)
            executeCall(call, logBody)
        }.await()
    }

    // Each request runs in GlobalScope and the caller awaits its result.

    suspend fun endCall(request: CallEndedRequest): Result<JsonObject> =
        GlobalScope.async {
            // The result is an untyped JsonObject, so any non-null JSON body is Success and
            // callers read fields by name.
            val apiRequest = ServiceLocator.networkClient.chatApi.updateLogCallEnded(request)
            return@async executeCall(apiRequest, Gson().toJson(request))
        }.await()


    suspend fun replyPrivately(
        request: ReplyPrivatelyRequest
    ): Result<ReplyPrivatelyResponse> = GlobalScope.async {
        // The reply request is sent to replyApi and serialised for the log.
        val apiRequest = ServiceLocator.networkClient.replyApi.replyPrivately(request)
        return@async executeCall(apiRequest, Gson().toJson(request))
    }.await()

    // Cancel Stripe Subscription Method
    suspend fun cancelStripeSubscription(): Result<EditUserDetailsResponse> =
        GlobalScope.async {
            // This takes no input. With null log text, failures are recorded only as analytics
            // events.
            val apiRequest: Call<EditUserDetailsResponse> =
                ServiceLocator.networkClient.userApi.cancelStripeSubscription()
            executeCall(apiRequest, null)
        }.await()

    // Report Comment Method
    suspend fun reportCommentApi(
        request: Map<String, String>,
    ): Result<FollowResponse> = GlobalScope.async {
        // The string map is sent to userApi.reportComment and also becomes the log text.
        val apiRequest = ServiceLocator.networkClient.userApi.reportComment(request)
        return@async executeCall(apiRequest, Gson().toJson(request))
    }.await()

    // Chat Now Method
    suspend fun chatNow(
        request: ChatNowRequest
    ): Result<ChatNowResponse> = GlobalScope.async {
        // The ChatNowRequest is both the call argument and the serialised log text.
        val apiRequest = ServiceLocator.networkClient.chatApi.chatNow(request)
        return@async executeCall(apiRequest, Gson().toJson(request))
    }.await()

    suspend fun reportRooms(
        request: ReportRoomRequest
    ): Result<ReportRoomResponse> = GlobalScope.async {
        // The ReportRoomRequest is sent but not logged; a failure entry carries the literal null.
        val apiRequest: Call<ReportRoomResponse> =
            ServiceLocator.networkClient.userApi.reportRooms(request)
        return@async executeCall(apiRequest, Gson().toJson(null))
    }.await()

    suspend fun fetchConfig(
        version: String, country: String
    ): Result<CheckVersionResponse> = GlobalScope.async {
        // checkSession is false, so this call is enqueued even with no user data or an expired
        // session, where other wrappers first wait on getIdTokenAsync.
        val apiRequest: Call<CheckVersionResponse> =
            ServiceLocator.networkClient.versionApi.checkVersionCountryWise(version, country)
        return@async executeCall(apiRequest, Gson().toJson(null), false)
    }.await()


    suspend fun revealUserImageBot(
        request: ChatRevealUserImageBotRequest
    ): Result<EditUserDetailsResponse> = GlobalScope.async {
        // The reveal request goes to chatApi.revealImageBot and is logged on failure.
        val apiRequest: Call<EditUserDetailsResponse> =
            ServiceLocator.networkClient.chatApi.revealImageBot(request)

        return@async executeCall(apiRequest, Gson().toJson(request))
    }.await()


    suspend fun checkHostMobileLoginApi(
        checkMobileLoginRequest: CheckMobileLoginRequest
    ): Result<SignupResponseNew> = GlobalScope.async {
        // The call is typed for SignupResponseNew. A 410 answer with an error body can therefore
        // still arrive as Success, parsed from that error body.
        val apiRequest: Call<SignupResponseNew> =
            ServiceLocator.networkClient.userApi.checkHostMobileUser(checkMobileLoginRequest)
        return@async executeCall(apiRequest, Gson().toJson(checkMobileLoginRequest))
    }.await()

    suspend fun rewardAdCallback(
        request: Map<String, Any>
    ): Result<FollowResponse> = GlobalScope.async {
        // The reward map is sent but not logged; the log text is the literal null.
        val apiRequest: Call<FollowResponse> =
            ServiceLocator.networkClient.userApi.rewardAdCallback(request)
        return@async executeCall(apiRequest, Gson().toJson(null))
    }.await()

    suspend fun checkMobileLogin(
        request: CheckMobileLoginRequest
    ): Result<SignupResponseNew> = GlobalScope.async {
        // Like checkHostMobileLoginApi, but through checkMobileUser; the same 410 handling
        // applies.
        val call: Call<SignupResponseNew> = ServiceLocator.networkClient.userApi.checkMobileUser(request)
        return@async executeCall(call, Gson().toJson(request))
    }.await()

    suspend fun roomStatus(params: Map<String, Any?>): Result<FollowResponse> = GlobalScope.async {
        // The room status map is forwarded, and the log text is the literal null.
        executeCall(ServiceLocator.networkClient.roomsApi.roomStatus(params), Gson().toJson(null))
    }.await()

    suspend fun commentDeleteApi(params: Map<String, String?>): Result<FollowResponse> = GlobalScope.async {
        // Nullable map values are passed through to deleteComment unchanged.
        executeCall(ServiceLocator.networkClient.userApi.deleteComment(params), Gson().toJson(params))
    }.await()

    suspend fun updateUserDetails(data: EditUserDetailsRequest): Result<EditUserDetailsResponse> = GlobalScope.async {
        // saveUserDetails receives the edit request, and its JSON is the log text.
        executeCall(ServiceLocator.networkClient.userApi.saveUserDetails(data), Gson().toJson(data))
    }.await()

    suspend fun onBoardingComplete(data: OnBoardingCompleteRequest): Result<OnBoardingCompleteResponse> = GlobalScope.async {
        // This completes onboarding through userApi.completeUserOnBoarding; the request is
        // serialised for logging.
        executeCall(ServiceLocator.networkClient.userApi.completeUserOnBoarding(data), Gson().toJson(data))
    }.await()

    suspend fun saveFcmToken(data: SaveFcmTokenRequest): Result<SaveFcmTokenResponse> = GlobalScope.async {
        // The FCM token request is serialised too, so a failed save places its fields in the
        // failure log.
        executeCall(ServiceLocator.networkClient.userApi.saveFcmTokenBackend(data), Gson().toJson(data))
    }.await()

    suspend fun convertUser(params: ConvertUserRequest): Result<SignupResponseNew> = GlobalScope.async {
        // This goes through authApi and returns SignupResponseNew, so the 410 error-body path in
        // executeCall applies.
        executeCall(ServiceLocator.networkClient.authApi.convertUser(params), Gson().toJson(params))
    }.await()

    suspend fun updateProfile(data: ProfileRequest): Result<EditUserDetailsResponse> = GlobalScope.async {
        // updateProfile posts to saveUserSettings, not saveUserDetails.
        executeCall(ServiceLocator.networkClient.userApi.saveUserSettings(data), Gson().toJson(data))
    }.await()

    suspend fun createFeeds(data: CreateFeedsRequest): Result<CreateFeedsResponse> = GlobalScope.async {
        // The feed creation request is sent and logged.
        executeCall(ServiceLocator.networkClient.userApi.createFeedApi(data), Gson().toJson(data))
    }.await()

    suspend fun scheduleCallDisableApi(params: MutableMap<String, Any?>): Result<ScheduleApiResponse> = GlobalScope.async {
        // The caller's own map is changed in place before the call and the Gson step, so both
        // carry the new key. For example, {id=5} becomes {id=5, is_stomp=true}, and a caller that
        // reuses the map keeps the added key.
        params["is_stomp"] = true
        executeCall(ServiceLocator.networkClient.scheduleApi.scheduleCallDisable(params), Gson().toJson(params))
    }.await()

    suspend fun createTalkRoom(params: Map<String, String?>): Result<CreateTalkRoomResponse> = GlobalScope.async {
        // The room parameters are not logged; the log text is the literal null.
        executeCall(ServiceLocator.networkClient.roomsApi.createTalkRoom(params), Gson().toJson(null))
    }.await()

    suspend fun scheduleCall(params: MutableMap<String, Any?>): Result<ScheduleApiResponse> = GlobalScope.async {
        // This adds the same in-place is_stomp entry as scheduleCallDisableApi, then calls
        // scheduleCallEnable.
        params["is_stomp"] = true
        executeCall(ServiceLocator.networkClient.scheduleApi.scheduleCallEnable(params), Gson().toJson(params))
    }.await()

    suspend fun sendChatWithBot(req: ChatWithBotRequest): Result<ChatWithBotResponse>
    {
        return GlobalScope.async {
            // The bot request is sent through chatApi and serialised as the log text.
            executeCall(ServiceLocator.networkClient.chatApi
                .sendMessageToBot(req), Gson().toJson(req))
        }.await()
    }

    suspend fun fireStoreChatNodeDelete(deleteChatsNodeRequest: Map<String, Any>): Result<FollowResponse> {
        return GlobalScope.async {
            // The map goes to chatApi.fireStoreChatNodeDelete and is logged on failure.
            executeCall(ServiceLocator.networkClient.chatApi.fireStoreChatNodeDelete(deleteChatsNodeRequest), Gson().toJson(deleteChatsNodeRequest))
        }.await()
    }

    suspend fun sendNotification(request : NotificationRequest): Result<EditUserDetailsResponse>
    {
        return GlobalScope.async {
            // networkClient.apiService is a member of the network client, separate from this
            // ApiService object.
            executeCall(ServiceLocator.networkClient.apiService.sendAppNotification(request), Gson().toJson(request))
        }.await()
    }

    suspend fun followUnFollow(loginRequest: FollowRequest): Result<FollowResponse> {
        return GlobalScope.async {
            // The follow request is sent and serialised for the failure log.
            executeCall(ServiceLocator.networkClient.apiService.followUnFollow(loginRequest), Gson().toJson(loginRequest))
        }.await()
    }

    /**
     * The typing request is sent but not logged; the log text is the literal null.
     */
    suspend fun sendTypingNotification(request: SendTypeNotificationRequest): Result<SendTypeNotificationResponse> {
        return GlobalScope.async {
            executeCall(
                ServiceLocator.networkClient.apiService
                    .sendTypingNotification(request), Gson().toJson(null))
        }.await()
    }

    /**
     * Only feedId is logged, as a quoted JSON string. businessKey reaches the call but not the
     * log.
     */
    suspend fun getCommentsApi(feedId: String, businessKey: String): Result<GetCommentsResponse> {
        return GlobalScope.async {
            executeCall(
                ServiceLocator.networkClient.apiService.getFeedComments(feedId,businessKey),
                Gson().toJson(feedId) )
        }.await()
    }

    /**
     * The sign-up request is serialised. Because the result is SignupResponseNew, a 410 with a
     * parsable error body returns Success, while the status check afterwards still logs it as a
     * failure.
     */
    suspend fun signUp(signUpRequest: SignupRequest): Result<SignupResponseNew> {
        return GlobalScope.async {
            executeCall(
                ServiceLocator.networkClient.apiService.signUpUser(signUpRequest),
                Gson().toJson(signUpRequest) )
        }.await()
    }

    /**
     * With null log text, the token is never written into a failure entry. The call is still gated
     * on the app's own session check.
     */
    suspend fun fetchPage(facebookToken: String): Result<ResponseBody> {
        return GlobalScope.async {
            executeCall(
                ServiceLocator.networkClient.facebookApi.getUsers(facebookToken),
                null )
        }.await()
    }

    /**
     * This is the deep-link variant of signUp, with the same 410 handling and the same logging of
     * the request.
     */
    suspend fun signUpWithDeepLink(signUpRequest: SignupDeepLinkRequest): Result<SignupResponseNew> {
        return GlobalScope.async {
            executeCall(
                ServiceLocator.networkClient.apiService.signUpUserDeepLink(signUpRequest),
                Gson().toJson(signUpRequest) )
        }.await()
    }

    // get user feeds specific by user
    suspend fun getUserFeeds(pageIndex: String, objectID: String): Result<UserFeedsResponse> {
        // pageIndex and objectID go to getFeedListByUserRequest; no log text is built.
        return GlobalScope.async {
            executeCall(
                ServiceLocator.networkClient.apiService.getFeedListByUserRequest(pageIndex, objectID),
                null )
        }.await()
    }

    // user unblock
    suspend fun unblockUser(): Result<EditUserDetailsResponse> {
        // The variable's type is Nothing?, so it is always null and the log text is the literal
        // null.
        val editUserDetailsRequest = null
        return GlobalScope.async {
            executeCall(
                ServiceLocator.networkClient.apiService.unblockUser(),
                Gson().toJson(editUserDetailsRequest) )
        }.await()
    }
}

// ==========================================
// GENERIC CALL EXECUTOR
// ==========================================
    
private fun returnsSignupResponse(call: Call<*>): Boolean =
    (call.request().tag(Invocation::class.java)?.method()?.genericReturnType as? ParameterizedType)
        ?.actualTypeArguments?.firstOrNull() == SignupResponseNew::class.java

/**
 * executeCall bridges Retrofit's callback API into a suspend function. It logs api_call,
 * optionally gates the call on the session, and resumes with Success when a body exists, or for
 * the 410 case that returnsSignupResponse detects. It then logs by status code.
 * returnsSignupResponse reads the Invocation tag that Retrofit attaches to each request and
 * returns true only when the interface method's first type argument is exactly SignupResponseNew.
 * With no tag or a non-generic return type, it returns false.
 */
suspend fun <T : Any> executeCall(call: Call<T>, requestJson: String? = null, checkSession: Boolean = true): Result<T> =
        suspendCoroutine { continuation ->
            ServiceLocator.appComponent.logEvent("api_call", null)
    
            // performCall is only defined here and does not run yet. The session gate at the end
            // invokes it at most once: directly, or from the getIdTokenAsync callback.
            val performCall = {
                call.enqueue(object : Callback<T> {
                    override fun onResponse(call: Call<T>, response: Response<T>) {
                        // Retrofit fills body only for 2xx responses and errorBody only for the
                        // others, so the first branch below covers successful responses that carry
                        // content.
                        val body = response.body()
                        val errorBody = response.errorBody();
                        if (body != null) {
                            ServiceLocator.appComponent.logEvent("api_response", null)
                            // The caller is resumed before the coin balance is stored. Code
                            // resuming from this await may briefly still see the old
                            // userCoinsData.
                            continuation.resume(Result.Success(body)) // Success! Return the object.
                            try {
                            // An exception while storing the balance is swallowed here, so it
                            // cannot disturb the Success already delivered.
                            if (body is CoinBalanceResponse) {

                                body.coinBalance?.toLong()
                                    ?.let {
                                        UserCoinsData(
                                            it,
                                            System.currentTimeMillis()
                                        )
                                    }
                                    ?.let {
                                        // A balance of 250 is stored as UserCoinsData(250, the
                                        // current time in milliseconds). A null coinBalance stores
                                        // nothing.
                                        ServiceLocator.sessionComponent.userCoinsData =
                                            it
                                    };

                            }

                        } catch (_:Exception){

                        }
                        }else if(errorBody !=null && response.code() ==410 && returnsSignupResponse(call)){
                           // On a call typed for SignupResponseNew, a 410 that carries an error body
                           // is returned as Success, parsed as SignupResponseNew and cast to T; an
                           // unreadable body is returned as Error.
                            var signupResponse: T? = try {
                                // readText consumes the error stream, so the error body cannot be
                                // read again after this point.
                                var bodyStr=errorBody.charStream().readText();
                                // The unchecked cast relies on returnsSignupResponse having shown
                                // that T is SignupResponseNew. A JSON syntax error lands in the
                                // catch and yields null.
                                Gson().fromJson(bodyStr,SignupResponseNew::class.java) as T?
                            } catch (e: Exception) {
                                null
                            }
                            continuation.resume(
                                if (signupResponse != null) Result.Success(signupResponse)
                                else Result.Error(Throwable())
                            );
                        }
                        else {
                            // No usable body in the response
                            ServiceLocator.appComponent.logEvent("api_response_serialization_failed", null)
                            // This branch covers a 2xx response with no body, such as 204, and any
                            // non-2xx response outside the 410 sign-up case, for example 500. The
                            // Throwable has no message.
                            continuation.resume(Result.Error(Throwable()))

                        }
                        // The status check runs after the caller has already been resumed,
                        // whichever branch ran. It only logs and never changes the Result.
                        when (response.code()) {
                            200 -> {
                                ServiceLocator.appComponent.logEvent("api_success(success:true)", null)
                            }
                            // A 430 response only evaluates its code: it records no event and
                            // writes no failure entry, even with non-null requestJson.
                            430 -> {
                                response.code()
                            }
                            // These four codes log authentication_failed. The bare toString has no
                            // effect on the flow.
                            401, 403 ,498,411 -> {
                                response.code().toString()
                                ServiceLocator.appComponent.logEvent("authentication_failed", null)
                                // getIdTokenAsync runs with an empty callback, and this request is
                                // not repeated. The caller already holds Result.Error, so it must
                                // retry on its own.
                                getIdTokenAsync { }
    
                                // The failure log is written only when requestJson is non-null; the
                                // request field holds requestJson, response the raw response, time a
                                // timestamp and url the URL.
                                requestJson?.run {
                                    logApiFailures(
                                        LogApiRequest(
                                            request = requestJson,
                                            response = "${response.raw()}",
                                            time = System.currentTimeMillis().toString(),
                                            url = call.request().url.toString()
                                        )
                                    )
                                }
                            }
                            else -> {
                                // Every other code lands here, including 2xx codes other than 200.
                                // A 201 with a body is therefore Success to the caller but logs
                                // api_failure, and so does a 410 sign-up answer returned as
                                // Success.
                                ServiceLocator.appComponent.logEvent("api_failure(success:false)", null)
                                requestJson?.run {
                                    logApiFailures(
                                        LogApiRequest(
                                            request = requestJson,
                                            response = "${response.raw()}",
                                            time = System.currentTimeMillis().toString(),
                                            url = call.request().url.toString()
                                        )
                                    )
                                }
                            }
                        }
                    }
    
                    // onFailure runs when no HTTP response was obtained, or when Retrofit could
                    // not convert the response. The original Throwable is passed through, so its
                    // message reaches the caller.
                    override fun onFailure(call: Call<T>, t: Throwable) {
                        ServiceLocator.appComponent.logEvent("api_response", null)
                        // The api_response event is recorded here as it is on a real response, so
                        // event counts alone do not separate transport failures from answers.
                        continuation.resume(Result.Error(t))
                        ServiceLocator.appComponent.logEvent("api_failure(success:false)", null)
                        // If t.message is null, toString turns it into the literal text null in
                        // the response field.
                        requestJson?.run {
                            logApiFailures(
                                LogApiRequest(
                                    request = requestJson,
                                    response = t.message.toString(),
                                    time = System.currentTimeMillis().toString(),
                                    url = call.request().url.toString()
                                )
                            )
                        }
                    }
                })
            }
    
            // Run the call only once the session token is valid
            if (checkSession.not()) performCall()
            else if (ServiceLocator.sessionComponent.userData != null
                && ServiceLocator.sessionComponent.expirationTime >= System.currentTimeMillis()
            ) {
                // The session is taken as valid while expirationTime is at or after now. With an
                // expirationTime of 1000, a clock of 1000 runs the call and a clock of 1001 does
                // not.
                performCall()
            } else {
                // The call waits on getIdTokenAsync, and the caller stays suspended until its
                // callback reports success or failure.
                getIdTokenAsync { success ->
                    if (success) performCall()
                    else {
                        // With no userData, the message is User Not Authenticated; with userData
                        // present but expired, it is Session Expired.
                        val error = if (ServiceLocator.sessionComponent.userData == null)
                            "User Not Authenticated"
                        else "Session Expired"
    
                        // The event name replaces spaces with underscores, for example
                        // User_Not_Authenticated.
                        ServiceLocator.appComponent.logEvent(error.replace(" ", "_"), null)
                        try {
                            // A continuation from suspendCoroutine throws IllegalStateException if
                            // it is resumed twice. The catch keeps a second resume from escaping.
                            continuation.resume(Result.Error(Throwable(error)))
                        } catch (e: IllegalStateException) {
                            // already resumed
                        }
                    }
                }
            }
        }
