/*
 * Wraps a VideoData body with a date that defaults to 0 when absent.
 */
package app.network.response

import app.chat.VideoData
import com.google.gson.annotations.SerializedName

data class VideoResponse (
    @SerializedName("body")
    var body: VideoData? = null,
    @SerializedName("date")
    var date: Long = 0
)
