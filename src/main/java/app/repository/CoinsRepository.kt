package app.repository

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import app.network.api.ApiService
import app.transactions.TransactionsItem
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The coin ledger (wallet transactions) kept in the local transaction table and fetched page by
 * page, plus the reward-claim and redeem requests. Each request returns a new LiveData at once and
 * fills it later from an IO coroutine.
 */
class CoinsRepository {

    private val itemDao by lazy { ServiceLocator.velvitixDb.itemDao }

    fun getItemsFactory(): DataSource.Factory<Int, TransactionsItem> = itemDao.getPagedItems()

    fun deleteTransactions() {
        CoroutineScope(Dispatchers.IO).launch {
            itemDao.clear()
        }
    }

    fun updateItems(items: List<TransactionsItem>, clearAll: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            itemDao.replaceAll(items, clearAll)
        }
    }

    /**
     * One page of the ledger after lastId; an empty lastId asks for the first page.
     */
    fun loadTransactionsSince(lastId: String): MutableLiveData<ApiResponse> =
        post { ApiService.getMyTransactionsApi(lastId) }

    /**
     * Claims a coin reward (user_id, reward_amount, reward_type).
     */
    fun queryCoins(requestMap: Map<String, Any?>): MutableLiveData<ApiResponse> =
        post { ApiService.rewardAdCallback(requestMap as Map<String, Any>) }

    /**
     * Redeems coins (coins).
     */
    fun postCoinsRequest(body: Map<String, Any>): MutableLiveData<ApiResponse> =
        post { ApiService.hostRedeemApi(body) }

    private fun post(call: suspend () -> Result<Any>): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            when (val result = call()) {
                is Result.Success -> liveData.postValue(ApiResponse(response = result.data))
                is Result.StatusCode -> liveData.postValue(ApiResponse(statusCode = result.code))
                is Result.Error -> liveData.postValue(ApiResponse(error = result.error))
            }
        }
        return liveData
    }
}
