/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Retrofit generates the
 * implementation, and each method returns an unstarted Call that the caller runs once with execute
 * or enqueue. Most methods use a fixed path starting with '/'. Some take the whole target through
 * @Url. Bodies are either typed request classes or loose maps, and the installed converter writes
 * them into the request. Results are typed classes, untyped Any or JsonObject, or raw
 * ResponseBody. Several methods share one path with different parameters or result types, so the
 * method a caller picks decides how that endpoint's reply is read.
 */
package com.velvitix.android.network

import com.google.gson.JsonObject
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.chat.bot.request.ChatWithBotRequest
import com.velvitix.android.data.remote.chat.bot.response.ChatWithBotResponse
import com.velvitix.android.data.remote.chat.endconvo.EndConvoResponse
import com.velvitix.android.data.remote.chat.now.request.ChatNowRequest
import com.velvitix.android.data.remote.chat.now.response.ChatNowResponse
import com.velvitix.android.data.remote.chat.report.EndConvoRequest
import com.velvitix.android.data.remote.chat.reveal.ChatRevealUserImageBotRequest
import com.velvitix.android.data.remote.chat.search.EndSearchRequest
import com.velvitix.android.data.remote.chat.search.MatchSearchRequest
import com.velvitix.android.dataModels.audio_call.CallEndedRequest
import com.velvitix.android.dataModels.audio_call.CheckAudioLimitRequest
import app.audio.request.AudioMatchRequest
import app.audio.request.AudioReportRequest
import app.audio.response.AudioMatchResponse
import app.audio.response.AudioReportResponse
import app.chat.blockuser.BlockUserResponse
import app.data.remote.request.BlockUserRequest
import app.subscription.request.GetSubscriptionInfoRequest
import app.user.edit.EditUserDetailsRequest
import app.user.response.EditUserDetailsResponse
import app.signup.response.SignupResponseNew
import com.velvitix.android.DataModels.CheckVersion.Request.CheckVersionRequest
import app.model.response.CheckVersionResponse
import com.velvitix.android.DataModels.PaypalPayment.Request.PaypalPaymentRequest
import app.onboarding.request.OnBoardingCompleteRequest
import app.onboarding.response.OnBoardingCompleteResponse
import app.onboarding.model.OnBoardingResponse
import app.net.user.ConvertUserRequest
import app.feed.request.CreateFeedRequest
import app.feed.create.request.CreateFeedsRequest
import app.feed.create.response.CreateFeedsResponse
import app.room.response.CreateTalkRoomResponse
import app.room.response.ReportRoomResponse
import app.room.response.RoomsResponse
import app.network.request.CreateVideoRoomRequest
import app.network.request.ChatRequest
import app.network.request.PurchaseRequest as WatchTogetherChatRequest
import app.network.response.ChatResponse
import app.model.DeductChatCoinResponse
import app.friends.deeplink.request.DeepLinkFriendsRequest
import app.friends.deeplink.response.DeepLinkFriendsResponse
import app.account.delete.DeleteAccountRequest
import app.chat.delete.request.DeleteChatRequest
import app.chat.delete.response.DeleteChatResponse
import app.follow.FollowRequest
import app.follow.FollowResponse
import app.follow.GetFollowResponse
import app.feed.event.response.FeedEventResponse
import app.feed.event.request.FeedEventRequest
import com.velvitix.android.DataModels.Feeds.FeedEvents.Request.FeedEventRequest as PostFeedEventsRequest
import app.feed.dto.GetCommentsResponse
import app.feed.dto.GetNotificationResponse
import app.feed.dto.CommentFeedReplyRequest
import app.feed.dto.UtilityLogModel
import app.feed.list.GetFeedsResponse
import app.userfeeds.UserFeedsResponse
import app.feelings.FeelingsResponse
import app.icebreaker.IceBreakerResponse
import app.feed.getfeeds.GetFeedsRequest
import app.friends.model.GetGameFriendsResponse
import app.network.game.GetGameFriendsRequest
import app.chat.messagebody.GetMessageBody
import app.chat.messages.GetMessageResponse
import app.player.auth.GetAuthRequest
import app.transactions.TransactionsResponse
import app.transactions.GiftCoinsResponse
import app.purchase.update.UpdatePurchaseStatusRequest
import app.purchase.update.PurchaseResponse
import app.purchase.status.UpdatePurchaseStatusResponse
import app.network.profile.ProfileRequest
import app.notification.NotificationRequest
import com.velvitix.android.data.remote.displayedUserId.DisplayedUserIdRequest
import app.model.qna.QnAReportUserRequest
import app.network.schedule.ScheduleApiResponse
import app.help.support.HelpSupportBody
import app.chat.reply.ReplyPrivatelyRequest
import app.chat.reply2.ReplyPrivatelyResponse
import app.video.dto.VideoRoomResponse
import app.feed.feedback.UserFeedbackRequest
import app.feed.status.UpdateFeedStatusRequest
import app.net.friends.UpdateGameFriendsRequest
import app.dm.request.SendUserDmRequest
import app.dm.request.SendUserInviteRequest
import app.dm.response.SendUserDmResponse
import app.feed.dm.SendFeedDmRequest
import app.model.friends.request.RemoveFriendsRequest
import app.model.friends.response.RemoveFriendsResponse
import notification.request.SaveFcmTokenRequest
import notification.request.SendCallingNotification
import notification.request.SendTypeNotificationRequest
import notification.response.SaveFcmTokenResponse
import notification.response.SendTypeNotificationResponse
import g.b.a.d.b.feedreply.SendFeedReplyRequest
import g.b.a.d.b.feedreplyresponse.SendFeedReplyResponse
import g.b.a.d.b.signup.SignupDeepLinkRequest
import app.feed.replyaccept.request.FeedReplyAcceptRequest
import app.feed.replyaccept.response.FeedReplyAcceptResponse
import app.signup.request.SignupRequest
import app.login.check.CheckMobileLoginRequest
import app.upload.image.UploadImageResponse
import app.upload.image.UploadProfileImageResponse
import app.payment.stripe.StripePayment
import app.model.room.request.JoinRoomRequest
import app.model.room.request.ReportBlockUserFromRoomRequest
import app.model.room.request.ReportRoomRequest
import app.model.room.request.SendRoomMessageRequest
import logging.api.LogApiRequest
import payment.log.LogPaymentRequest
import app.model.heartcount.HeartCountRequest
import app.model.linkfb.request.LinkFbAccountRequest
import app.model.linkwebuser.request.LinkWebUserRequest
import app.model.location.LocationUpdateRequest
import app.model.apilog.request.ApiLogRequestBody
import com.velvitix.android.DataModels.Feeds.CreateFeed.Response.CreateFeedResponse
import com.velvitix.android.DataModels.UploadFeedImage.Response.UploadFeedImageResponse
import com.velvitix.android.DataModels.PaypalClientToken.Response.PaypalClientToken
import com.velvitix.android.DataModels.SubscriptionInfo.Response.GetSubscriptionInfoResponse
import com.velvitix.android.DataModels.GetSubscriptionStatus.Response.GetSubscriptionStatusResponse
import com.velvitix.android.DataModels.CancelPaypalSubscription.Response.CancelPayPalSubscriptionResponse
import com.velvitix.android.DataModels.Feeds.FeedEvents.Response.FeedEventsResponse
import com.velvitix.android.DataModels.PaypalPayment.Response.PaypalPaymentResponse
import com.velvitix.android.DataModels.InviteContacts.Response.SendUserInviteResponse
import com.velvitix.android.DataModels.Feeds.GetFeeds.Response.GetFeedsResponse as GetFeedDataResponse
import com.velvitix.android.data.remote.qNa.response.QuestionListResponse
import com.velvitix.android.DataModels.Feeds.DirectMessage.Response.SendFeedDmResponse
import com.velvitix.android.DataModels.GetAuth.Response.GetAuthResponse
import com.velvitix.android.DataModels.UserFeedback.Response.UserFeedbackResponse
import com.velvitix.android.DataModels.Feeds.UpdateFeedStatus.Response.UpdateFeedStatusResponse
import com.velvitix.android.data.remote.qNa.request.QnARequest
import com.velvitix.android.data.remote.qNa.response.QnAResponse
import com.velvitix.android.data.remote.qNa.request.QnAReplyRequest
import com.velvitix.android.data.remote.qNa.response.QnAReplyResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

