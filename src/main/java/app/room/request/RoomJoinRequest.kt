/*
 * Join payload in which type is a required string and the user and room ids are nullable. Three
 * Boolean flags carry is_speaker, reconnection and coSpeaker.
 */
package app.room.request

import com.google.gson.annotations.SerializedName

data class RoomJoinRequest(
    @SerializedName("type")
    var type: String,
    @SerializedName("user_id")
    var userId: String?,
    @SerializedName("room_id")
    var roomId: String?,
    @SerializedName("is_speaker")
    var isSpeaker: Boolean,
    @SerializedName("reconnection")
    var reconnection: Boolean,
    @SerializedName("coSpeaker")
    var coSpeaker: Boolean

)
