/*
 * Room DAO for friends rows, listed newest matchStartTime first. The paged factories feed list
 * views, and the name search matches nickName with SQL LIKE.
 */
package com.velvitix.android.data.local.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.velvitix.android.DataModels.GetGameFriends.Response.Friend

@Dao
interface FriendsDao {
    /**
     * Batch insert in which any row whose key already exists is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addFriends(friends: List<Friend>)

    @Delete
    fun deleteFriend(friend: Friend)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateFriend(friend: Friend)

    @Query("SELECT * from friends order by matchStartTime DESC")
    fun getAllFriendsPaged(): DataSource.Factory<Int, Friend>

    /**
     * limit 1 returns at most one row, and null when none matches.
     */
    @Query("SELECT * from friends where playerId =:id limit 1")
    fun getFriendsWithId(id: String): Friend?

    @Query("SELECT * from friends order by matchStartTime DESC")
    fun getAllFriends(): List<Friend>

    /**
     * The caller must supply any wildcards: "a%" matches names starting with a, while a plain "a"
     * matches only "a" itself, ignoring ASCII case in SQLite.
     */
    @Query("SELECT * from friends where nickName like :name order by matchStartTime DESC")
    fun getFriendsWithName(name: String): DataSource.Factory<Int, Friend>
}
