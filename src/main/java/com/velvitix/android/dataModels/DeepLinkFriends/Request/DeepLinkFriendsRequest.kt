/*
 * Nests the player Body under a body field for the request.
 */
package com.velvitix.android.DataModels.DeepLinkFriends.Request

data class DeepLinkFriendsRequest(val body: Body)
