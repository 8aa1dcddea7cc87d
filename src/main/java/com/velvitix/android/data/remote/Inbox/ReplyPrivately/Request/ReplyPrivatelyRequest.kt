/*
 * Combines an Authentication with a reply Body into one private-reply request.
 */
package com.velvitix.android.data.remote.Inbox.ReplyPrivately.Request

import com.velvitix.android.DataModels.Generic.Authentication

data class ReplyPrivatelyRequest(
    val authentication: Authentication,
    val body: Body
)
