package app.network.api

import com.google.gson.Gson
import com.velvitix.android.data.remote.coins.coins_data.UserCoinsData
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.getIdTokenAsync
import com.velvitix.android.utils_new.logApiFailures
import app.feed.dto.GetNotificationResponse
import app.model.CoinBalanceResponse
import app.audio.response.AudioMatchResponse
import app.network.request.PurchaseRequest
import app.purchase.status.PurchaseStatusResponse
import app.purchase.update.PurchaseResponse
import app.room.response.RoomsResponse
import app.signup.response.SignupResponseNew
import app.upload.image.UploadProfileImageResponse
import logging.api.LogApiRequest
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * GlobalScope.async keeps the request running even if the awaiting caller is cancelled.
 */
suspend fun uploadProfileImage(
        userId: String,
        type: RequestBody,
        size: RequestBody,
        image: MultipartBody.Part
    ): Result<UploadProfileImageResponse> = GlobalScope.async {
        val networkCall = ServiceLocator.networkClient.profileApi().uploadProfilePic(userId, type, size, image)
        // A null api_name means failures of this call are never written to the failure log.
        executeCall(networkCall, null)
    }.await()
    
suspend fun getNotificationsApi(userId: String, cursor: String): Result<GetNotificationResponse> =
        GlobalScope.async {
            val networkCall = ServiceLocator.networkClient.mainApi().getNotifications(userId, cursor)
            // The JSON form of userId is passed as api_name, so failures are logged under that
            // value.
            val request = Gson().toJson(userId)
            executeCall(networkCall, api_name = request)
        }.await()
    
suspend fun verifyRazorPayment(schema: Map<String, @JvmSuppressWildcards Any>): Result<PurchaseStatusResponse> =
        GlobalScope.async {
            val networkCall = ServiceLocator.networkClient.mainApi().verifyRazorPayResponse(schema)
            val request = Gson().toJson(schema)
            executeCall(networkCall, api_name = request)
        }.await()
    
suspend fun getOpenViduToken(apiKey: Map<String, String>): Result<ResponseBody> = GlobalScope.async {
            val networkCall = ServiceLocator.networkClient.openViduApi().getOpenViduToken(apiKey)
            // Gson serialises null to the string "null", so api_name is non-null and failures are
            // still logged.
            val request = Gson().toJson(null)
            executeCall(networkCall, request)
    }.await()
    
suspend fun watchTogetherChatRequestApi(request: PurchaseRequest): Result<AudioMatchResponse> =
        GlobalScope.async {
            val networkCall = ServiceLocator.networkClient.watchTogetherApi().watchTogetherChatRequest(request)
            val req = Gson().toJson(request)
            executeCall(networkCall, api_name = req)
        }.await()
    
suspend fun getOrderIdRazorPay(schema: Map<String, @JvmSuppressWildcards Any>): Result<PurchaseResponse> =
        GlobalScope.async {
            val networkCall = ServiceLocator.networkClient.mainApi().getOrderIdForRazor(schema)
            val request = Gson().toJson(schema)
            executeCall(networkCall, api_name = request)
        }.await()
    
    // ==========================================
    // GENERIC CALL EXECUTOR
    // ==========================================
    
