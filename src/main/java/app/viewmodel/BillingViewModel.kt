/*
 * Passes billing calls from the UI to a lazily created BillingRepository, returning the
 * repository's LiveData unchanged for callers to observe.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.BillingRepository
import com.android.billingclient.api.Purchase
import com.velvitix.android.network.ApiResponse

class BillingViewModel : ViewModel() {

    /**
     * Built on first use and then shared by every method below.
     */
    private val repository: BillingRepository by lazy { BillingRepository() }

    fun loadStatus(): MutableLiveData<ApiResponse> = repository.cancelStripeSubcription()

    fun sendRequest(requestMap: Map<String, Any>):MutableLiveData<ApiResponse> =
            repository.sendBillingRequest(requestMap)

    /**
     * Like the next two methods, this maps to a differently named repository call, here
     * verifyPurchase.
     */
    fun acknowledgePurchase(purchase: Purchase): MutableLiveData<ApiResponse> = repository.verifyPurchase(purchase)

    fun consumePurchase(purchase: Purchase): MutableLiveData<ApiResponse> = repository.savePurchase(purchase)

    fun verifyPurchase(requestMap: MutableMap<String, Any>): MutableLiveData<ApiResponse> = repository.fetchBillingData(requestMap)


}
