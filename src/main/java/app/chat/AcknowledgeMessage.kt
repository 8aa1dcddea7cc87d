/*
 * Gson-mapped acknowledgement naming a message, a user and a room; the property msg carries the
 * message_id key.
 */
package app.chat

import com.google.gson.annotations.SerializedName

data class AcknowledgeMessage(
        @SerializedName("message_id") var msg: String,
        @SerializedName("user_id") var userId: String,
        @SerializedName("room") var room: String
)
