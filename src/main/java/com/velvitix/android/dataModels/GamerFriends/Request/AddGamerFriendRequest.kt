/*
 * Pairs authentication data with a body listing friends for a player.
 */
package com.velvitix.android.DataModels.GamerFriends.Request

import com.velvitix.android.DataModels.Generic.Authentication

data class AddGamerFriendRequest(
    val authentication: Authentication,
    val body: Body
)
