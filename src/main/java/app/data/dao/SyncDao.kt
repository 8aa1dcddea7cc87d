/*
 * Room DAO for sync_table rows mapped to JoinUser; rows are inserted with replace and removed by
 * id or all at once.
 */
package app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.network.room.JoinUser

@Dao
interface SyncDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSync(metadata: JoinUser)

    @Query("Delete From sync_table where id = :id")
    fun deleteById(id: String)

    @Query("Delete from sync_table")
    fun clear()
}