@JvmSuppressWildcards
interface ApiService {

    /**
     * Many endpoints below return EditUserDetailsResponse, not only user edits, so changing that
     * class changes how every one of their replies is parsed.
     */
    @POST("/send_app_notification")
    fun sendAppNotification(@Body request: NotificationRequest?): Call<EditUserDetailsResponse>

    @POST("/login")
    fun signUpUser(@Body request: SignupRequest?): Call<SignupResponseNew>

    /**
     * Unlike signUpUser, the body type is non-null, so a null is caught at compile time.
     */
    @POST("/url_login")
    fun signUpUserDeepLink(@Body request: SignupDeepLinkRequest): Call<SignupResponseNew>

    /**
     * Takes the same request and result types as updatePurchaseStatus. Only the path differs, so
     * the method chosen selects the server handler.
     */
    @POST("/google_pay_one_time")
    fun updateOneTimePurchaseStatus(@Body request: UpdatePurchaseStatusRequest?): Call<UpdatePurchaseStatusResponse>

    @POST("/googlepaydetails")
    fun updatePurchaseStatus(@Body request: UpdatePurchaseStatusRequest?): Call<UpdatePurchaseStatusResponse>

    /**
     * Reuses the purchase request class but returns the raw body unconverted.
     */
    @POST("/payment_update_failure")
    fun logPaymentFailure(@Body request: UpdatePurchaseStatusRequest?): Call<ResponseBody>

