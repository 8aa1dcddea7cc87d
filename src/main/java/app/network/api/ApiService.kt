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
import app.purchase.status.PurchaseStatusResponse
import app.purchase.update.PurchaseRequest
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

// Each request is built and executed inside GlobalScope.async and awaited by the caller.

suspend fun getFeelings(userId: String): Result<FeelingsResponse> {
    // With no context given, GlobalScope.async runs on Dispatchers.Default and has no parent job.
    // Cancelling the caller only stops the await, and the request keeps running. An exception
    // thrown inside is rethrown by await.
    return GlobalScope.async {
        ServiceLocator.networkClient.getApi().getFeelingsFromApi(userId)
            .executeCall(null)
    }.await()
}

suspend fun updateGameFriends(request: UpdateGameFriendsRequest): Result<EditUserDetailsResponse> {
    return GlobalScope.async {
        val call = ServiceLocator.networkClient.getGameApi().updateGameFriends(request)
        call.executeCall(Gson().toJson(request))
    }.await()
}

suspend fun getFollowData(userId: String): Result<GetFollowResponse> {
    return GlobalScope.async {
        // Serializing a bare String gives a quoted JSON literal, so userId 42 becomes "42" with
        // the quote marks inside the string.
        ServiceLocator.networkClient.getApi().getFollowData(userId)
            .executeCall(Gson().toJson(userId))
    }.await()
}

suspend fun updateHeartCount(request: HeartCountRequest): Result<EditUserDetailsResponse> {
    return GlobalScope.async {
        val responseCall = ServiceLocator.networkClient.getApi().heartCountUpdate(request)
        responseCall.executeCall(Gson().toJson(request))
    }.await()
}

suspend fun getGameFriends(request: GetGameFriendsRequest): Result<GetGameFriendsResponse> {
    return GlobalScope.async {
        ServiceLocator.networkClient.getGameApi().getGameFriends(request)
            .executeCall(Gson().toJson(request))
    }.await()
}

suspend fun updateOneTimePurchase(request: PurchaseRequest): Result<PurchaseStatusResponse> {
    return GlobalScope.async {
        val responseCall =
            ServiceLocator.networkClient.getPurchaseApi().updateOneTimePurchaseStatus(request)
        responseCall.executeCall(Gson().toJson(request))
    }.await()
}

suspend fun getIceBreakersFromApi(userId: String): Result<IceBreakerResponse> {
    return GlobalScope.async {
        ServiceLocator.networkClient.getApi().getIceBreakers(userId)
            .executeCall(null)
    }.await()
}

suspend fun updatePurchase(request: PurchaseRequest): Result<PurchaseStatusResponse> {
    return GlobalScope.async {
        ServiceLocator.networkClient.getPurchaseApi()
            .updatePurchaseStatus(request)
            .executeCall(Gson().toJson(request))
    }.await()
}

suspend fun getMessages(uid: GetMessageBody): Result<GetMessageResponse> {
    return GlobalScope.async {
        val request = ServiceLocator.networkClient.getGameApi().getMessages(uid)
        request.executeCall(Gson().toJson(uid))
    }.await()
}

suspend fun uploadImageApi(
    userId: String,
    partMap: RequestBody,
    file: MultipartBody.Part
): Result<UploadImageResponse> {
    return GlobalScope.async {
        val request =
            ServiceLocator.networkClient
                .getUploadApi()
                .uploadImage(userId, partMap, file)
        // No JSON copy of the multipart parts is built. Null is passed, as in getFeelings and
        // getIceBreakersFromApi.
        request.executeCall(null)
    }.await()
}


suspend fun getMyTransactionsApi(userId: String): Result<TransactionsResponse> {
    return GlobalScope.async {
        val request =
            ServiceLocator.networkClient.getApi().myTransactions(userId)
        // Gson turns a null source into the four-character string "null", so executeCall gets that
        // text here, not the Kotlin null that getFeelings passes.
        request.executeCall(Gson().toJson(null as Any?))
    }.await()
}
