/*
 * Room DAO for contact_table rows mapped to JoinSpeaker. Contacts are inserted, looked up and
 * deleted mostly by name, read as lists or live data ordered by key, and single columns are
 * updated per name, per id or for all rows.
 */
package app.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.network.room.JoinSpeaker

@Dao
interface ContactDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertContact(contact: JoinSpeaker)

    @Delete
    fun deleteContact(contact: JoinSpeaker)

    /**
     * LIMIT 1 keeps the observed list to at most the row with the lowest key.
     */
    @Query("SELECT * From contact_table ORDER BY key ASC LIMIT 1")
    fun observeAllContacts(): LiveData<List<JoinSpeaker>>

    /**
     * Runs the same query as getContactByName; both return null when no row has that name.
     */
    @Query("SELECT * From contact_table where name = :name LIMIT 1")
    fun getContactById(name: String) : JoinSpeaker?

    @Query("SELECT * From contact_table ORDER BY key ASC")
    fun getAllContacts(): List<JoinSpeaker?>

    /**
     * Only the first matching row is returned if several rows share a name.
     */
    @Query("SELECT * From contact_table where name = :name LIMIT 1")
    fun getContactByName(name: String): JoinSpeaker?

    @Query("SELECT * From contact_table ORDER BY key ASC LIMIT 1")
    fun getFirstContact(): JoinSpeaker?

    @Query("Delete From contact_table where name = :name")
    fun deleteByName(name: String)

    /**
     * Removes every row, whereas deleteByName removes only the rows with one name.
     */
    @Query("Delete from contact_table")
    fun clear()

    /**
     * Writes the userId argument into inprogress for rows with this name.
     */
    @Query("Update contact_table set inprogress = :userId where name = :name")
    fun updateContactStatus(name: String, userId: Int)

    /**
     * Has no ORDER BY, unlike getAllContacts.
     */
    @Query("SELECT * FROM contact_table")
    fun getActiveContacts(): List<JoinSpeaker>

    /**
     * Room stores isAvailable as 1 or 0 in available.
     */
    @Query("UPDATE contact_table SET available = :isAvailable Where name = :id")
    fun updateAvailable(id: String, isAvailable: Boolean)

    /**
     * Room stores isAdmin as 1 or 0 in key; this method matches rows by id rather than by name.
     */
    @Query("UPDATE contact_table SET key = :isAdmin Where id = :id")
    fun updateAdminStatus(id: String, isAdmin: Boolean)

    /**
     * The default 0 is written into key for every row.
     */
    @Query("UPDATE contact_table SET key = :status")
    fun updateAllAdminStatus(status: Int = 0)

}
