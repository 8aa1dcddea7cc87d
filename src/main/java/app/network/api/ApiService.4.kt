package app.network.api

import app.audio.request.AudioMatchRequest
import app.audio.request.AudioReportRequest
import app.audio.response.AudioMatchResponse
import app.audio.response.AudioReportResponse
import app.chat.blockuser.BlockUserResponse
import app.data.remote.request.BlockUserRequest
import app.feed.list.GetFeedsResponse
import app.feed.replyaccept.request.FeedReplyAcceptRequest
import app.feed.replyaccept.response.FeedReplyAcceptResponse
import app.model.DeductChatCoinResponse
import app.model.room.request.SendRoomMessageRequest
import app.onboarding.model.OnBoardingResponse
import app.purchase.update.PurchaseRequest
import com.google.gson.Gson
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.PostType
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.ResponseBody
import retrofit2.Call

// Suspending helpers that build a Retrofit call and run it through executeCall in GlobalScope,
// passing the request serialized as JSON where there is one.
public object ApiService {

    public suspend fun logPurchaseApiFailure(purchaseRequest: PurchaseRequest): Result<ResponseBody> {
        // The request runs in GlobalScope, so it is not a child of the caller's coroutine.
        // Cancelling the caller stops the await, but not the started call.
        return GlobalScope.async {
            val call: Call<ResponseBody> = ServiceLocator.getInstance().getUserApi().logPaymentFailure(purchaseRequest)
            // Serialized after the call is built, from the same object, so the JSON matches what
            // was sent unless the request is changed in the meantime.
            val json: String = Gson().toJson(purchaseRequest)
            executeCall(call, json)
        }.await()
    }

    public suspend fun onBoardingUserStatus(): Result<OnBoardingResponse> {
        return GlobalScope.async {
            val call: Call<OnBoardingResponse> = ServiceLocator.getInstance().getUserApi().onBoardingStatus()
            // Null is passed as the JSON because this request has no body to serialize.
            executeCall(call, null)
        }.await()
    }

    // Only the boolean flag is sent; the other filter values are not used by this request.
    public suspend fun onGetFeedListRequestForFilter(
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
            val call: Call<GetFeedsResponse> = ServiceLocator.getInstance().getUserApi()
                .getFeedListRequestForFilter(isFilterApplied)
            // The unused filter values never reach this call, so changing them does not change the
            // result.
            executeCall(call, null)
        }.await()
    }

    public suspend fun acceptFeedReplyRequest(feedReplyAcceptRequest: FeedReplyAcceptRequest): Result<FeedReplyAcceptResponse> {
        return GlobalScope.async {
            val call: Call<FeedReplyAcceptResponse> = ServiceLocator.getInstance().getChatRequestApi().acceptFeedReply(feedReplyAcceptRequest)
            val json: String = Gson().toJson(feedReplyAcceptRequest)
            executeCall(call, json)
        }.await()
    }

    public suspend fun onGetStoriesRequestForFilter(
        firstValue: Int,
        secondValue: Int,
        thirdValue: Int,
        firstFilter: String,
        secondFilter: String,
        thirdFilter: String,
        extraFilter: String
    ): Result<GetFeedsResponse> {
        return GlobalScope.async {
            // The post type argument is fixed to audio and selfie events joined by a comma;
            // callers cannot choose it, and the other seven values pass through in order.
            val call: Call<GetFeedsResponse> = ServiceLocator.getInstance().getUserApi()
                .getStoriesListRequestForFilter(
                    firstValue, secondValue, thirdValue, firstFilter, secondFilter, thirdFilter,
                    PostType.AUDIO.event + "," + PostType.SELFIE.event, extraFilter
                )
            executeCall(call, null)
        }.await()
    }

    public suspend fun audioChatRequestApi(audioMatchRequest: AudioMatchRequest): Result<AudioMatchResponse> {
        return GlobalScope.async {
            val call: Call<AudioMatchResponse> = ServiceLocator.getInstance().getChatRequestApi().audioChatRequest(audioMatchRequest)
            val json: String = Gson().toJson(audioMatchRequest)
            executeCall(call, json)
        }.await()
    }

    public suspend fun perMinCoinsDeductApi(deductCoinsParams: MutableMap<String, Any>): Result<DeductChatCoinResponse> {
        return GlobalScope.async {
            val call: Call<DeductChatCoinResponse> = ServiceLocator.getInstance().getCoinsApi().deductChatCoins(deductCoinsParams)
            // The map is serialized as it is at this moment; entries added after this line are
            // missing from the JSON string.
            val json: String = Gson().toJson(deductCoinsParams)
            executeCall(call, json)
        }.await()
    }

    public suspend fun audioReportApi(audioReportRequest: AudioReportRequest): Result<AudioReportResponse> {
        return GlobalScope.async {
            val call: Call<AudioReportResponse> = ServiceLocator.getInstance().getChatRequestApi().audioReport(audioReportRequest)
            val json: String = Gson().toJson(audioReportRequest)
            executeCall(call, json)
        }.await()
    }

    public suspend fun perMinCoinsGiftApi(giftCoinsParams: MutableMap<String, Any>): Result<DeductChatCoinResponse> {
        return GlobalScope.async {
            // Gifting reuses the deduct response type, so callers read both results the same way.
            val call: Call<DeductChatCoinResponse> = ServiceLocator.getInstance().getCoinsApi().giftChatCoins(giftCoinsParams)
            val json: String = Gson().toJson(giftCoinsParams)
            executeCall(call, json)
        }.await()
    }

    public suspend fun blockUser(blockUserRequest: BlockUserRequest): Result<BlockUserResponse> {
        return GlobalScope.async {
            val call: Call<BlockUserResponse> = ServiceLocator.getInstance().getBlockApi().blockUser(blockUserRequest)
            val json: String = Gson().toJson(blockUserRequest)
            executeCall(call, json)
        }.await()
    }

    public suspend fun velvitixRoomsChatRequestApi(sendRoomMessageRequest: SendRoomMessageRequest): Result<AudioMatchResponse> {
        return GlobalScope.async {
            // Room messages get the same response type as an audio match request.
            val call: Call<AudioMatchResponse> = ServiceLocator.getInstance().getChatRequestApi().velvitixRoomsChatRequest(sendRoomMessageRequest)
            val json: String = Gson().toJson(sendRoomMessageRequest)
            executeCall(call, json)
        }.await()
    }

}