    @POST
    fun logUnsuccessfulPayments(@Url url: String?, @Body request: LogPaymentRequest?): Call<ResponseBody>

    /**
     * Retrofit leaves out a query whose value is null, so a null userId sends a bare
     * /get_user_details with no user_id.
     */
    @GET("/get_user_details")
    fun getUserDetails(@Query("user_id") userId: String?): Call<GetUserDetailsResponse>

    @GET("/get_follow_data")
    fun getFollowData(@Query("user_id") userId: String?): Call<GetFollowResponse>

    @POST("/getfriendslist")
    fun getGameFriends(@Body request: GetGameFriendsRequest?): Call<GetGameFriendsResponse>

    @POST("/get_messages")
    fun getMessages(@Body request: GetMessageBody?): Call<GetMessageResponse>

    /**
     * Its result class, SendTypeNotificationResponse, is shared with sendTypingNotification.
     */
    @POST("/send_calling_notification")
    fun sendCallingNotification(@Body request: SendCallingNotification?): Call<SendTypeNotificationResponse>

    /**
     * Call<Any> gives an untyped result, so callers must inspect or cast it themselves.
     */
    @POST("/chat_now_audio_limit")
    fun chatNowAudioLimit(@Body request: CheckAudioLimitRequest?): Call<Any>

    /**
     * createFeedApi posts to a different path, /create_feed_v2, with different request and result
     * classes.
     */
    @POST("/feed")
    fun createFeeds(@Body request: CreateFeedRequest?): Call<CreateFeedResponse>

    /**
     * Sent as multipart form data. The "key" part carries the RequestBody's own content type, and
     * imageToUpload is a prebuilt part that carries its own name. Retrofit skips either part when
     * it is null.
     */
    @Multipart
    @POST("/upload_feed_image")
    fun uploadFeedPic(@Part("key") key: RequestBody?, @Part imageToUpload: MultipartBody.Part?): Call<UploadFeedImageResponse>

    @POST("/create_feed_v2")
    fun createFeedApi(@Body request: CreateFeedsRequest?): Call<CreateFeedsResponse>

    /**
     * Five methods here hit /get_feeds with different query sets and two result types. Null
     * queries are dropped, so getFeedListRequest("a", "b", null, "u") requests
     * /get_feeds?feed_type=a&gender=b&user_id=u.
     */
    @GET("/get_feeds")
    fun getFeedListRequest(
        @Query("feed_type") feedType: String?,
        @Query("gender") gender: String?,
        @Query("last_id") last_id: String?,
        @Query("user_id") userId: String?
    ): Call<GetFeedsResponse>

