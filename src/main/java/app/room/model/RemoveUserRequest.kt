/*
 * Names the requesting user, the room, and the user to remove; only removeUserId is non-nullable.
 */
package app.room.model

import com.google.gson.annotations.SerializedName

data class RemoveUserRequest(
    @SerializedName("user_id") val user_id: String?,
    @SerializedName("removeUserId") val removeUserId: String,
    @SerializedName("room_id") val room_id: String?,
)
