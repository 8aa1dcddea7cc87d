/*
 * Describes one friend by id, image and display name.
 */
package com.velvitix.android.DataModels.UpdateGameFriends.Request

data class Friend(
    val id: String,
    val image: String,
    val name: String
)