    /**
     * A null is_follow leaves no query at all, giving a plain /get_feeds request parsed as
     * GetFeedsResponse.
     */
    @GET("/get_feeds")
    fun getFeedListRequestForFilter(@Query("is_follow") is_follow: Boolean?): Call<GetFeedsResponse>

    /**
     * gender, login_reasion_list and my_best_trait_list are inserted without percent-encoding, so
     * callers must encode them first. A raw value such as "a&b" would split into a second
     * parameter. Retrofit encodes the other queries itself. Keys go out exactly as written,
     * including the capitalised Distance and camel-case feedType.
     */
    @GET("/get_feeds")
    fun getStoriesListRequestForFilter(
        @Query("Distance") fromKm: Int?,
        @Query("min_age") min_age: Int?,
        @Query("max_age") max_age: Int?,
        @Query(value = "gender", encoded = true) gender: String?,
        @Query(value = "login_reasion_list", encoded = true) reason: String?,
        @Query(value = "my_best_trait_list", encoded = true) bestTrait: String?,
        @Query("feedType") story: String?,
        @Query("last_id") lastId: String?
    ): Call<GetFeedsResponse>

    /**
     * Same /get_feeds path, narrowed to one feed_id.
     */
    @GET("/get_feeds")
    fun getFeedsNotification(@Query("feed_id") feed_id: String?): Call<GetFeedsResponse>

    /**
     * Shares SendFeedReplyResponse with sendFeedReplyRequest, though the path and request class
     * differ.
     */
    @POST("/feed_comment_reply_req")
    fun sendFeedCommentRequest(@Body request: CommentFeedReplyRequest?): Call<SendFeedReplyResponse>

    @GET("/get_notifications")
    fun getNotifications(
        @Query("last_id") last_id: String?,
        @Query("country") country: String?
    ): Call<GetNotificationResponse>

    /**
     * A ResponseBody result is returned unconverted. A caller that reads it must close it, as
     * OkHttp requires, so the connection is released.
     */
    @POST("/ng/ngapplogs")
    fun logToServer(@Body request: ApiLogRequestBody?): Call<ResponseBody>

    @POST("/apifailLogs")
    fun logApiFailure(@Body request: LogApiRequest?): Call<ResponseBody>

    /**
     * Same request class as logApiFailure, sent to a different path.
     */
    @POST("/fix_bugs")
    fun logApiFailureLocal(@Body request: LogApiRequest?): Call<ResponseBody>

    /**
     * The body is a plain map whose entries the converter writes as the request's fields. Its
     * value type bars nulls, unlike deleteComment. FollowResponse is also the result type for
     * several endpoints that have nothing to do with following.
     */
    @POST("/feed_comment")
    fun feedComment(@Body request: Map<String, String>?): Call<FollowResponse>

    /**
     * Values may be null here, unlike feedComment and reportComment.
     */
    @POST("/delete_comment")
    fun deleteComment(@Body request: Map<String, String?>?): Call<FollowResponse>

    @GET("/get_feed_comments")
    fun getFeedComments(@Query("feed_id") feed_id: String?, @Query("last_id") last_id: String?): Call<GetCommentsResponse>

    @POST("/report_comment")
    fun reportComment(@Body request: Map<String, String>?): Call<FollowResponse>

    @POST("/delete_chat_id")
    fun deleteChat(@Body request: DeleteChatRequest?): Call<DeleteChatResponse>

    /**
     * Values must be non-null, but Any lets each entry be any type the converter can write.
     */
    @POST("/firestore_chat_node_delete")
    fun fireStoreChatNodeDelete(@Body request: Map<String, Any>?): Call<FollowResponse>

    /**
     * A GET with no parameters, so every call sends the same request.
     */
    @GET("/claim_coins")
    fun claimCoins(): Call<Any>

    @Multipart
    @POST
    fun uploadImage(
        @Url uploadUrls: String?,
        @Part("key") file_name: RequestBody?,
        @Part imageToUpload: MultipartBody.Part?
    ): Call<UploadImageResponse>

    /**
     * Like uploadImage but adds a "bucket" part. Parts are written in parameter order: bucket,
     * key, then the file.
     */
    @Multipart
    @POST
    fun uploadProfilePic(
        @Url uploadUrls: String?,
        @Part("bucket") bucket: RequestBody?,
        @Part("key") key: RequestBody?,
        @Part imageToUpload: MultipartBody.Part?
    ): Call<UploadProfileImageResponse>

