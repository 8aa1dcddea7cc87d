/*
 * Request payload fields for one player; only utime may be null.
 */
package com.velvitix.android.data.remote.Inbox.GetInboxMessages.Request

data class Body(
    val playerId: String,
    val utime: String?,
    val client_type: String
)
