/*
 * Room DAO for the my_messages table of MyMessage rows. Inserts replace any row with the same key,
 * reads come newest message_time first as a paged source, and a trim query keeps only the newest
 * eleven rows.
 */
package com.velvitix.android.data.local.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.velvitix.android.data.remote.Inbox.GetInboxMessages.Response.MyMessage

@Dao
interface AnonMessageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addMessage(messages: MyMessage)

    @Delete
    fun deleteMessage(myMessage: MyMessage)

    @Query("SELECT * from my_messages order by message_time DESC")
    fun getAllMessagesPaged(): DataSource.Factory<Int, MyMessage>

    @Query("DELETE from my_messages")
    fun deleteAllAnonMessages()

    /**
     * The subquery picks the 11 newest ids by message_time and every other row is deleted, so a
     * table of 15 rows keeps 11 and a table of 11 or fewer is left unchanged.
     */
    @Query("DELETE from my_messages where id NOT IN (SELECT id from my_messages order by message_time DESC limit 11);")
    fun deleteMyMessagesExceptTop11()
}
