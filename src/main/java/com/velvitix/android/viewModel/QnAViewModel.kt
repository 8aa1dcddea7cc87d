/*
 * Shows a paged list of QnA users read from a local database source, and fills that source from a
 * remote API when it is empty. A boundary callback starts the API call on the first load with no
 * rows. It builds the request from the session's onboarding data and reports progress through
 * showFeedLoading as the codes 1, 2 and 3. The other methods pass their arguments straight to the
 * repository and return its LiveData or result.
 */
package com.velvitix.android.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import app.model.qna.QnAReportUserRequest
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.displayedUserId.DisplayedUserIdRequest
import com.velvitix.android.data.remote.qNa.request.QnARequest
import com.velvitix.android.data.remote.qNa.response.Data
import com.velvitix.android.data.remote.qNa.response.QnAResponse
import com.velvitix.android.repository.QnAUsersRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class QnAViewModel : ViewModel() {
    private val qnAUsersRepository by lazy {
        QnAUsersRepository()
    }
    /**
     * Only onZeroItemsLoaded is overridden, so the API runs only when the database query is empty,
     * not when the end of the list is reached.
     */
    private val boundaryCallback: PagedList.BoundaryCallback<Data> =
        object : PagedList.BoundaryCallback<Data>() {
            override fun onZeroItemsLoaded() {
                super.onZeroItemsLoaded()
                showFeedLoading.value = 1
                // Each request field falls back when onboarding data is missing: community
                // "empty", both coordinates 0.0, gender "MALE" and yob 2000; coordinates index 0
                // and index 1 fill the list in that order.
                qNaUsers(QnARequest(sessionManager.getOnBoardingData()?.userData?.loginReason?.get(0)?.community ?: "empty",
                    listOf(sessionManager.getOnBoardingData()?.userData?.location?.coordinates?.get(0)?:0.0,sessionManager.getOnBoardingData()?.userData?.location?.coordinates?.get(1)?:0.0),sessionManager.getOnBoardingData()?.userData?.gender ?: "MALE", sessionManager.getOnBoardingData()?.userData?.yob?:2000))
                    .observeForever {
                        if(it.response != null){
                            val response = it.response as QnAResponse
                            // An empty data list sets 2 and a non-empty one sets 3; a null data
                            // list compares null to 0 and so also sets 3.
                            if (response.data?.size == 0) {
                                showFeedLoading.value = 2
                            } else {
                                showFeedLoading.value = 3
                            }
                        }

                        // This check runs after the response check, so if both response and error
                        // are set, the final value is 2.
                        if (it.error != null) {
                            showFeedLoading.value = 2
                        }

                    }
            }

        }
    /**
     * Loads pages of 50 from the DAO query with the boundary callback attached, so an empty first
     * load triggers the API call above.
     */
    private val qnaLiveData: LiveData<PagedList<Data>> =
        LivePagedListBuilder(qnAUsersRepository.qnaDao.getQnAUserList(), 50)
            .setBoundaryCallback(boundaryCallback).build()

    val showFeedLoading = MutableLiveData<Int>()

    fun getQnAUserList(): LiveData<PagedList<Data>> {
        return qnaLiveData
    }

    fun deleteQnAUserFromList(id: String) {
        qnAUsersRepository.deleteQnAUserFromList(id)
    }

    fun qNaUsers(qnARequest: QnARequest): MutableLiveData<ApiResponse> {
        return qnAUsersRepository.qNaUsersApi(qnARequest)
    }

    fun qnAReportUser(qnAReportUserRequest: QnAReportUserRequest): MutableLiveData<ApiResponse> {
        return qnAUsersRepository.qnaReportUserRequest(qnAReportUserRequest)
    }

    fun getQNAUser(): LiveData<List<Data>> {
        return qnAUsersRepository.getAllQnAUserListFromDb()
    }

    fun sendDisplayedUserId(displayed_user_id: DisplayedUserIdRequest): MutableLiveData<ApiResponse> {
        return qnAUsersRepository.sendDisplayedUserIdsApi(displayed_user_id)
    }

    // Returns the top QnA user from the repository
    suspend fun getTopQnAUser(): Data? {
        // Runs the repository lookup in GlobalScope and suspends the caller until it returns.
        return GlobalScope.async {
            qnAUsersRepository.getTopQnAUser()
        }.await()
    }
}
