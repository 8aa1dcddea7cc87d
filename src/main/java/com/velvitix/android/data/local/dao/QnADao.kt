package com.velvitix.android.data.local.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import com.velvitix.android.data.remote.qNa.response.Data

/**
 * The QnA users kept in qna_table (implemented by QnADao_Impl).
 */
interface QnADao {
    fun addQnA(data: Data)

    fun deleteQnAUSerID(qnAID: String?)

    fun getQnAUser(): LiveData<List<Data>>

    fun getQnAUserList(): DataSource.Factory<Int, Data>

    fun getTopQnAUSer(): Data?
}
