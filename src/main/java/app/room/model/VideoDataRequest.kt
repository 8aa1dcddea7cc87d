/*
 * Sends a string-to-string videoData map for a user and room; Gson writes the map as a JSON
 * object.
 */
package app.room.model

import com.google.gson.annotations.SerializedName

data class VideoDataRequest(
    @SerializedName("user_id") val user_id: String?,
    @SerializedName("room_id") val room_id: String?,
    @SerializedName("videoData") val videoData: Map<String, String>
)
