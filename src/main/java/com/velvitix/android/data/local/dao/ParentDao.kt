/*
 * Empties whole tables with one DELETE each: messages, friends, feeds, user feeds, anonymous
 * messages, chat friends and qna users. Unlike ChatDao.deleteAllChatFriends, it clears ChatFriends
 * whatever the matchStatus.
 */
package com.velvitix.android.data.local.dao

import androidx.room.Dao
import androidx.room.Query

@Dao
interface ParentDao {
    @Query("DELETE from message")
    fun deleteAllMessages()

    @Query("DELETE from friends")
    fun deleteAllFriends()

    @Query("DELETE from feed")
    fun deleteAllFeeds()

    @Query("DELETE from userFeeds")
    fun deleteAllUserFeeds()

    @Query("DELETE from my_messages")
    fun deleteAllAnonMessages()

    @Query("DELETE from ChatFriends")
    fun deleteAllChatFriends()

    @Query("DELETE from qna_user")
    fun deleteAllQnaUser()
}
