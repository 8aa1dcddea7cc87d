/*
 * Carries a user's audio match reference and video flag as a Gson-serialized request body.
 */
package app.audio.request

import com.google.gson.annotations.SerializedName

/**
 * Every field is private and has no getter, so these values are read only through Gson reflection.
 */
class AudioMatchRequest(
    @field:SerializedName("user_id") private val userId: String,
    @field:SerializedName("audio_match_id") private val audioMatchId: String,
    @field:SerializedName("video") private val video: Boolean
)
