/*
 * Room DAO for Players_table rows mapped to RoomsData. Single rows are inserted with replace, read
 * unsorted as a list or a paging source, and cleared together.
 */
package app.data.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.network.room.RoomsData

@Dao
interface RewardDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertReward(reward: RoomsData)

    /**
     * Has no ORDER BY, so rows come back in SQLite's order.
     */
    @Query("SELECT * FROM Players_table")
    fun getAllRewards(): List<RoomsData>

    @Query("SELECT * FROM Players_table")
    fun getPagedRewards(): DataSource.Factory<Int, RoomsData>

    @Query("DELETE FROM Players_table")
    fun clear()
}
