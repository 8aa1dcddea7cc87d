/*
 * Holds the outcome of a remove-friends call: a success flag plus a message that may be null.
 */
package com.velvitix.android.DataModels.RemoveFriends.Response

data class RemoveFriendsResponse(
    val message: String?,
    val success: Boolean
)
