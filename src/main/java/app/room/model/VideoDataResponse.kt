/*
 * Maps a videoData message carrying the same string map shape as VideoDataRequest, plus sender id
 * and name, message id, type and date.
 */
package app.room.model

import com.google.gson.annotations.SerializedName

data class VideoDataResponse(
    @SerializedName("date") val date: Long,
    @SerializedName("message_id") val messageId: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("user_id") val userId: String?,
    @SerializedName("videoData") val videoData: Map<String, String>
)
