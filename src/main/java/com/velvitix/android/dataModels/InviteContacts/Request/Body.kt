/*
 * Invitation payload; name and to_name may be null, while the other six fields are required.
 */
package com.velvitix.android.DataModels.InviteContacts.Request

data class Body(
        val anon: Boolean,
        val fbFriend: Boolean,
        val from: String,
        val gameId: String,
        val message: String,
        val to: String,
        val name: String?,
        val to_name:String?
)
