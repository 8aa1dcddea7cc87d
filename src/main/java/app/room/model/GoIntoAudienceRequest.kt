/*
 * Carries user and room ids under camelCase JSON keys, unlike JoinRequest's snake_case keys.
 */
package app.room.model

import com.google.gson.annotations.SerializedName

data class GoIntoAudienceRequest(
    @SerializedName("userId") val userId: String?,
    @SerializedName("roomId") val roomId: String?,
)
