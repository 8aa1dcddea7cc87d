/*
 * Pairs a MessageObject with an id and a last-message time string.
 */
package com.velvitix.android.data.remote.Inbox.GetInboxMessages.Response

data class MyMessage(
    val messageObject: MessageObject,
    val id: String,
    val lastMessageTime: String
)
