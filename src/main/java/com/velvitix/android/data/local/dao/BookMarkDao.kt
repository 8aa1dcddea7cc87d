/*
 * Room DAO for BookMark rows, which are matched in queries by totalIceBreakerId. Observed lists
 * are filtered by bookMarkType and put newest bookmarkedAt first as LiveData, while single-row and
 * full-table reads return plain values for direct calls.
 */
package com.velvitix.android.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.velvitix.android.DataModels.BookMark.BookMark

@Dao
interface BookMarkDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addBookMark(bookMark: BookMark)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateBookMark(bookMark: BookMark)

    @Query("Select * from BookMark where bookMarkType =:bookMarkType order by bookmarkedAt DESC")
    fun getAllBookMark(bookMarkType: String): LiveData<List<BookMark>>

    /**
     * Returns null when no row has this totalIceBreakerId.
     */
    @Query("Select * from BookMark where totalIceBreakerId =:iceBreakerId")
    fun getBookMarkMessage(iceBreakerId: String): BookMark?


    @Query("DELETE from BookMark where totalIceBreakerId =:messageId")
    fun deleteBookMark(messageId: String)

    /**
     * Unlike getAllBookMark, this is unfiltered, unordered and not observable.
     */
    @Query("SELECT * from BookMark")
    fun getAllBookMarkList():List<BookMark>
}
