/*
 * Holds the player id sent as the body of a game friends request.
 */
package com.velvitix.android.DataModels.GetGameFriends.Request

data class Body(
	val playerId: String
)
