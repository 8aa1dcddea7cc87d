/*
 * Holds one inbox conversation from the inbox-messages response, with its feed details, anonymity
 * and ownership flags, and its MsgX entries.
 */
package com.velvitix.android.data.remote.Inbox.GetInboxMessages.Response

/**
 * Only the three flags, msg, playerId and utime are non-null, so every other field may be null.
 */
data class MessageObject(
    val feedId: String?,
    val feedText: String?,
    val feedTime: String?,
    val gameId: String?,
    val hashtag: String?,
    val image: String?,
    val isAnon: Boolean,
    val isChatOwner: Boolean,
    val isFeedAnon: Boolean,
    val locale: String?,
    val msg: List<MsgX>,
    val name: String?,
    val playerId: String,
    val utime: String,
    val p1:String?,
    val fbId:String?
)
