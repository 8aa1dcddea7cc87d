/*
 * One user connected to a video room; Gson may leave either field null.
 */
package app.video.dto

import com.google.gson.annotations.SerializedName

data class ConnectedUsers(
    @SerializedName("user_id")
    val userId: String?,
    @SerializedName("name")
    val name: String?
)
