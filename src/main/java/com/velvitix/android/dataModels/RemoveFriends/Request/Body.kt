/*
 * Holds two player ids as strings: playerId and friendPlayerId.
 */
package com.velvitix.android.DataModels.RemoveFriends.Request

data class Body(
    val friendPlayerId: String,
    val playerId: String
)
