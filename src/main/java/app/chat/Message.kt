/*
 * Gson-mapped chat message holding its text, the sender's user ID and the room.
 */
package app.chat

import com.google.gson.annotations.SerializedName

data class Message(
        @SerializedName("msg") var msg: String,
        @SerializedName("user_id") var userId: String,
        @SerializedName("room") var room: String
)
