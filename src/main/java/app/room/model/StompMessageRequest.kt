/*
 * Sends chat text from a user to a room; the msg property serializes under the JSON key message.
 */
package app.room.model

import com.google.gson.annotations.SerializedName

data class StompMessageRequest(
    @SerializedName("message") val msg: String,
    @SerializedName("user_id") val userId: String?,
    @SerializedName("room_id") val roomId: String?
)
