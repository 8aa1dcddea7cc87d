/*
 * Gson-mapped playback state and time, both kept as strings.
 */
package app.chat

import com.google.gson.annotations.SerializedName

data class VideoData(
        @SerializedName("state") var state: String,
        @SerializedName("time") var time: String
)
