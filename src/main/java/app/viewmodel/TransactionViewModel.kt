/*
 * Backs a paged transaction history that the coins repository stores and the network fills page by
 * page. setupPagedList must run before transactions is observed: it builds the paged list over the
 * stored items and requests the first page at once. The boundary callback then loads each next
 * page keyed by the last item's id, and refresh deletes the stored transactions. Payment and
 * withdrawal requests go straight to the repository.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.repository.CoinsRepository
import app.transactions.TransactionsItem
import app.transactions.TransactionsResponse
import com.velvitix.android.network.ApiResponse

class TransactionViewModel(application: Application) : AndroidViewModel(application) {
    private val repository by lazy {
        CoinsRepository()
    }
    /**
     * Starts as an empty holder that setupPagedList replaces, so observers attached before that
     * call never receive paged data.
     */
    var transactions: LiveData<PagedList<TransactionsItem>> = MutableLiveData()
        private set
    val loading = MutableLiveData<Boolean>()

    init {
        application.applicationContext
    }

    fun refresh() {
        repository.deleteTransactions()
    }

    fun loadTransactions(lastId: String) {
        // An empty id means the first page, which replaces the stored items
        val clearAll = lastId.isEmpty()
        if (clearAll) {
            loading.value = true
        }
        repository.loadTransactionsSince(lastId)
            .observeForever(object : Observer<ApiResponse> {
                override fun onChanged(apiResponse: ApiResponse) {
                    // loading is cleared on either a response or an error. Items are stored only
                    // when success is true and data is non-empty, so an empty page adds nothing.
                    apiResponse.response?.let { re ->
                        loading.value = false
                        (re as TransactionsResponse).let { list ->
                            if (list.success && !list.data.isNullOrEmpty()) {
                                repository.updateItems(list.data, clearAll)
                            }
                        }
                    }
                    apiResponse.error?.let {
                        loading.value = false
                    }
                }
            })
    }

    fun requestPayment(requestMap: Map<String, Any?>): MutableLiveData<ApiResponse> {
        return repository.queryCoins(requestMap)
    }

    fun requestWithdrawal(body: Map<String, Any>): MutableLiveData<ApiResponse> {
        return repository.postCoinsRequest(body)
    }

    fun setupPagedList() {
        val boundary = object : PagedList.BoundaryCallback<TransactionsItem>() {
            override fun onItemAtEndLoaded(itemAtEnd: TransactionsItem) {
                super.onItemAtEndLoaded(itemAtEnd)
                itemAtEnd.toString()
                // For example, if the last item has id "t42", the next request passes "t42" as
                // lastId; since that id is non-empty, loading is not shown.
                loadTransactions(itemAtEnd.id)
            }

            override fun onZeroItemsLoaded() {
                super.onZeroItemsLoaded()
                loadTransactions("")
            }
        }
        val pageListData =
            LivePagedListBuilder(repository.getItemsFactory(), 10)
                .setBoundaryCallback(boundary)
        transactions = pageListData.build()
        // Called directly so the first page is requested as soon as the list is built.
        boundary.onZeroItemsLoaded()
    }
}
