/*
 * Room DAO over playerlisttable with rows mapped to FeedItem: rows are inserted or replaced, then
 * read as plain lists, live data or a paging source, and some columns are updated in bulk or per
 * chat. Rows are matched by id in some calls, by chatid in others and by roomId in the rest, so
 * callers must pass the key that the chosen method expects. updatePlayFalse resets inprogress for
 * every row, while updatePlayStatus and updateInProgress set it for a single chat.
 */
package app.data.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.feed.list.FeedItem

@Dao
interface ChatRoomDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRoom(room: FeedItem)

    /**
     * With the default 0, every row's inprogress is cleared in one statement.
     */
    @Query("Update playerlisttable set inprogress = :status")
    fun updatePlayFalse(status : Int = 0)

    /**
     * The default 2 is written to rows whose chatid matches; updateInProgress does the same by
     * roomId with a default of 1.
     */
    @Query("Update playerlisttable set inprogress = :status Where chatid = :chatid")
    fun updatePlayStatus(chatid : String, status : Int = 2)

    /**
     * Writes the status argument into the id column of the row whose id matches.
     */
    @Query("Update playerlisttable set id = :status WHERE id = :id")
    fun updateRoomStatusById(status : Int, id : String)

    @Query("SELECT * FROM playerlisttable ORDER BY id ASC")
    fun getAllRooms(): List<FeedItem>

    /**
     * Because of LIMIT 1, the emitted list holds at most one row, the one with the smallest id.
     */
    @Query("SELECT * FROM playerlisttable ORDER BY id ASC LIMIT 1")
    fun observeAllRooms(): LiveData<List<FeedItem>>

    @Query("SELECT * FROM playerlisttable WHERE chatid = :id LIMIT 1")
    fun observeRoomById(id : String): LiveData<FeedItem>

    @Query("SELECT * FROM playerlisttable ORDER BY id ASC")
    fun getPagedRooms(): DataSource.Factory<Int, FeedItem>

    @Delete
    fun deleteRoom(room: FeedItem)

    /**
     * A null id makes the comparison id = NULL, which matches no row in SQL, so nothing is
     * deleted.
     */
    @Query("Delete From playerlisttable where id = :id")
    fun deleteById(id: Int?)

    @Query("DELETE FROM playerlisttable where roomId = :id ")
    fun deleteByChatId(id: String)

    @Query("DELETE FROM playerlisttable")
    fun clear()

    /**
     * Matches any type containing ROOM anywhere in the value; SQLite's LIKE ignores ASCII case by
     * default.
     */
    @Query("SELECT * FROM playerlisttable WHERE type LIKE '%ROOM%' ORDER BY id ASC")
    fun getActiveRooms(): List<FeedItem>

    /**
     * Room stores the Boolean as 1 or 0.
     */
    @Query("UPDATE playerlisttable SET requested = :isAvailable WHERE roomId = :chatId")
    fun updateAvailable(chatId: String, isAvailable: Boolean)

    /**
     * Touches only rows with type 2 and sets their requested column to the text OUT.
     */
    @Query("UPDATE playerlisttable SET requested = 'OUT' WHERE type = 2")
    fun resetUnread()

    @Query("UPDATE playerlisttable SET inprogress = :inProgress WHERE roomId = :chatId")
    fun updateInProgress(chatId: String, inProgress : Int = 1)

    /**
     * A row changes only if both its type and its roomId match.
     */
    @Query("UPDATE playerlisttable SET requested = :isAvailable WHERE type = :state AND roomId = :chatId")
    fun updateRoomState(state: Int, isAvailable: Boolean,chatId: String)

}
