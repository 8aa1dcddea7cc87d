/*
 * Room DAO for the feed table of Data rows, read newest feedTimeInUTC first either as a paged
 * source or as plain lists. It also deletes rows by unencryptedId, clears the whole table and
 * trims it to the newest twenty.
 */
package com.velvitix.android.data.local.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.velvitix.android.data.remote.feed.getFeeds.response.Data

@Dao
interface FeedDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addFeed(dataItem: Data)

    @Delete
    fun deleteFeed(dataItem: Data)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateFeedData(dataItem: Data)

    @Query("SELECT * from feed order by feedTimeInUTC DESC")
    fun getAllFeedsPaged(): DataSource.Factory<Int, Data>

    /**
     * Capped at 25 rows, which is five more than deleteFeedsExceptTop20 keeps.
     */
    @Query("SELECT * from feed order by feedTimeInUTC DESC limit 25")
    fun gettop25feeds(): List<Data>

    @Query("DELETE from feed WHERE unencryptedId =:unencryptedId")
    fun deleteFeedWithId(unencryptedId: String)

    @Query("DELETE from feed")
    fun deleteFeedsTable()

    @Query("SELECT count(*) from feed;")
    fun getFeedsCount(): Int

    /**
     * Keeps the 20 newest ids, so with 30 rows the 10 oldest are removed, and with 20 or fewer
     * nothing is.
     */
    @Query("DELETE from feed where id NOT IN (SELECT id from feed order by feedTimeInUTC DESC limit 20);")
    fun deleteFeedsExceptTop20()

    @Query("SELECT * from feed order by feedTimeInUTC DESC")
    fun getAllFeeds(): List<Data>
}
