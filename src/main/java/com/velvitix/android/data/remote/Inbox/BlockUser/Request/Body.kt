/*
 * Holds the four string fields that BlockUserRequest carries as its body.
 */
package com.velvitix.android.data.remote.Inbox.BlockUser.Request

data class Body(
    val chat_id: String,
    val locale: String,
    val playerId: String,
    val reportedPlayerId: String
)
