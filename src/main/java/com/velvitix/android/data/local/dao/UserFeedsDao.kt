/*
 * Room DAO for the userFeeds table of UserFeedsData rows, built like the feed DAO. It reads newest
 * feedTimeInUTC first, deletes rows by unencryptedId, clears the whole table and trims it to the
 * newest twenty.
 */
package com.velvitix.android.data.local.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.velvitix.android.data.remote.feed.getUserFeeds.UserFeedsData

@Dao
interface UserFeedsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addFeed(dataItem: UserFeedsData)

    @Delete
    fun deleteFeed(dataItem: UserFeedsData)

    @Query("SELECT * from userFeeds order by feedTimeInUTC DESC")
    fun getAllFeedsPaged(): DataSource.Factory<Int, UserFeedsData>

    @Query("SELECT * from userFeeds order by feedTimeInUTC DESC")
    fun getAllFeeds(): List<UserFeedsData?>

    @Query("DELETE from userFeeds WHERE unencryptedId =:unencryptedId")
    fun deleteFeedWithId(unencryptedId: String)

    /**
     * Removes every row, whereas deleteFeedWithId removes only rows with one unencryptedId.
     */
    @Query("DELETE from userFeeds")
    fun deleteFeedsTable()

    @Query("SELECT count(*) from userFeeds;")
    fun getFeedsCount(): Int

    /**
     * Keeps the 20 newest ids by feedTimeInUTC, so with 25 rows the 5 oldest are deleted.
     */
    @Query("DELETE from userFeeds where id NOT IN (SELECT id from userFeeds order by feedTimeInUTC DESC limit 20);")
    fun deleteFeedsExceptTop20()

}
