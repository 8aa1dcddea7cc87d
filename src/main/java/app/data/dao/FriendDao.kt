/*
 * Room DAO for profile_table rows mapped to ChatFriendsModel. Friends are inserted or replaced,
 * read in several sort orders or filtered by lists of profile ids, and single fields are rewritten
 * by player_id or chat_id. Most lookups and updates key on player_id, the list filters use
 * profile_id, and saveFriend uses chat_id. One update writes to chat_friend_table instead and
 * changes only the last-chat columns of one match.
 */
package app.data.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.velvitix.android.data.remote.chat.ChatFriendsModel

@Dao
interface FriendDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFriend(friend: ChatFriendsModel)

    /**
     * Sorts by name descending first, so byactive and time only break ties between equal names.
     */
    @Query("SELECT * FROM profile_table ORDER BY name DESC, byactive DESC, time DESC")
    fun getAllFriends(): List<ChatFriendsModel>

    @Delete
    fun deleteFriend(friend: ChatFriendsModel)

    /**
     * After name ascending, ACTIVE rows come first, then rows whose status is 'On The Other
     * Video', then player ids starting with KS, and last the newest time; each CASE maps a match
     * to 0 and anything else to 1. For example, of two rows named Ann, the ACTIVE one sorts first.
     */
    @Query(
        "SELECT * FROM profile_table ORDER BY name ASC, " +
                "case when byactive = 'ACTIVE' then 0 else 1 end,  " +
                "case when status = 'On The Other Video' then 0 else 1 end, "  +
                "case when player_id like 'KS%' then 0 else 1 end, " +
                "time DESC")
    fun getFriendsSorted(): List<ChatFriendsModel>


    @Query("SELECT * FROM profile_table ORDER BY name DESC")
    fun getPagedFriends(): DataSource.Factory<Int, ChatFriendsModel>

    /**
     * Changes the nickname of every row with this player_id.
     */
    @Query("UPDATE profile_table SET nickname = :nickname WHERE player_id = :id")
    fun updateNickname(id: String, nickname: String)

    /**
     * Runs the same update as updateNickname, but takes the id as a Long.
     */
    @Query("UPDATE profile_table SET nickname = :nickname WHERE player_id = :id")
    fun updateFriendName(id: Long, nickname: String)


    /**
     * Writes the Int status of the rows with this player_id.
     */
    @Query("UPDATE profile_table SET status = :status WHERE player_id = :id")
    fun updateFriendStatus(status: Int, id: String)

    /**
     * Room expands :ids into one bound parameter per element; an empty list gives IN (), which
     * matches nothing.
     */
    @Query("SELECt * FROM profile_table Where profile_id IN (:ids)")
    fun getFriendsByIdList(ids: List<Int>): List<ChatFriendsModel>

    @Query("SELECt * FROM profile_table Where profile_id IN (:ids) Order by time DESC")
    fun getFriendsByIds(ids : List<Int>) : List<ChatFriendsModel>

    /**
     * Drops rows whose byactive is INACTIVE; each remaining row must match both chat_id and an id
     * from the list.
     */
    @Query("SELECt * FROM profile_table Where byactive != 'INACTIVE' AND chat_id = :chatId AND profile_id IN (:ids) Order by time DESC")
    fun getFriendsFiltered(chatId: Long, ids: List<Int>): List<ChatFriendsModel>

    /**
     * A row must match both the status and an id from the list.
     */
    @Query("SELECt * FROM profile_table Where status = :status AND profile_id IN (:ids)")
    fun getFriendsForChat(status : Long, ids: List<Int>): List<ChatFriendsModel>

    /**
     * Keeps rows whose time is greater than the argument named status.
     */
    @Query("SELECt * FROM profile_table Where time > :status AND profile_id IN (:ids)")
    fun getFriendsByChat(status : Long, ids: List<Int>): List<ChatFriendsModel>

    @Query("SELECt * FROM profile_table Where player_id = :id")
    fun getFriendById(id: String): ChatFriendsModel?

    @Update
    fun updateFriend(friend: ChatFriendsModel) : Int

    /**
     * Reads only the nickname column of the given player.
     */
    @Query("SELECt nickname  FROM profile_table WHERE player_id = :id")
    fun getNickname(id: String) : String

    /**
     * Overwrites status, name, byactive, nickname and time on every row with this chat_id; the
     * lastmessage argument goes into time.
     */
    @Query("UPDATE profile_table SET status = :status, name = :name, byactive = :byactive, nickname = :nickname, time = :lastmessage WHERE chat_id = :chatId")
   fun saveFriend(status : Int, chatId : Int, lastmessage: Long, name : String, byactive : String, nickname: String)

    /**
     * Returns the player_id of every row, in no fixed order.
     */
    @Query("SELECt player_id FROM profile_table ")
    fun getAllPlayerIds() : MutableList<String>

    /**
     * Returns the row with the largest time, or null if the table is empty.
     */
    @Query("SELECt * FROM profile_table ORDER BY time DESC LIMIT 1")
    fun getCurrentFriend() : ChatFriendsModel?

    /**
     * Stores the last-chat fields of one chat and leaves its unread count as it is.
     */
    @Query("UPDATE chat_friend_table SET lastChatTime = :lastChatTime, lastMessage = :lastMessage, latestMessageId = :latestMessageId, attachmentType = :attachmentType WHERE matchId = :matchId")
    fun updateFriendGet(matchId: String, lastChatTime: Long?, lastMessage: String?, latestMessageId: String?, attachmentType: Int?)

}
