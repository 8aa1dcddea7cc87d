/*
 * Keeps Q&A users in a local database, via the DAO, in step with a remote API and hands the
 * results to callers as LiveData. Each network method returns an empty MutableLiveData at once and
 * later posts an ApiResponse that holds either the response data or the error. A successful,
 * flagged user fetch writes every returned user through addQnA, and observers of
 * getAllQnAUserListFromDb then read them from the DAO. Deletes and inserts each start their own IO
 * coroutine, so callers cannot wait for them or rely on their order.
 */
package com.velvitix.android.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import app.model.qna.QnAReportUserRequest
import com.velvitix.android.DataSources.getQnAusersList
import com.velvitix.android.DataSources.qnaUserReport
import com.velvitix.android.DataSources.sendDisplayedUserId
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import com.velvitix.android.Utils.analytics
import com.velvitix.android.Utils.velvitixDb
import com.velvitix.android.data.local.dao.QnADao
import com.velvitix.android.data.remote.displayedUserId.DisplayedUserIdRequest
import com.velvitix.android.data.remote.qNa.request.QnARequest
import com.velvitix.android.data.remote.qNa.response.Data
import com.velvitix.android.data.remote.qNa.response.QnAResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class QnAUsersRepository {

   /**
    * The DAO is fetched from velvitixDb only on first use, not when the repository is built.
    */
   val  qnaDao: QnADao by lazy { velvitixDb.qnaDAO() }


    fun deleteQnAUserFromList(id:String){
        CoroutineScope(Dispatchers.IO).launch {
            qnaDao.deleteQnAUSerID(id)
        }
    }

    fun getAllQnAUserListFromDb(): LiveData<List<Data>>{
        return qnaDao.getQnAUser()
    }

    fun addQnA(qnaList: List<Data>){
        for (qnaUser in qnaList) {
            // Each user is inserted in its own coroutine, so inserts finish in no fixed order and
            // the loop returns before any of them completes.
            CoroutineScope(Dispatchers.IO).launch {
                // Fall back to the profile picture when the user has no images
                if(qnaUser.images==null){
                    // If profilePic is null too, images stays null; for example, images null and
                    // profilePic "a.jpg" gives images ["a.jpg"].
                    qnaUser.profilePic?.let { qnaUser.images= arrayListOf(it) }
                }
                qnaDao.addQnA(qnaUser)
            }
        }

    }

    suspend fun getTopQnAUser():Data?{
        // The caller suspends until the DAO query in the async block returns its result.
        return GlobalScope.async {
            qnaDao.getTopQnAUSer()
        }.await()

    }
    fun qNaUsersApi(qnARequest: QnARequest): MutableLiveData<ApiResponse>{
        val liveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            when(val result = getQnAusersList(qnARequest)){
                is Result.Success<*> -> {

                    // Users are stored only when the response's success flag is true, but the
                    // response is posted to the LiveData in both cases.
                    if ((result.data as QnAResponse).success) {
                        analytics.logAnalyticsEvent("fetch_qna_users",null)
                        result.data.data?.let { addQnA(it) }

                    }
                    liveData.postValue(ApiResponse(result.data, null))
                }
                is Result.Error ->{
                    // An Error whose error is null posts nothing, so observers get no value for
                    // that call.
                    if(result.error!=null){
                        liveData.postValue(ApiResponse(null, result.error))
                    }

                }
                else -> {}
            }
        }
        // The LiveData is returned before the coroutine posts, and postValue delivers the value to
        // observers on the main thread.
        return liveData
    }
    fun sendDisplayedUserIdsApi(displayed_user_id: DisplayedUserIdRequest): MutableLiveData<ApiResponse>{
        val liveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            when (val result = sendDisplayedUserId(displayed_user_id )) {
                is Result.Success<*> -> {
                    liveData.postValue(ApiResponse(result.data, null))
                }
                is Result.Error -> {
                    if (result.error != null) {
                        liveData.postValue(ApiResponse(null, result.error))
                    }
                }
                else -> {}
            }
        }
        return liveData
    }
    fun qnaReportUserRequest(qnAReportUserRequest: QnAReportUserRequest):MutableLiveData<ApiResponse>{
        val liveData= MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {

            val result=qnaUserReport(qnAReportUserRequest)

            // A result matches at most one of the two when blocks, so this method posts at most
            // one value.
            when (result) {
                is Result.Success<*> -> {
                    liveData.postValue(ApiResponse(result.data, null))

                }
                else -> {}
            }
            when(result){
                is Result.Error ->{
                    if(result.error!=null){
                         liveData.postValue(ApiResponse(null, result.error))

                    }

                }
                else -> {}
            }

        }
        return liveData
    }

}
