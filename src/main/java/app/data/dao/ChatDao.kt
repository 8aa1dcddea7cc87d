/*
 * Room DAO for BookMarkTable rows mapped to BookMarkModel. Single bookmarks are inserted, fetched
 * and removed by id, and the bookmarks of one chat are observed as live data.
 */
package app.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.bookmark.BookMarkModel

@Dao
interface ChatDao {

    @Query("DELETE FROM BookMarkTable WHERE id = :id")
    fun deleteById(id: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(bookMark: BookMarkModel)

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM BookMarkTable WHERE id = :id limit 1")
    fun getById(id : String): BookMarkModel?

     @Query("SELECT * FROM BookMarkTable WHERE chatid = :chatId")
    fun observeByChatId(chatId: String?): LiveData<List<BookMarkModel>>

    /**
     * Matches by the passed entity's primary key, whereas deleteById goes by the id column alone.
     */
    @Delete
    fun delete(bookmark: BookMarkModel)

}
