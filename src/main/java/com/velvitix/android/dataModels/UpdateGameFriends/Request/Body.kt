/*
 * Carries one player's id together with the friend list to save for that player.
 */
package com.velvitix.android.DataModels.UpdateGameFriends.Request

import com.velvitix.android.DataModels.GetGameFriends.Response.Friend

/**
 * The explicit import makes friends hold the GetGameFriends response Friend type rather than this
 * package's own Friend.
 */
data class Body(
    val friends: List<Friend>,
    val playerId: String
)
