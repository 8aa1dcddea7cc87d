/*
 * Describes one speaker seat in a room: speaker_sheet_id names the seat, and is_empty marks it as
 * free.
 */
package app.network.room

import com.google.gson.annotations.SerializedName

/**
 * Only speakerSheetId, isEmpty, userId and attachmentType are var, so they can change in place
 * after parsing; date is a Long, and name is typed non-null.
 */
data class JoinSpeaker(


    @SerializedName("speaker_sheet_id")
    var speakerSheetId: String,

    @SerializedName("is_empty")
    var isEmpty: Boolean,

    @SerializedName("is_admin")
    val isAdmin: Boolean,

    @SerializedName("is_speaker")
    val isSpeaker: Boolean,

    @SerializedName("user_id")
    var userId: String?,

    @SerializedName("date")
    val date: Long,

    @SerializedName("name")
    val name: String,

    @SerializedName("isMute")
    val isMute: Boolean,

    @SerializedName("sound_level")
    val soundLevel: Int,

    @SerializedName("attachmentType")
    var attachmentType: Int


)
