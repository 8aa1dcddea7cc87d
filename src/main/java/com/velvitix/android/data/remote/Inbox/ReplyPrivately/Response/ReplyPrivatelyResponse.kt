/*
 * Carries a private-reply result; every field except success is nullable.
 */
package com.velvitix.android.data.remote.Inbox.ReplyPrivately.Response

data class ReplyPrivatelyResponse(
    val message: String?,
    val success: Boolean,
    val isBlock: Boolean?,
    val isSubscribed: Boolean?
)
