/*
 * Maps a join message; its strings are non-null in Kotlin, yet Gson can still leave them null when
 * keys are missing.
 */
package app.room.model

import com.google.gson.annotations.SerializedName

data class JoinResponse(
    @SerializedName("date") val date: Long,
    @SerializedName("message_id") val messageId: String,
    @SerializedName("name") val name: String,
    @SerializedName("type") val type: String?,
    @SerializedName("user_id") val userId: String
)
