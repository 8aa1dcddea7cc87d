/*
 * Room DAO for media_table rows mapped to CommentItem. Batches are inserted with replace, paged
 * newest first by time, and removed either all at once or per roomId.
 */
package app.data.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.feed.dto.CommentItem

@Dao
interface MediaDao {

    /**
     * Rows whose key already exists are overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: List<CommentItem>)

    @Query("DELETE FROM media_table")
    fun clear()

    @Query("SELECT * FROM media_table ORDER BY time DESC")
    fun getPagedMedia(): DataSource.Factory<Int, CommentItem>

    @Query("DELETE FROM media_table where roomId = :id ")
    fun deleteByChatId(id: String)

}