    @POST("/send_reply_to_dm")
    fun replyPrivately(@Body datum: ReplyPrivatelyRequest?): Call<ReplyPrivatelyResponse>

    @POST("/removefriends")
    fun removeFriend(@Body removeFriendsRequest: RemoveFriendsRequest?): Call<RemoveFriendsResponse>

    @POST("/report_rooms")
    fun reportRooms(@Body map: ReportRoomRequest?): Call<ReportRoomResponse>

    /**
     * Shares AudioMatchResponse with watchTogetherChatRequest and audioChatRequest, so one class
     * reads all three replies.
     */
    @POST("/velvitix_rooms_chat_request")
    fun velvitixRoomsChatRequest(@Body roomMessagingRequest: SendRoomMessageRequest?): Call<AudioMatchResponse>

    /**
     * WatchTogetherChatRequest is an import alias, so this body's class is PurchaseRequest from
     * app.network.request.
     */
    @POST("/watch_together_chat_request")
    fun watchTogetherChatRequest(@Body watchTogetherChatRequest: WatchTogetherChatRequest?): Call<AudioMatchResponse>

    @POST("/update_heart_count")
    fun heartCountUpdate(@Body heartCountRequest: HeartCountRequest?): Call<EditUserDetailsResponse>

    @POST("/edit_user_details")
    fun saveUserDetails(@Body datum: EditUserDetailsRequest?): Call<EditUserDetailsResponse>

    @POST("/delete_account")
    fun deleteAccount(@Body deleteAccountRequest: DeleteAccountRequest?): Call<EditUserDetailsResponse>

    @POST("/settings")
    fun saveUserSettings(@Body map: ProfileRequest?): Call<EditUserDetailsResponse>

    @POST("/help_support")
    fun helpSupport(@Body body: HelpSupportBody?): Call<EditUserDetailsResponse>

    @POST("/fcm_access")
    fun saveFcmTokenBackend(@Body body: SaveFcmTokenRequest?): Call<SaveFcmTokenResponse>

    /**
     * A GET to whatever URL is passed, returning the raw body for the caller to parse and close.
     */
    @GET
    fun getUsers(@Url url: String?): Call<ResponseBody>

    @POST
    fun checkVersion(@Url url: String?, @Body body: CheckVersionRequest?): Call<CheckVersionResponse>

    /**
     * country_code is appended to the passed URL after any query it already carries.
     */
    @GET
    fun checkVersionCountryWise(
        @Url url: String?,
        @Query("country_code") country_code: String?
    ): Call<CheckVersionResponse>

    @GET
    fun getPayPalClientId(@Url url: String?): Call<PaypalClientToken>

    /**
     * This and the next two methods send the same GetSubscriptionInfoRequest, and each parses the
     * reply into its own response class.
     */
    @POST("/getSubscriptionInfo")
    fun getSubscriptionsInfo(@Body getSubscriptionInfoRequest: GetSubscriptionInfoRequest?): Call<GetSubscriptionInfoResponse>

    @POST("/getSubscriptionStatus")
    fun getSubscriptionStatus(@Body getSubscriptionInfoRequest: GetSubscriptionInfoRequest?): Call<GetSubscriptionStatusResponse>

    @POST("/cancel_braintree_sub")
    fun cancelBrainTreeSubscriptions(@Body getSubscriptionInfoRequest: GetSubscriptionInfoRequest?): Call<CancelPayPalSubscriptionResponse>

    /**
     * PostFeedEventsRequest is an alias that separates this request class from
     * app.feed.event.request.FeedEventRequest used by feedEventApi. The two paths, /feedEvent and
     * /feed_event, differ only in spelling.
     */
    @POST("/feedEvent")
    fun postFeedEvents(@Body feedEventRequest: PostFeedEventsRequest?): Call<FeedEventsResponse>

    @POST
    fun postUtility(
        @Url url: String?,
        @Body utilityRequestBody: UtilityLogModel?
    ): Call<EditUserDetailsResponse>

