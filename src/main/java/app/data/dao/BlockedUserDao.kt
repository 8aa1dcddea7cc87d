/*
 * Room DAO for Blocked_Table rows mapped to MyMessage. Rows are written singly by insert or
 * delete, read back as a paging source, and removed all at once by clearAll.
 */
package app.data.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.chat.messages.MyMessage

@Dao
interface BlockedUserDao {

    /**
     * REPLACE overwrites a thread stored under the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBlockedUser(value: MyMessage)

    /**
     * Room matches the stored row by the passed entity's primary key; if no row matches, nothing
     * is removed.
     */
    @Delete
    fun deleteBlockedUser(value: MyMessage)

     /**
      * There is no ORDER BY, so pages follow whatever order SQLite returns.
      */
     @Query("SELECT * FROM Blocked_Table")
    fun getBlockedUsers(): DataSource.Factory<Int, MyMessage>

    @Query("Delete From Blocked_Table")
    fun clearAll()
}
