/*
 * One video room as Gson reads it from the room list reply; every field has a non-nullable type,
 * but Gson does not enforce that.
 */
package app.video.dto

import com.google.gson.annotations.SerializedName

data class VideoRoomData(
    @SerializedName("author")
    val author: String,
    @SerializedName("connected_users")
    var connectedUsers: List<ConnectedUsers>,
    @SerializedName("created_at")
    val createdAt: Long,
    @SerializedName("is_admin")
    var isAdmin: Boolean,
    @SerializedName("is_private")
    val isPrivate: Boolean,
    @SerializedName("stream_url")
    val streamUrl: String,
    @SerializedName("thumbnail_url")
    val thumbnailUrl: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("video_duration")
    val videoDuration: Int,
    @SerializedName("video_room")
    val videoRoom: String,
    @SerializedName("watch_id")
    val watchId: String
)
