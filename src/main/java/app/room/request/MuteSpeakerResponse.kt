/*
 * Gson model of a mute message. It holds a Long date, speaker and mute flags, and nullable
 * message_id, name, type and user_id strings.
 */
package app.room.request

import com.google.gson.annotations.SerializedName

data class MuteSpeakerResponse(
    @SerializedName("date")
    var date: Long,
    @SerializedName("is_speaker")
    var isSpeaker: Boolean,
    @SerializedName("message_id")
    var messageId: String?,
    @SerializedName("mute")
    var mute: Boolean,
    @SerializedName("name")
    var name: String?,
    @SerializedName("type")
    var type: String?,
    @SerializedName("user_id")
    var userId: String?
)
