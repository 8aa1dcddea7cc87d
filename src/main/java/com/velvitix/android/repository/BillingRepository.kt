/*
 * Reports Play purchases and Stripe subscription cancellation to the backend through DataSources
 * functions, each call launched on its own IO coroutine. Each method returns a new MutableLiveData
 * at once, and that LiveData later receives at most one ApiResponse. logSuccessFulPayment builds
 * the request from the Purchase and the session's player id and authentication. If the backend
 * reports status false, or the call fails, it also passes that same request to logPaymentFailures.
 * Values arrive by postValue from a background thread, so callers must observe the returned
 * LiveData rather than read it immediately.
 */
package com.velvitix.android.repository

import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import com.velvitix.android.DataModels.UpdatePurchaseStatus.Request.Body
import com.velvitix.android.DataModels.UpdatePurchaseStatus.Request.UpdatePurchaseStatusRequest
import com.velvitix.android.DataModels.UpdatePurchaseStatus.Response.UpdatePurchaseStatusResponse
import com.velvitix.android.DataSources.cancelStripeSub
import com.velvitix.android.DataSources.logPurchaseApiFailure
import com.velvitix.android.DataSources.updatePurchase
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Network.Result
import com.velvitix.android.Utils.getSessionManager
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

class BillingRepository {

    fun logSuccessFulPayment(purchase: Purchase): MutableLiveData<ApiResponse> {
        // Returned before the request finishes, and it never gets a value if the player id or
        // authentication is null.
        val mutableLiveData = MutableLiveData<ApiResponse>()
        val playerId = getSessionManager().getUserData()?.userDetails?.playerId
        if (playerId != null) {
            // The whole Purchase is serialised with Gson and sent as one JSON string, tagged with
            // the platform "android".
            val value = Gson().toJson(purchase)
            val updatePurchaseStatusRequest =
                Body(value, playerId, "android")
            val auth = getSessionManager().getUserData()?.authentication
            if (auth != null) {
                // Nothing in this method waits for this coroutine; its outcome reaches callers
                // only through the LiveData.
                CoroutineScope(Dispatchers.IO).launch {
                    val updatePurchaseRequestPayload =
                        UpdatePurchaseStatusRequest(auth, updatePurchaseStatusRequest)
                    when (val guestResponse = updatePurchase(updatePurchaseRequestPayload)) {
                        is Result.Success<UpdatePurchaseStatusResponse> -> {
                            // An HTTP success whose body says status false is still logged as a
                            // failure, while a null body or null status skips the log.
                            if (guestResponse.data?.status == false) {
                                // The LiveData returned here is not observed, so the failure log's
                                // own outcome is dropped.
                                logPaymentFailures(updatePurchaseRequestPayload)
                            }
                            // Posted even when status is false, so observers get the backend's
                            // body either way.
                            mutableLiveData.postValue(ApiResponse(guestResponse.data,null))
                        }

                        is Result.Error -> {
                            // A Result.Error with a null error neither logs the failure nor posts
                            // a value.
                            guestResponse.error?.let { error ->
                                logPaymentFailures(updatePurchaseRequestPayload)
                                mutableLiveData.postValue(ApiResponse(null, error))
                            }
                        }
                    }
                }
            }
        }
        return mutableLiveData
    }

    fun logPaymentFailures(updatePurchaseStatusRequest: UpdatePurchaseStatusRequest): MutableLiveData<ApiResponse> {
        val mutableLiveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            // Sends the unchanged purchase request to the failure-logging endpoint.
            when (val guestResponse = logPurchaseApiFailure(updatePurchaseStatusRequest)) {
                is Result.Success<ResponseBody?> -> {
                    mutableLiveData.postValue(ApiResponse(guestResponse.data,null))
                }

                is Result.Error -> {
                    // A null error leaves the returned LiveData without a value.
                    guestResponse.error?.let { error ->
                        mutableLiveData.postValue(ApiResponse(null, error))
                    }
                }
            }
        }
        return mutableLiveData

    }

    fun cancelStripeSubcription(): MutableLiveData<ApiResponse> {
        val mutableLiveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            // Needs no arguments, and its success body is typed as EditUserDetailsResponse.
            when (val guestResponse = cancelStripeSub()) {
                is Result.Success<EditUserDetailsResponse?> -> {
                    mutableLiveData.postValue(ApiResponse(guestResponse.data,null))
                }

                is Result.Error -> {
                    // As above, a null error posts nothing.
                    guestResponse.error?.let { error ->
                        mutableLiveData.postValue(ApiResponse(null, error))
                    }
                }
            }
        }
        return mutableLiveData
    }
}
