/*
 * Holds the single player identifier sent inside a DeepLinkFriendsRequest.
 */
package com.velvitix.android.DataModels.DeepLinkFriends.Request

data class Body(val playerId: String)
