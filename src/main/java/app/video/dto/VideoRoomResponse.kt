/*
 * Wraps the video room list with a reply message and success flag; data and message may be null.
 */
package app.video.dto

import com.google.gson.annotations.SerializedName

data class VideoRoomResponse(
    @SerializedName("data")
    val `data`: List<VideoRoomData>?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("success")
    val success: Boolean
)
