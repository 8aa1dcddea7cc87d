/*
 * Holds a player id together with a list of friend strings.
 */
package com.velvitix.android.DataModels.GamerFriends.Request

data class Body(
    val friends: List<String>,
    val playerId: String
)
