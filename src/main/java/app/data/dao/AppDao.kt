package app.data.dao

import androidx.room.Dao
import androidx.room.Query

/**
 * Empties whole tables of the local database, one table a call (SettingsRepository uses it on logout
 * and on a language change). ClearTablesDaoImpl implements it.
 */
@Dao
interface AppDao {

    @Query("DELETE FROM anon_message_table")
    fun clearAnonMessages()

    @Query("DELETE FROM chat_friend_table")
    fun clearChatFriends()

    @Query("DELETE FROM followers_table")
    fun clearFollowers()

    /**
     * The signed-in user's own feed posts, shown on the profile screen.
     */
    @Query("DELETE FROM user_feeds_table")
    fun clearUserProfile()

    @Query("DELETE FROM feed_table")
    fun clearFeeds()

    /**
     * The coin ledger (wallet transactions).
     */
    @Query("DELETE FROM transactions_history")
    fun clearCoins()

    @Query("DELETE FROM friends_table")
    fun clearFriends()

    @Query("DELETE FROM message_table")
    fun clearMessages()

    @Query("DELETE FROM bookmark_table")
    fun clearBookmarks()
}
