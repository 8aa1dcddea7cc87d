package app.data.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.transactions.TransactionsItem

@Dao
interface ItemDao {

    // With clear set, all rows are removed first; otherwise only rows matching the last entry's time are replaced.
    @Transaction
    fun replaceAll(
        items: List<TransactionsItem>,
        clear: Boolean
    ) {
        // An empty list skips the time-based delete.
        if (clear) clear() else if (items.isNotEmpty()) deleteById(items.last().time)
        // Rows are deleted before the insert, so both steps commit or roll back together.
        insertAll(items)
    }

    @Query("DELETE FROM transaction_table WHERE time = :id")
    fun deleteById(id: Long)

    @Query("DELETE FROM transaction_table")
    fun clear()

    /**
     * Newest first, so paged pages run from the latest time backwards.
     */
    @Query("SELECT * FROM transaction_table ORDER BY time DESC")
    fun getPagedItems(): DataSource.Factory<Int, TransactionsItem>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: List<TransactionsItem>)
}
