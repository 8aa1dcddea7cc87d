/*
 * Room DAO for followers_table rows mapped to FollowersTable. Rows are bulk inserted, removed by
 * name or all at once, observed as live lists sorted by name, and switched on or off through the
 * active column.
 */
package app.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.follow.FollowersTable

@Dao
interface NotificationSettingDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(settings: List<FollowersTable>)

    @Delete
    fun deleteSetting(setting: FollowersTable)

    @Query("SELECT * FROM followers_table ORDER BY name ASC")
    fun observeAll(): LiveData<List<FollowersTable>>

    /**
     * Emits only rows with active 1, the value Room writes for true in updateEnabled.
     */
    @Query("SELECT * FROM followers_table WHERE active = 1 ORDER BY name ASC")
    fun observeActive(): LiveData<List<FollowersTable>>

    /**
     * Removes every row with this name.
     */
    @Query("DELETE FROM followers_table WHERE name = :name")
    fun deleteByName(name: String)

    @Query("DELETE FROM followers_table")
    fun clear()

    /**
     * Updates every row with this name; Room stores isEnabled as 1 or 0.
     */
    @Query("UPDATE followers_table SET active = :isEnabled WHERE name = :name")
    fun updateEnabled(isEnabled: Boolean, name: String)
}
