/*
 * Invite reply; all three fields are nullable, so callers null-check each.
 */
package com.velvitix.android.DataModels.InviteContacts.Response

data class SendUserInviteResponse(
        val success: Boolean?,
        val is_registered:Boolean?,
        val message:String?
)