suspend fun <T : Any> executeCall(call: Call<T>, api_name: String?, checkSession: Boolean = true): Result<T> =
        suspendCoroutine { continuation ->
            ServiceLocator.appComponent.logEvent("api_call", null)
    
            // Wrapped in a lambda so the same enqueue can run right away or after the token
            // refresh.
            val performCall = {
                call.enqueue(object : Callback<T> {
                    override fun onResponse(call: Call<T>, response: Response<T>) {
                        val body = response.body()
                        val errorBody = response.errorBody();
                        if (body != null) {
                            ServiceLocator.appComponent.logEvent("api_response", null)
                            // The caller is resumed before the balance caching and status logging
                            // below, so those steps never delay or change the returned Result.
                            continuation.resume(Result.Success(body)) // Success! Return the object.
                            // Caching failures are swallowed because the continuation is already
                            // resumed and must not be resumed again.
                            try {
                            if (body is CoinBalanceResponse) {

                                // A null balance skips the update; otherwise the balance is stored
                                // with the current time, e.g. 250 becomes UserCoinsData(250, now).
                                body.coinBalance?.toLong()
                                    ?.let {
                                        UserCoinsData(
                                            it,
                                            System.currentTimeMillis()
                                        )
                                    }
                                    ?.let {
                                        ServiceLocator.sessionComponent.setUserCoinsData(
                                            it
                                        )
                                    };

                            }

                        } catch (_:Exception){

                        }
                        }else if(errorBody !=null && response.code() ==410){
                           // A 410 that carries an error body is returned as Success, parsed as
                           // SignupResponseNew and cast to T, so callers must expect that type on
                           // this code.
                           var bodyStr=errorBody.charStream().readText();
                            var signupResponse
                             = Gson().fromJson(bodyStr,SignupResponseNew::class.java) as T;
                            continuation.resume(Result.Success(signupResponse));
                        }
                        else {
                            // No usable body in the response
                            ServiceLocator.appComponent.logEvent("api_response_serialization_failed", null)
                            continuation.resume(Result.Error(Throwable()))

                        }
                        // This runs for every response, including Success results; it only logs
                        // and never changes what the caller received.
                        when (response.code()) {
                            200 -> {
                                ServiceLocator.appComponent.logEvent("api_success(success:true)", null)
                            }
                            430 -> {
                                response.code()
                            }
                            401, 403 ,498,411 -> {
                                response.code().toString()
                                ServiceLocator.appComponent.logEvent("authentication_failed", null)
                                // An auth-type status only starts a token refresh; this call is
                                // not retried, and the caller has already received its result.
                                getIdTokenAsync { }
    
                                // The failure log is written only when api_name is non-null; the
                                // request field holds the raw response, response holds a timestamp
                                // and error holds the URL.
                                api_name?.run {
                                    logApiFailures(
                                        LogApiRequest(
                                            api_name = api_name,
                                            request = "${response.raw()}",
                                            response = System.currentTimeMillis().toString(),
                                            error = call.request()?.url().toString()
                                        )
                                    )
                                }
                            }
                            else -> {
                                ServiceLocator.appComponent.logEvent("api_failure(success:false)", null)
                                api_name?.run {
                                    logApiFailures(
                                        LogApiRequest(
                                            api_name = api_name,
                                            request = "${response.raw()}",
                                            response = System.currentTimeMillis().toString(),
                                            error = call.request()?.url().toString()
                                        )
                                    )
                                }
                            }
                        }
                    }
    
                    override fun onFailure(call: Call<T>, t: Throwable) {
                        ServiceLocator.appComponent.logEvent("api_response", null)
                        continuation.resume(Result.Error(t))
                        ServiceLocator.appComponent.logEvent("api_failure(success:false)", null)
                        api_name?.run {
                            logApiFailures(
                                LogApiRequest(
                                    api_name = api_name,
                                    request = t.message.toString(),
                                    response = System.currentTimeMillis().toString(),
                                    error = call.request()?.url().toString()
                                )
                            )
                        }
                    }
                })
            }
    
            // Run the call only once the session token is valid
            if (checkSession.not()) performCall()
            else if (ServiceLocator.sessionComponent.userData != null
                && ServiceLocator.sessionComponent.tokenExpiryTime() >= System.currentTimeMillis()
            ) {
                performCall()
            } else {
                // An absent user or an expiry time in the past triggers a refresh first; the call
                // runs only if the refresh succeeds.
                getIdTokenAsync { success ->
                    if (success) performCall()
                    else {
                        val error = if (ServiceLocator.sessionComponent.userData == null)
                            "User Not Authenticated"
                        else "Session Expired"
    
                        // The event name is the message with spaces replaced, e.g. "Session
                        // Expired" becomes "Session_Expired".
                        ServiceLocator.appComponent.logEvent(error.replace(" ", "_"), null)
                        // Guards against resuming a continuation that has already been resumed,
                        // which would throw IllegalStateException.
                        try {
                            continuation.resume(Result.Error(Throwable(error)))
                        } catch (e: IllegalStateException) {
                            // already resumed
                        }
                    }
                }
            }
        }
    
suspend fun getTopicRoom(topicId:String,
    exPlayload: String
):Result<RoomsResponse> = GlobalScope.async {
var networkCall = ServiceLocator.networkClient.topicApi().getTopicRoom(topicId,exPlayload)

   // Gson gives the string "null" here, so failures of this call are logged.
   var payload = Gson().toJson(null)

return@async executeCall(networkCall,payload)}.await();
