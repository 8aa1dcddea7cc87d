/*
 * Room DAO for videotable rows mapped to VideoRoomData. Rows are inserted with replace, read by
 * position ascending as a list or a paging source, and cleared together.
 */
package app.data.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.video.dto.VideoRoomData

@Dao
interface NotificationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNotification(reward: VideoRoomData)

    /**
     * Uses the same ordering as getPagedNotifications, so the list and the paged view agree.
     */
    @Query("SELECT * FROM videotable ORDER BY position ASC")
    fun getAllNotifications(): List<VideoRoomData>

    @Query("SELECT * FROM videotable ORDER BY position ASC")
    fun getPagedNotifications(): DataSource.Factory<Int, VideoRoomData>

    @Query("DELETE FROM videotable")
    fun clear()
}
