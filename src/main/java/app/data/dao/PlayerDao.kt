/*
 * Room DAO for player_table rows mapped to WatchAndChatMessage. Rows are inserted with replace,
 * paged with the highest id first, and deleted together.
 */
package app.data.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.chat.WatchAndChatMessage

@Dao
interface PlayerDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPlayer(message: WatchAndChatMessage): Long

    @Query("SELECT * FROM player_table ORDER BY id DESC")
    fun getPagedPlayers(): DataSource.Factory<Int, WatchAndChatMessage>

    @Query("DELETE FROM player_table")
    fun deleteAll()

}
