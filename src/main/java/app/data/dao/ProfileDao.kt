/*
 * Room DAO that writes Friend rows into profile_table one at a time or in batches and pages them
 * in rowId order, either all rows or only those of one chat_id.
 */
package app.data.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.friends.model.Friend

@Dao
interface ProfileDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertProfile(user: Friend)

    @Query("SELECT * FROM profile_table ORDER BY rowId ASC")
    fun getAllProfiles(): DataSource.Factory<Int, Friend>

    /**
     * Narrows getAllProfiles to one chat_id and keeps the rowId order.
     */
    @Query("SELECT * FROM profile_table WHERE chat_id = :chatId ORDER BY rowId ASC")
    fun getPagedProfilesByChat(chatId: String): DataSource.Factory<Int, Friend>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: List<Friend>)
}
