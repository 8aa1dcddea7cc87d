package app.audio.response

import com.google.gson.annotations.SerializedName

/**
 * Gson fills this match reply; because the class has a no-arg constructor, keys missing from the
 * JSON keep the null or false defaults.
 */
class AudioMatchResponse {
    @SerializedName("message")
    var message: String? = null

    /**
     * Private with no accessor, so only Gson reflection writes or reads it.
     */
    @SerializedName("match_id")
    private var matchId: String? = null

    @SerializedName("success")
    var success: Boolean = false
}
