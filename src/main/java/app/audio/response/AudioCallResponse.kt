package app.audio.response

import com.google.gson.annotations.SerializedName

/**
 * Response of an audio call request
 */
data class AudioCallResponse(
    @SerializedName("message")
    val message: String,

    @SerializedName("success")
    val success: Boolean,

    @SerializedName("type")
    val type: String,

    @SerializedName("match_id")
    val match_id: String? = null,

    @SerializedName("match_user_id")
    val match_user_id: String? = null
)
