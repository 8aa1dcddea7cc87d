package app.audio.response

import com.google.gson.annotations.SerializedName

/**
 * Response of an audio report request
 */
data class AudioReportResponse(
    @SerializedName("message")
    var message: String? = null,

    @SerializedName("success")
    var success: Boolean = false
)
