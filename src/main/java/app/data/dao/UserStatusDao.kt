/*
 * Room DAO mapping playerlisttable rows to UserFeedsData, the same table that ChatRoomDao maps to
 * FeedItem, so writes through either DAO change what the other reads. Rows are inserted or
 * replaced, listed or paged unsorted, deleted by id, by playerId or all at once, and updated by
 * chatid.
 */
package app.data.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.userfeeds.UserFeedsData

@Dao
interface UserStatusDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(user: UserFeedsData)

    /**
     * Writes the post whether or not it is stored yet (REPLACE on its key).
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun updateUserRecord(user: UserFeedsData)

    /**
     * With the default 0, clears inprogress on every row.
     */
    @Query("Update playerlisttable set inprogress = :status")
    fun updateUserPlayFalse(status : Int = 0)

    /**
     * Sets the default 2 on rows whose chatid matches.
     */
    @Query("Update playerlisttable set inprogress = :status Where chatid = :chatid")
    fun updateUserPlayStatus(chatid : String, status : Int = 2)

    /**
     * Writes the status argument into the id column of the matching row.
     */
    @Query("Update playerlisttable set id = :status WHERE id = :id")
    fun updateStatusById(status : Int, id : String)

    @Query("SELECT * FROM playerlisttable")
    fun getAllUsers(): List<UserFeedsData>

    @Query("SELECT * FROM playerlisttable")
    fun getPagedUsers(): DataSource.Factory<Int, UserFeedsData>

    /**
     * A null id matches no row, so nothing is deleted.
     */
    @Query("Delete From playerlisttable where id = :id")
    fun deleteById(id: Int?)

    /**
     * Matches on playerId, unlike deleteById, which matches on the id column.
     */
    @Query("Delete From playerlisttable where playerId = :id")
    fun deleteByPlayerId(id: String)

    @Query("DELETE FROM playerlisttable")
    fun clear()

    /**
     * A row changes only if both type and chatid match; Room stores the Boolean as 1 or 0 in
     * requed.
     */
    @Query("UPDATE playerlisttable SET requed = :isActive WHERE type = :type AND chatid = :userId")
    fun updateUser(type: Int, isActive: Boolean, userId: String)

    /**
     * Writes the status column, with a default of 1, for rows with this chatid.
     */
    @Query("UPDATE playerlisttable set status = :status where chatid = :userId")
    fun updateUserInProgress(userId: String, status : Int = 1)
}
