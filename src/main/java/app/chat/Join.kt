/*
 * Gson-mapped request pairing a user ID with the room to join.
 */
package app.chat

import com.google.gson.annotations.SerializedName

data class Join(
        @SerializedName("user_id") var userId: String,
        @SerializedName("room") var room: String
)
