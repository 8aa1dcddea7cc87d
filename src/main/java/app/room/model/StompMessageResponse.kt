/*
 * Maps an incoming chat message with its text, message id, sender id and name, a date and an
 * optional type.
 */
package app.room.model

import com.google.gson.annotations.SerializedName

data class StompMessageResponse(
    @SerializedName("date") val date: Long,
    @SerializedName("message") val message: String,
    @SerializedName("message_id") val messageId: String,
    @SerializedName("name") val name: String,
    @SerializedName("type") val type: String?,
    @SerializedName("user_id") val userId: String
)
