/*
 * Joins the shared Authentication block with the friend-update Body into one request.
 */
package com.velvitix.android.DataModels.UpdateGameFriends.Request

import com.velvitix.android.DataModels.Generic.Authentication

data class UpdateGameFriendsRequest(
    val authentication: Authentication,
    val body: Body
)
