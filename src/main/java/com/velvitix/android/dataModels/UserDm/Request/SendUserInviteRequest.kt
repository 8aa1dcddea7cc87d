/*
 * Pairs Authentication with the InviteContacts Body, fully qualified because plain Body here
 * resolves to this package's own class.
 */
package com.velvitix.android.DataModels.UserDm.Request

import com.velvitix.android.DataModels.Generic.Authentication

data class SendUserInviteRequest(
    val authentication: Authentication,
    val body: com.velvitix.android.DataModels.InviteContacts.Request.Body
)
