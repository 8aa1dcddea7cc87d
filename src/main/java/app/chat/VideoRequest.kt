/*
 * Gson-mapped request carrying a user ID, a room and a nested VideoData object under the
 * video_data key.
 */
package app.chat

import com.google.gson.annotations.SerializedName

data class VideoRequest(
        @SerializedName("user_id") var userId: String,
        @SerializedName("video_data") var videoData: VideoData,
        @SerializedName("room") var room: String
)
