/*
 * One message entry of non-null fields; message is typed Any, so readers must type-check it before
 * use.
 */
package com.velvitix.android.data.remote.Inbox.GetInboxMessages.Response

data class AllMessage(
    val anon: Boolean,
    val channelId: String,
    val fbFriend: Boolean,
    val from: String,
    val gameId: String,
    val image: String,
    val locale: String,
    val message: Any,
    val name: String,
    val pageId: String,
    val time: String,
    val to: String
)
