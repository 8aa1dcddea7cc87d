/*
 * Pairs an Authentication value with a Body as one request object.
 */
package com.velvitix.android.data.remote.Inbox.GetInboxMessages.Request

import com.velvitix.android.DataModels.Generic.Authentication

data class GetMessageBody(
    val authentication: Authentication,
    val body: Body
)
