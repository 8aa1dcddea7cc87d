/*
 * Response with an AllMessage list, a nullable String-keyed map and success.
 */
package com.velvitix.android.data.remote.Inbox.GetInboxMessages.Response

data class GetMessageResponse(
    val allMessages: List<AllMessage>,
    val chatMessageObject: Map<String, MessageObject>?,
    val success: Boolean
)
