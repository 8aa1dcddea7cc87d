/*
 * Holds a Gson-mapped room message carrying a user's speaker and mute flags; Gson leaves absent
 * keys at JVM defaults, so missing is_speaker or mute reads false and missing date reads 0.
 */
package app.room.model

import com.google.gson.annotations.SerializedName

data class CoSpeakerResponse(
    @SerializedName("coSpeaker") val coSpeaker: Boolean?,
    @SerializedName("date") val date: Long,
    @SerializedName("is_speaker") val isSpeaker: Boolean,
    @SerializedName("message_id") val messageId: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("user_id") val userId: String?,
    @SerializedName("mute") val mute: Boolean,
)
