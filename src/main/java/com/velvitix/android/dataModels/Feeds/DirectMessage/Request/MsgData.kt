/*
 * Carries a message's from, to, gameId and text, plus the anon and fbFriend flags.
 */
package com.velvitix.android.DataModels.Feeds.DirectMessage.Request

data class MsgData(val anon: Boolean, val fbFriend: Boolean, val from: String, val gameId: String, val message: String, val to: String)
