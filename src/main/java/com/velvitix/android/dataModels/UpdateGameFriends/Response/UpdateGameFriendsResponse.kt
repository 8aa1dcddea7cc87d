/*
 * Reply to a friend update, giving a success flag and a message; SerializedName keeps the JSON
 * keys fixed even if these properties are renamed.
 */
package com.velvitix.android.DataModels.UpdateGameFriends.Response

import com.google.gson.annotations.SerializedName

data class UpdateGameFriendsResponse(
    @SerializedName("message")
    val message: String,
    @SerializedName("success")
    val success: Boolean
)