    @POST
    fun payPaypal(@Url url: String?, @Body body: PaypalPaymentRequest?): Call<PaypalPaymentResponse>

    @POST("/convert_user")
    fun convertUser(@Body body: ConvertUserRequest?): Call<SignupResponseNew>

    /**
     * A null locale drops the query, so the request is a bare /icebreaker.
     */
    @GET("/icebreaker")
    fun getIceBreakers(@Query("locale") locale: String?): Call<IceBreakerResponse>

    @GET("/get_feelings")
    fun getFeelingsFromApi(@Query("locale") locale: String?): Call<FeelingsResponse>

    /**
     * Another /get_feeds call, but its reply is read as UserFeedsResponse instead of
     * GetFeedsResponse.
     */
    @GET("/get_feeds")
    fun getFeedListByUserRequest(
        @Query("last_id") last_id: String?,
        @Query("user_id") user_id: String?
    ): Call<UserFeedsResponse>

    @POST("/qna_user_report")
    fun qnaUserReport(@Body body: QnAReportUserRequest?): Call<EditUserDetailsResponse>

    @POST("/get_qna_users")
    fun getQnAUsers(@Body qnARequest: QnARequest?): Call<QnAResponse>

    @POST("/qna_reply")
    fun qnaReply(@Body qnAReplyRequest: QnAReplyRequest?): Call<QnAReplyResponse>

    /**
     * Uses the same request and result classes as acceptFeedReply, posted to a different path.
     */
    @POST("/qna_reply_accept")
    fun acceptQnAReply(@Body feedReplyAcceptRequest: FeedReplyAcceptRequest?): Call<FeedReplyAcceptResponse>

    @POST("/stripe/create_subscription")
    fun stripeToken(@Body stripeRequest: StripePayment?): Call<Any>

    @POST("/stripe/cancel_sub")
    fun cancelStripeSubscription(): Call<EditUserDetailsResponse>

    @GET("/alert")
    fun getAlertData(): Call<Any>

    @POST("/update_user_location")
    fun locationUpdate(@Body body: LocationUpdateRequest?): Call<EditUserDetailsResponse>

    @GET("/onboarding_status_v2")
    fun onBoardingStatus(): Call<OnBoardingResponse>

    @POST("/user_onboarding_v2")
    fun completeUserOnBoarding(@Body onBoardingCompleteRequest: OnBoardingCompleteRequest?): Call<OnBoardingCompleteResponse>

    @POST("/redeem_coins")
    fun hostRedeem(@Body map: Map<String, Any?>?): Call<FollowResponse>

    /**
     * hostSignUp and checkHostMobileUser both post to /hostLogin with different body classes and
     * read the same SignupResponseNew.
     */
    @POST("/hostLogin")
    fun hostSignUp(@Body body: SignupRequest?): Call<SignupResponseNew>

    @POST("/hostLogin")
    fun checkHostMobileUser(@Body body: CheckMobileLoginRequest?): Call<SignupResponseNew>

    /**
     * Same request class as checkHostMobileUser, sent to /mobileLoginCheck.
     */
    @POST("/mobileLoginCheck")
    fun checkMobileUser(@Body body: CheckMobileLoginRequest?): Call<SignupResponseNew>

    @POST("/pro/deeplinkfriends")
    fun deepLinkFriends(@Body request: DeepLinkFriendsRequest?): Call<DeepLinkFriendsResponse>

    @POST("/mobile_fblink")
    fun linkFbAccount(@Body linkFbAccountRequest: LinkFbAccountRequest?): Call<RemoveFriendsResponse>

    /**
     * Values may be null in the map type. A null value is written according to the
     * installed converter's null handling.
     */
    @POST("/create_talk_room")
    fun createTalkRoom(@Body requestBody: Map<String, String?>?): Call<CreateTalkRoomResponse>

    /**
     * joinRoom and getWatchTogetherChat both post to /chat with different bodies. This one reads
     * CreateTalkRoomResponse, and the other reads ChatResponse.
     */
    @POST("/chat")
    fun joinRoom(@Body request: JoinRoomRequest?): Call<CreateTalkRoomResponse>

    @POST("/feed_event")
    fun feedEventApi(@Body request: FeedEventRequest?): Call<FeedEventResponse>

