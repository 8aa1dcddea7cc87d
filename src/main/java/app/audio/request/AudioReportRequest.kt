/*
 * Bundles a report against a matched user, naming the audio match, both users and a reason, for
 * Gson serialization.
 */
package app.audio.request

import com.google.gson.annotations.SerializedName

class AudioReportRequest(
    @field:SerializedName("audio_match_id") private val audioMatchId: String,
    @field:SerializedName("user_id") private val userId: String,
    @field:SerializedName("match_user_id") private val matchUserId: String,
    @field:SerializedName("reason") private val reason: String
)
