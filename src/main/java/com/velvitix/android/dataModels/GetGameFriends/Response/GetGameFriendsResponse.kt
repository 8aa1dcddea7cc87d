/*
 * Carries a list of Friend entries and a success flag; Friend equality compares ids only.
 */
package com.velvitix.android.DataModels.GetGameFriends.Response

data class GetGameFriendsResponse(
	val friends: List<Friend>,
	val success: Boolean
)