    @POST("/pro/invitecontact")
    fun sendUserInvite(@Body request: SendUserInviteRequest?): Call<SendUserInviteResponse>

    @POST("/save_send_dm")
    fun sendUserDm(@Body request: SendUserDmRequest?): Call<SendUserDmResponse>

    @POST("/updategamefriends")
    fun updateGameFriends(@Body request: UpdateGameFriendsRequest?): Call<EditUserDetailsResponse>

    /**
     * GetFeedDataResponse is an alias for a class distinct from the GetFeedsResponse returned by
     * /get_feeds, so replies from the two feed paths cannot be swapped.
     */
    @POST("/getFeed")
    fun getFeeds(@Body request: GetFeedsRequest?): Call<GetFeedDataResponse>

    @POST("/send_typing_notification")
    fun sendTypingNotification(@Body request: SendTypeNotificationRequest?): Call<SendTypeNotificationResponse>

    @POST("/follow_event")
    fun followUnFollow(@Body request: FollowRequest?): Call<FollowResponse>

    @POST("/chat")
    fun getWatchTogetherChat(@Body request: ChatRequest?): Call<ChatResponse>

    /**
     * Passes its cursor as last_id, while getVideoRoomList uses the key last_item.
     */
    @GET("/get_topic_room")
    fun getTopicRoom(@Query("user_id") user_id: String?, @Query("last_id") last_id: String?): Call<RoomsResponse>

    @GET("/get_video_room")
    fun getVideoRoomList(@Query("user_id") user_id: String?, @Query("last_item") last_item: String?): Call<VideoRoomResponse>

    @GET("/get_to_answer_questions")
    fun getToAnswerQuestion(@Query("user_id") userId: String?): Call<QuestionListResponse>

    /**
     * Reads its reply with ChatResponse, the same class as getWatchTogetherChat.
     */
    @POST("/create_video_room")
    fun createVideoRoomRequest(@Body createVideoRoomRequest: CreateVideoRoomRequest?): Call<ChatResponse>

    @POST("/reward_ad_callback")
    fun rewardAdCallback(@Body request: Map<String, Any?>?): Call<FollowResponse>

    /**
     * The leading '/' resolves this path against the base URL's host root, like every other fixed
     * path here. The reply is untyped.
     */
    @POST("/openvidu/api/sessions")
    fun crateOpenViduSession(@Body map: Map<String, String?>?): Call<Any>

    @POST("/send_long_convo_gif")
    fun revealImageBot(@Body request: ChatRevealUserImageBotRequest?): Call<EditUserDetailsResponse>

    /**
     * Takes the same map body and ScheduleApiResponse result as scheduleCallDisable.
     */
    @POST("/schedule_call_enable")
    fun scheduleCallEnable(@Body map: Map<String, Any?>?): Call<ScheduleApiResponse>

    @POST("/schedule_call_disable")
    fun scheduleCallDisable(@Body map: Map<String, Any?>?): Call<ScheduleApiResponse>

    /**
     * Returns PurchaseResponse. The verify step below reuses UpdatePurchaseStatusResponse, the
     * same result class as the Google Pay updates.
     */
    @POST("/rzp_init_order")
    fun getOrderIdForRazor(@Body map: Map<String, Any?>?): Call<PurchaseResponse>

    @POST("/rzp_verify_order")
    fun verifyRazorPayResponse(@Body map: Map<String, Any?>?): Call<UpdatePurchaseStatusResponse>

    @POST("/user_displayed")
    fun sendDisplayedUserId(@Body displayedUserIdRequest: DisplayedUserIdRequest): Call<ResponseBody>

    /**
     * retrofit2.Call is the same type as the imported Call. Only the spelling differs.
     */
    @POST("/ng/EndSearchAPI_NG")
    fun endSearch(@Body request: EndSearchRequest?): retrofit2.Call<ResponseBody>

    @POST("/send_feed_dm")
    fun sendFeedDm(@Body sendFeedDmRequest: SendFeedDmRequest?): retrofit2.Call<SendFeedDmResponse>

    @GET("/user_coins_ledger")
    fun myTransactions(@Query("last_id") last_id: String?): retrofit2.Call<TransactionsResponse>

