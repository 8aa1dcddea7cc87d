/*
 * Room DAO for the Messages table mapped to Message. Single messages are inserted, read, updated
 * and deleted by id, whole chats are handled by chatId, and counts, live lists and a paging source
 * are served per chat. Read state lives in isRead, and playback in audio and isPlaying, so the
 * audio updates and the read updates touch separate columns. Display lists are ordered by
 * timestamp ascending, while paging and the latest-message lookup go by timestamp descending.
 */
package app.data.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.velvitix.android.data.remote.chat.Message

@Dao
interface MessageDao {

    /**
     * Counts the rows of one chat whose status equals the given string.
     */
    @Query("SELECT COUNT(*) FROM Messages WHERE status = :status AND chatId = :chatId")
    fun countByStatus(chatId: String, status: String): Int

    /**
     * Counts every message of the chat, whatever its sender or read state.
     */
    @Query("SELECT COUNT(*) FROM Messages WHERE chatId = :chatId")
    fun countMessages(chatId: String): Int

    /**
     * Counts only unread messages from senderId that are newer than timestamp; for example, three
     * unread messages at times 5, 10 and 20 with a timestamp of 10 give 1.
     */
    @Query("SELECT COUNT(*) FROM Messages WHERE chatId = :chatId AND isRead = 0 AND senderId = :userId AND timestamp > :timestamp")
    fun countUnread(chatId: String, userId: String, timestamp: Long): Int

    // Insert a single message
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMessage(message: Message): Long

    /**
     * Runs the same delete as deleteByChatId; both remove every message of the chat.
     */
    @Query("DELETE FROM Messages where chatId = :chatid")
    fun clearChat(chatid : String)

    // Delete a single message
    @Delete
    fun deleteMessage(message: Message)

    /**
     * Matches on chatId, not on the message id.
     */
    @Query("DELETE FROM Messages where chatId = :id ")
    fun deleteByChatId(id: String)

    //UPDATE using id
    @Query("UPDATE Messages set isRead = :isRead WHERE id = :id")
    fun updateRead(id : String, isRead : Boolean)

    /**
     * Replaces only the body text of one message.
     */
    @Query("UPDATE Messages set body = :messagebody WHERE id = :messageid")
    fun updateMessage(messageid: String,  messagebody: String)

    /**
     * With the default 0, clears audio on every message of the chat.
     */
    @Query("UPDATE Messages SET audio = :status WHERE chatId = :chatid")
    fun updateChatAudioStatus(chatid : String, status : Int = 0)

    /**
     * Writes isPlaying, not audio, for one message.
     */
    @Query("UPDATE Messages SET isPlaying = :status WHERE id = :id")
    fun updateMessageStatus(id : String, status : Int)

    /**
     * Returns null when no message has this id.
     */
    @Query("SELECT * FROM messages WHERE id = :id limit 1")
    fun getMessageById(id : String): Message?

    // Get the messages of one sender in a specific chat
    @Query("SELECT * FROM Messages WHERE chatId = :chatId AND senderId = :senderId ORDER BY timestamp ASC")
    fun getMessages(chatId : String, senderId : String): List<Message>

    // Get all stored messages
    @Query("SELECT * FROM Messages")
    fun getAllMessages(): List<Message>

    // Find a single message by its id
    @Query("SELECT * FROM Messages WHERE id = :messageId")
    fun findMessage(messageId : String) : Message

    // Get a single message of a specific chat
    @Query("SELECT * FROM Messages WHERE chatId = :chatId AND id = :messageId")
    fun getMessage(chatId : String, messageId : String): Message

    // Observe messages in real-time
    @Query("SELECT * FROM Messages WHERE chatId = :chatId ORDER BY timestamp ASC")
    fun observeMessages(chatId : String): LiveData<List<Message>>

    /**
     * Emits again whenever Messages changes; it counts unread messages from this sender with no
     * time bound, unlike countUnread.
     */
    @Query("SELECT COUNT(*) FROM Messages WHERE chatId = :chatId AND isRead = 0 AND senderId = :userId")
    fun observeUnreadCount(chatId: String, userId: String): LiveData<Int>

    // Pagination — load a chunk at a time
    @Query("SELECT * FROM Messages WHERE chatId = :chatId " +
            "AND timestamp > :visibilityTs " +
            "AND senderId != :senderId " +
            "And file LIKE :type " +
            "ORDER BY timestamp DESC")
    /**
     * Keeps the chat's messages that are newer than visibilityTs, not sent by senderId, and whose
     * file matches the LIKE pattern in type, newest first; a pattern of '%' matches any non-null
     * file.
     */
    fun getPagedMessages(chatId : String, senderId: String, type: String, visibilityTs: Long): DataSource.Factory<Int, Message>

    // Get the most recent message from a specific chat
    @Query("SELECT * FROM Messages WHERE chatId = :chatId ORDER BY timestamp DESC LIMIT 1")
    fun getLatestMessage(chatId : String): Message?

    @Query("UPDATE Messages SET status = :status, isRead = :state WHERE chatId = :chatId AND id = :messageId")
    fun updateMessageState(status : Int, state: Boolean, chatId: String, messageId: String)

    /**
     * Changes only rows currently at audio 1, the default that updateAudioProgress writes, and by
     * default resets them to 0.
     */
    @Query("Update Messages set audio = :status WHERE audio = 1")
    fun updateAllAudioStatus(status : Int = 0)

    /**
     * Sets audio on the message whose id equals flag, with a default of 1.
     */
    @Query("Update Messages set audio = :status WHERE id = :flag")
    fun updateAudioProgress(flag : String, status : Int = 1)

    // Update the audio state of a single message
    @Query("UPDATE Messages set audio = :state where id = :id")
    fun updateAudioPlay(id: String, state : Int = 2)

}
