/*
 * Room DAO for notification_table rows mapped to NotificationItem. Rows are bulk inserted, cleared
 * together and flagged through redirect, and the FEED rows whose redirect is set are paged.
 */
package app.data.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.feed.dto.NotificationItem

@Dao
interface PurchaseDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: List<NotificationItem>)

    /**
     * Matches FEED rows by their message column, not by a key; Room stores the Boolean as 1 or 0.
     */
    @Query("UPDATE notification_table set redirect = :status where type = 'FEED' And message = :id")
    fun updateStatus(status : Boolean, id : String)

    @Query("DELETE FROM notification_table")
    fun clear()

    /**
     * Only FEED rows with redirect 1 appear, so calling updateStatus with false takes a row out of
     * this source.
     */
    @Query("SELECT * FROM notification_table WHERE type = 'FEED' And redirect = 1")
    fun getPagedPurchases(): DataSource.Factory<Int, NotificationItem>

}
