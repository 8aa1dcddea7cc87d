/*
 * Room DAO for ChatFriends rows, looked up by matchId and mostly read newest LastMessageTimeInUTC
 * first. Rows are inserted or updated with replace on key clash. matchStatus 1002 marks the rows
 * that the searching queries read and that deleteAllChatFriends removes. The expiry queries
 * compare lastMessageTimeInUTC against a time the caller passes in, and they also pick out a row
 * whose matchId is 'audioChat'.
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

import com.velvitix.android.data.remote.chat.ChatFriendsModel

@Dao
interface ChatDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addChatFriend(chatFriendsModel: ChatFriendsModel)

    @Delete
    fun deleteChatFriend(chatFriendsModel: ChatFriendsModel)

    /**
     * Returns the number of rows updated, so 0 means no stored row had this model's key.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateChatFriends(chatFriendsModel: ChatFriendsModel): Int

    @Query("SELECT * from ChatFriends order by LastMessageTimeInUTC DESC;")
    fun getAllChatFriendsPaged(): DataSource.Factory<Int, ChatFriendsModel>

    @Query("SELECT * from ChatFriends where matchId =:matchId")
    fun getChatFriend(matchId: String): ChatFriendsModel?

    @Query("SELECT * from ChatFriends order by LastMessageTimeInUTC DESC")
    fun getLatestChatFriend(): ChatFriendsModel?

    @Query("SELECT * from ChatFriends order by LastMessageTimeInUTC DESC")
    fun getAllChatFriends(): List<ChatFriendsModel>

    /**
     * The statuses are bound as an IN list, so an empty list matches no rows.
     */
    @Query("SELECT * from ChatFriends where matchStatus in (:matchStatus) order by LastMessageTimeInUTC DESC")
    fun getEndedChat(matchStatus: List<Int>): List<ChatFriendsModel>

    /**
     * In SQL, AND binds tighter than OR, so this reads as time < :time OR (audioChat with a
     * non-empty time AND status in the list); the status filter does not apply to the time branch.
     */
    @Query("Select * from ChatFriends where lastMessageTimeInUTC <:time or (matchId = 'audioChat' AND lastMessageTimeInUTC != '')  AND matchStatus in (:matchStatus)")
    fun getExpiredChatRequests(
        time: Long,
        matchStatus: List<Int>
    ): List<ChatFriendsModel>

    /**
     * By the same precedence this is (audioChat with a non-empty time) OR (status in the list AND
     * time > :expireTime AND non-empty), sorted oldest first.
     */
    @Query("Select * from ChatFriends where matchId = 'audioChat' and lastMessageTimeInUTC != '' OR matchStatus in (:matchStatus) and lastMessageTimeInUTC >:expireTime and  lastMessageTimeInUTC != '' order by LastMessageTimeInUTC")
    fun getActiveChatsWithLastMessageTime(
        expireTime: Long,
        matchStatus: List<Int>
    ): List<ChatFriendsModel>

    @Query("UPDATE ChatFriends set unReadMessageCount =:unReadMessageCount where matchId =:matchId")
    fun updateMessageCount(unReadMessageCount: Int, matchId: String)

    /**
     * Because this returns LiveData, observers get a new list whenever rows with matchStatus 1002
     * change.
     */
    @Query("SELECT * from ChatFriends where matchStatus = 1002")
    fun getSearchingStatus(): LiveData<List<ChatFriendsModel>>

    /**
     * Despite the name, only rows with matchStatus 1002 are removed;
     * ParentDao.deleteAllChatFriends empties the whole table.
     */
    @Query("DELETE from ChatFriends where matchStatus = 1002 ")
    fun deleteAllChatFriends()

    /**
     * If several rows have matchStatus 1002, Room returns only the first one the query yields.
     */
    @Query("SELECT * from ChatFriends where matchStatus = 1002")
    fun getSearching() : ChatFriendsModel?

    @Query("SELECT matchId from ChatFriends order by LastMessageTimeInUTC DESC")
    fun getLatestChatFriendMatchID(): List<String>
}
