/*
 * Groups the message payload: sender, recipient, game id, text and two boolean flags.
 */
package com.velvitix.android.DataModels.UserDm.Request

data class Body(
    val anon: Boolean,
    val fbFriend: Boolean,
    val from: String,
    val gameId: String,
    val message: String,
    val to: String
)