    @POST("/getAuth")
    fun getUserAuth(@Body getAuthRequest: GetAuthRequest?): retrofit2.Call<GetAuthResponse>

    @POST("/feed_reply_req_v2")
    fun sendFeedReplyRequest(@Body sendFeedReplyRequest: SendFeedReplyRequest?): retrofit2.Call<SendFeedReplyResponse>

    @POST("/feed_reply_accept")
    fun acceptFeedReply(@Body feedReplyAcceptRequest: FeedReplyAcceptRequest?): retrofit2.Call<FeedReplyAcceptResponse>

    /**
     * Posts a string-only map and returns the raw body unconverted.
     */
    @POST("/call")
    fun getOpenViduToken(@Body map: Map<String,String>?): retrofit2.Call<ResponseBody>

    @POST("/pro/apprating")
    fun submitUserFeedback(@Body userFeedbackRequest: UserFeedbackRequest?): retrofit2.Call<UserFeedbackResponse>

    @POST("/gift_coins")
    fun giftCoins(@Body map: Map<String, Any?>?): retrofit2.Call<GiftCoinsResponse>

    @GET
    fun downloadFileToCache(@Url downloadUrl: String?): Call<ResponseBody>

    @POST("/updateFeedStatus")
    fun updateFeedStatus(@Body updateFeedStatusRequest: UpdateFeedStatusRequest?): retrofit2.Call<UpdateFeedStatusResponse>

    /**
     * Takes no parameters, and Retrofit sends an empty POST body.
     */
    @POST("/unblock_user")
    fun unblockUser(): retrofit2.Call<EditUserDetailsResponse>

    /**
     * Shares ReportRoomResponse with reportRooms.
     */
    @POST("/block_fake_users")
    fun reportBlockUserFromRooms(@Body map: ReportBlockUserFromRoomRequest?): Call<ReportRoomResponse>

    @POST("/send_msg_api")
    fun sendMessageToBot(@Body chatWithBotRequest: ChatWithBotRequest?): retrofit2.Call<ChatWithBotResponse>

    /**
     * endTextSearch reuses EndConvoResponse for its reply.
     */
    @POST("/end_convo")
    fun endConvoWithUser(@Body endConvoRequest: EndConvoRequest?): retrofit2.Call<EndConvoResponse>

    @POST("/end_search_app")
    fun endTextSearch(@Body matchSearchRequest: MatchSearchRequest?): retrofit2.Call<EndConvoResponse>

    /**
     * The reply is a raw Gson JsonObject, so callers read its fields by key instead of through a
     * typed class.
     */
    @POST("/update_audio_log")
    fun updateLogCallEnded(@Body callEndedRequest: CallEndedRequest?): retrofit2.Call<JsonObject>

    @POST("/audio_chat_request")
    fun audioChatRequest(@Body callMatchRequest: AudioMatchRequest?): retrofit2.Call<AudioMatchResponse>

    @POST("/audio_call_report")
    fun audioReport(@Body audioReportRequest: AudioReportRequest?): retrofit2.Call<AudioReportResponse>

    @POST("/chat_now")
    fun chatNow(@Body chatNowRequest: ChatNowRequest?): retrofit2.Call<ChatNowResponse>

    /**
     * giftChatCoins and deductChatCoins both take a loose map and read DeductChatCoinResponse,
     * differing only in path.
     */
    @POST("/send_host_coins_v2")
    fun giftChatCoins(@Body map: Map<String, Any?>?): retrofit2.Call<DeductChatCoinResponse>

    @POST("/deduct_chat_coins")
    fun deductChatCoins(@Body map: Map<String, Any?>?): retrofit2.Call<DeductChatCoinResponse>

    @POST("/toggle_room_status")
    fun roomStatus(@Body map: Map<String, Any?>?): retrofit2.Call<FollowResponse>

    @POST("/block_user")
    fun blockUser(@Body blockUserRequest: BlockUserRequest?): Call<BlockUserResponse>

    /**
     * Returns the raw body, which a reader must close.
     */
    @POST("/link_web_user")
    fun linkWebUser(@Body linkWebUserRequest: LinkWebUserRequest?): retrofit2.Call<ResponseBody>


}
