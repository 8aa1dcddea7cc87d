package app.repository

import androidx.lifecycle.MutableLiveData
import app.network.api.ApiService
import app.purchase.status.UpdatePurchaseStatusResponse as PurchaseStatusResponse
import app.purchase.update.Body as PurchaseBody
import app.purchase.update.UpdatePurchaseStatusRequest as PurchaseRequest
import app.purchase.update.PurchaseResponse
import app.user.response.EditUserDetailsResponse
import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

/**
 * Each method returns a new MutableLiveData at once and fills it later from an IO coroutine with
 * postValue, so callers must observe it rather than read it. Result.Success becomes
 * ApiResponse(data, null), Result.StatusCode passes its code as the third argument, and
 * Result.Error passes its error as the second. If the code or error is null, nothing is posted and
 * the observer never gets a value.
 */
class BillingRepository {
    /**
     * The request map goes to ApiService unchanged, and a successful payload is cast to a nullable
     * PurchaseResponse.
     */
    fun sendBillingRequest(requestMap: Map<String, Any>): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        // A fresh CoroutineScope is made per call and is not tied to any lifecycle, so the request
        // keeps running even if no one is observing. postValue is used because this block runs off
        // the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val response = ApiService.sendBillingRequest(requestMap)
            if (response is Result.Success) {
                liveData.postValue(ApiResponse(response.data as PurchaseResponse?, null))
            }
            if (response is Result.StatusCode) {
                response.code?.let { liveData.postValue(ApiResponse(null, null, it)) }
            }
            if (response is Result.Error) {

                response.error?.let { liveData.postValue(ApiResponse(null, it)) }
            }
        }
        return liveData
    }

    /**
     * Sends the request through ApiService.logPurchaseApiFailure and treats a successful payload
     * as a raw nullable ResponseBody.
     */
    fun updatePurchaseStatus(updatePurchaseStatusRequest: PurchaseRequest): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val response = ApiService.logPurchaseApiFailure(updatePurchaseStatusRequest)
            if (response is Result.Success) {
                liveData.postValue(ApiResponse(response.data as ResponseBody?, null))
            }
            if (response is Result.StatusCode) {
                response.code?.let { liveData.postValue(ApiResponse(null, null, it)) }
            }
            if (response is Result.Error) {

                response.error?.let { liveData.postValue(ApiResponse(null, it)) }
            }
        }
        return liveData
    }

    /**
     * Needs both a playerId and an authentication value from the current session. If either is
     * null, no coroutine starts and the returned LiveData never receives a value.
     */
    fun verifyPurchase(purchase: Purchase): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        ServiceLocator.sessionComponent.userData?.userDetails?.playerId?.let { playerId ->
            val purchaseJson = Gson().toJson(purchase)
            val body = PurchaseBody(purchaseJson, playerId, "android")
            ServiceLocator.sessionComponent.userData?.authentication?.let { session ->
                CoroutineScope(Dispatchers.IO).launch {
                    val updatePurchaseStatusRequest = PurchaseRequest(session, body)
                    // The same request object is kept so it can be resent through
                    // updatePurchaseStatus if verification fails or errors.
                    val response = ApiService.updatePurchaseStatus(updatePurchaseStatusRequest)

                    if (response is Result.Success) {
                        // This cast is non-nullable, unlike the nullable casts in savePurchase and
                        // fetchBillingData, because status is read from the payload right after.
                        val verifyPurchaseResponse = response.data as PurchaseStatusResponse
                        // An unverified purchase is reported through the status update call
                        if (!verifyPurchaseResponse.status) {
                            updatePurchaseStatus(updatePurchaseStatusRequest)
                        }
                        // The response is posted whatever its status, so observers must check
                        // status themselves to tell a verified purchase from an unverified one.
                        liveData.postValue(ApiResponse(verifyPurchaseResponse, null))
                    }
                    if (response is Result.StatusCode) {
                        response.code?.let { liveData.postValue(ApiResponse(null, null, it)) }
                    }
                    if (response is Result.Error) {

                        response.error?.let {
                            // On an error result the purchase is also reported through
                            // updatePurchaseStatus. That call starts its own coroutine, so the
                            // error is posted here without waiting for the report to finish.
                            updatePurchaseStatus(updatePurchaseStatusRequest)
                            liveData.postValue(ApiResponse(null, it))
                        }
                    }
                }
            }
        }
        return liveData
    }

    /**
     * Builds the same session-based request as verifyPurchase and has the same null preconditions.
     * It sends to ApiService.savePurchase and does no status check or follow-up report.
     */
    fun savePurchase(purchase: Purchase): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        ServiceLocator.sessionComponent.userData?.userDetails?.playerId?.let { playerId ->
            val purchaseJson = Gson().toJson(purchase)
            val body = PurchaseBody(purchaseJson, playerId, "android")
            ServiceLocator.sessionComponent.userData?.authentication?.let { session ->
                CoroutineScope(Dispatchers.IO).launch {
                    val updatePurchaseStatusRequest = PurchaseRequest(session, body)
                    val response = ApiService.savePurchase(updatePurchaseStatusRequest)
                    if (response is Result.Success) {
                        liveData.postValue(ApiResponse(response.data as PurchaseStatusResponse?, null))
                    }
                    if (response is Result.StatusCode) {
                        response.code?.let { liveData.postValue(ApiResponse(null, null, it)) }
                    }
                    if (response is Result.Error) {

                        response.error?.let { liveData.postValue(ApiResponse(null, it)) }
                    }
                }
            }
        }
        return liveData
    }

    /**
     * Works like sendBillingRequest, but a successful payload is cast to a nullable
     * PurchaseStatusResponse.
     */
    fun fetchBillingData(requestMap: Map<String, Any>): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val response = ApiService.fetchBillingData(requestMap)
            if (response is Result.Success) {
                liveData.postValue(ApiResponse(response.data as PurchaseStatusResponse?, null))
            }
            if (response is Result.StatusCode) {
                response.code?.let { liveData.postValue(ApiResponse(null, null, it)) }
            }
            if (response is Result.Error) {

                response.error?.let { liveData.postValue(ApiResponse(null, it)) }
            }
        }
        return liveData
    }

    /**
     * Takes no arguments and relies entirely on ApiService.cancelStripeSubscription. A successful
     * payload is cast to a non-null EditUserDetailsResponse.
     */
    fun cancelStripeSubcription(): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val response = ApiService.cancelStripeSubscription()
            if (response is Result.Success) {
                liveData.postValue(ApiResponse(response.data as EditUserDetailsResponse, null))
            }
            if (response is Result.StatusCode) {
                response.code?.let { liveData.postValue(ApiResponse(null, null, it)) }
            }
            if (response is Result.Error) {

                response.error?.let { liveData.postValue(ApiResponse(null, it)) }
            }
        }
        return liveData
    }
}
