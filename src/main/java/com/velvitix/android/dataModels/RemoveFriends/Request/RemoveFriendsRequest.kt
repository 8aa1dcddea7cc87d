/*
 * Joins an Authentication value and a Body of player ids into one request.
 */
package com.velvitix.android.DataModels.RemoveFriends.Request

import com.velvitix.android.DataModels.Generic.Authentication

data class RemoveFriendsRequest(
    val authentication: Authentication,
    val body: Body
)
