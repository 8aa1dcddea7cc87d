/*
 * Passes billing events to one BillingRepository and returns the repository's MutableLiveData of
 * ApiResponse unchanged; callers observe it for the outcome.
 */
package com.velvitix.android.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.billingclient.api.Purchase
import com.velvitix.android.DataModels.UpdatePurchaseStatus.Request.UpdatePurchaseStatusRequest
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.repository.BillingRepository

class BillingViewModel : ViewModel() {
    /**
     * Created on the first call of any method below, then shared by all of them for this
     * ViewModel's lifetime.
     */
    private val billingRepository by lazy { BillingRepository() }


    fun logSuccessfulpayment(purchase:Purchase): MutableLiveData<ApiResponse> =billingRepository.logSuccessFulPayment(purchase)

    fun logPaymentFailures(updatePurchaseStatusRequest: UpdatePurchaseStatusRequest): MutableLiveData<ApiResponse> =billingRepository.logPaymentFailures(updatePurchaseStatusRequest)

    /**
     * Takes no argument, so the repository alone decides which subscription is cancelled.
     */
    fun cancelStripeSubscription(): MutableLiveData<ApiResponse> = billingRepository.cancelStripeSubcription()
}
