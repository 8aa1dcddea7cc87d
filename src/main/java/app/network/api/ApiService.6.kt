package app.network.api

import app.feed.create.request.CreateFeedsRequest
import app.feed.create.response.CreateFeedsResponse
import app.follow.FollowResponse
import app.net.user.ConvertUserRequest
import app.network.profile.ProfileRequest
import app.network.schedule.ScheduleApiResponse
import app.onboarding.request.OnBoardingCompleteRequest
import app.onboarding.response.OnBoardingCompleteResponse
import app.room.response.CreateTalkRoomResponse
import app.signup.response.SignupResponseNew
import app.user.edit.EditUserDetailsRequest
import app.user.response.EditUserDetailsResponse
import com.google.gson.Gson
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import notification.request.SaveFcmTokenRequest
import notification.response.SaveFcmTokenResponse

/**
 * The request runs in GlobalScope, not as a child of the caller. Cancelling the caller makes await
 * throw, but the call itself keeps running. Every function here follows this pattern.
 */
suspend fun roomStatus(params: Map<String, Any?>): Result<FollowResponse> = GlobalScope.async {
    // Gson turns null into the text "null", so executeCall gets that instead of the params.
    executeCall(ServiceLocator.getInstance().roomApi().roomStatus(params), Gson().toJson(null))
}.await()

suspend fun commentDeleteApi(params: Map<String, String?>): Result<FollowResponse> = GlobalScope.async {
    executeCall(ServiceLocator.getInstance().userApi().deleteComment(params), Gson().toJson(params))
}.await()

suspend fun saveEditUserDetails(data: EditUserDetailsRequest): Result<EditUserDetailsResponse> = GlobalScope.async {
    executeCall(ServiceLocator.getInstance().userApi().saveUserDetails(data), Gson().toJson(data))
}.await()

suspend fun completeOnBoarding(data: OnBoardingCompleteRequest): Result<OnBoardingCompleteResponse> = GlobalScope.async {
    executeCall(ServiceLocator.getInstance().userApi().completeUserOnBoarding(data), Gson().toJson(data))
}.await()

suspend fun saveFcmTokenToserver(data: SaveFcmTokenRequest): Result<SaveFcmTokenResponse> = GlobalScope.async {
    executeCall(ServiceLocator.getInstance().userApi().saveFcmTokenBackend(data), Gson().toJson(data))
}.await()

suspend fun convertUser(params: ConvertUserRequest): Result<SignupResponseNew> = GlobalScope.async {
    executeCall(ServiceLocator.getInstance().authApi().convertUser(params), Gson().toJson(params))
}.await()

suspend fun saveUserSettings(data: ProfileRequest): Result<EditUserDetailsResponse> = GlobalScope.async {
    executeCall(ServiceLocator.getInstance().userApi().saveUserSettings(data), Gson().toJson(data))
}.await()

suspend fun createStories(data: CreateFeedsRequest): Result<CreateFeedsResponse> = GlobalScope.async {
    executeCall(ServiceLocator.getInstance().userApi().createFeedApi(data), Gson().toJson(data))
}.await()

suspend fun scheduleCallDisableApi(params: MutableMap<String, Any?>): Result<ScheduleApiResponse> = GlobalScope.async {
    // This writes into the caller's own map before the call, so both the request and its JSON copy
    // carry is_stomp. The caller also sees the added key afterwards.
    params["is_stomp"] = true
    executeCall(ServiceLocator.getInstance().scheduleApi().scheduleCallDisable(params), Gson().toJson(params))
}.await()

suspend fun createTalkRoom(params: Map<String, String?>): Result<CreateTalkRoomResponse> = GlobalScope.async {
    // As in roomStatus, the params go into the request, but executeCall receives "null".
    executeCall(ServiceLocator.getInstance().roomApi().createTalkRoom(params), Gson().toJson(null))
}.await()

suspend fun scheduleCallEnableApi(params: MutableMap<String, Any?>): Result<ScheduleApiResponse> = GlobalScope.async {
    // An existing is_stomp value in the map is overwritten with true.
    params["is_stomp"] = true
    executeCall(ServiceLocator.getInstance().scheduleApi().scheduleCallEnable(params), Gson().toJson(params))
}.await()
