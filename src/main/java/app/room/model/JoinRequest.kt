/*
 * Carries user and room ids under the snake_case keys user_id and room_id.
 */
package app.room.model

import com.google.gson.annotations.SerializedName

data class JoinRequest(
    @SerializedName("user_id") val userId: String?,
    @SerializedName("room_id") val roomId: String?
)
