/*
 * Gson maps audience_data and speaker_data into two lists. Only the audience list is declared
 * nullable; the speaker list is not.
 */
package app.room.request

import app.network.room.JoinUser
import app.room.model.CoSpeakerResponse
import com.google.gson.annotations.SerializedName

data class CoSpeakerFromRedisUser(
    @SerializedName("audience_data")
    var audienceData: List<JoinUser>?,
    @SerializedName("speaker_data")
    var speakerData: List<CoSpeakerResponse>
)
