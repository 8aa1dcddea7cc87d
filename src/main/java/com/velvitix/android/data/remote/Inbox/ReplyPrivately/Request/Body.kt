/*
 * Holds the fields of a private reply to a chat, which ReplyPrivatelyRequest sends alongside
 * authentication.
 */
package com.velvitix.android.data.remote.Inbox.ReplyPrivately.Request

data class Body(
    val anon: Boolean,
    val chat_id: String,
    val fbFriend: Boolean,
    val from: String,
    val gameId: String,
    val message: String,
    val to: String,
    val isReport: Boolean
)
