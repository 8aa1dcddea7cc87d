/*
 * Describes one speaker connected to a room, mapped from JSON keys that mix snake_case and
 * camelCase.
 */
package app.network.room

import com.google.gson.annotations.SerializedName

/**
 * If Gson builds this without calling the constructor, missing Boolean or Int keys come back as
 * false or zero.
 */
data class ConnectedSpeaker(


    @SerializedName("is_admin")
    var isAdmin: Boolean,

    @SerializedName("user_id")
    var userId: String?,

    @SerializedName("bio")
    var bio: String?,

    @SerializedName("name")
    var name: String?,

    @SerializedName("isMute")
    var isMute: Boolean,

    @SerializedName("attachmentType")
    var attachmentType: Int,

    @SerializedName("sound_level")
    var soundLevel: Int
)
