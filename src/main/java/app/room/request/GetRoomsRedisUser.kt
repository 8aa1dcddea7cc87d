/*
 * Uses the same JSON keys as the co-speaker payload, but both lists are non-null here and speakers
 * are JoinSpeaker items.
 */
package app.room.request

import app.network.room.JoinSpeaker
import app.network.room.JoinUser
import com.google.gson.annotations.SerializedName

data class GetRoomsRedisUser(
    @SerializedName("audience_data")
    var audienceData: List<JoinUser>,
    @SerializedName("speaker_data")
    var speakerData: List<JoinSpeaker>
)
