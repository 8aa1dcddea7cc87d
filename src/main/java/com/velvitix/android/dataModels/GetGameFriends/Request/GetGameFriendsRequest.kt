/*
 * Joins the app name and signature pair with the body holding the player id.
 */
package com.velvitix.android.DataModels.GetGameFriends.Request

import com.velvitix.android.DataModels.Generic.Authentication

data class GetGameFriendsRequest(
	val authentication: Authentication,
	val body: Body
)
