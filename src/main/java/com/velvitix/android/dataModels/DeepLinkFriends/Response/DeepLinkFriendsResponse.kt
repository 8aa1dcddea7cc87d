/*
 * Pairs a message string with a success flag for the deep-link result.
 */
package com.velvitix.android.DataModels.DeepLinkFriends.Response

data class DeepLinkFriendsResponse(val message: String, val success: Boolean)
