/*
 * Room DAO for message rows grouped by matchId. It offers lookups by messageId, paged per-chat
 * lists, unread queries keyed on readStatus -1 and filters on the two blocked flags. Inserts and
 * updates replace on key clash, and deletes clear one row, one chat or the whole table.
 */
package com.velvitix.android.data.local.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.velvitix.android.data.remote.chat.Message

@Dao
interface MessageDao {
    /**
     * Returns the SQLite row id of the inserted row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addNewMessage(message: Message): Long

    @Delete
    fun deleteMessage(message: Message)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateMessage(message: Message?)

    @Query("DELETE from message")
    fun deleteAllMessages()

    /**
     * The LiveData emits again whenever this row changes, and it emits null when no row matches.
     */
    @Query("Select * from message where message.messageId =:messageId limit 1")
    fun getChatMessage(messageId: String): LiveData<Message>

    @Query("Select * from message where message.messageId =:messageId limit 1")
    fun getMessage(messageId: String): Message

    @Query("SELECT * from message where isBookmarked = 1")
    fun getAllBookmarkedMessages(): List<Message>?

    @Query("SELECT * from message where message.matchId =:matchId and ( message.isBlockedByYou == 0 or message.senderId = :senderId or message.typeId in (1006,1022))")
    fun getAllMessageWithMatchId(matchId: String, senderId: String): DataSource.Factory<Int, Message>

    /**
     * Returns the newest message of the chat by messageTimeInUTC.
     */
    @Query("SELECT * from message where message.matchId =:friendMatchId order by messageTimeInUTC DESC LIMIT 1")
    fun getLatestMessage(friendMatchId: String): Message

    @Query("Select * from message where message.matchId =:matchId")
    fun getAllMessages(matchId: String): LiveData<List<Message>>

    @Query("SELECT count(*) from message where message.matchId =:matchId")
    fun getMessageCountofMatchId(matchId: String): Int

    /**
     * Only the isRevealed column is selected, taken from messages that playerId sent to someone
     * other than playerId in this match, with the newest row first.
     */
    @Query("Select message.isRevealed from message where message.senderId =:playerId and message.receiverId<>:playerId and message.matchId =:matchId ORDER BY message.messageTimeInUTC DESC")
    fun getRevealStatus(playerId: String, matchId: String): LiveData<Message>

    @Query("DELETE from message where message.matchId =:matchId ")
    fun deleteAllMessagesWithMatchID(matchId: String)

    /**
     * readStatus -1 marks a message as unread, and the result is limited to one sender in one
     * chat.
     */
    @Query("SELECT * from message where senderId=:senderID and matchId=:matchId and readStatus ==-1")
    fun getUnreadMessage(senderID: String, matchId: String): MutableList<Message>

    /**
     * Returns rows flagged isQuestionOrFeed that are not flagged isComment.
     */
    @Query("Select * from message where message.isQuestionOrFeed == true and message.isComment == false and message.matchId = :matchId")
    fun getQnaOrFeedReply(matchId: String) : MutableList<Message>

    /**
     * Returns the newest message of type 1, 2 or 1003 that neither side has blocked, or null if
     * there is none.
     */
    @Query("Select * from message where message.matchId = :matchId and (message.typeId == 2 or message.typeId == 1 or message.typeId == 1003)  and message.isBlockedByYou == 0 and message.isBlockedByOther == 0 ORDER BY message.messageTimeInUTC Desc LIMIT 1")
    fun getlastReadMessage(matchId: String): Message?

    @Query("Select count(*) from message where message.readStatus == -1 and message.matchId = :matchId and (message.typeId == 2 or message.typeId == 1 or message.typeId == 1003) and message.isBlockedByYou == 0 and message.isBlockedByOther == 0  and message.senderId <>:senderId ORDER BY message.messageTimeInUTC")
    fun getUnReadMessageCount(matchId: String,senderId: String): Int
}
