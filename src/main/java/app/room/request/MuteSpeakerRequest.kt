/*
 * Gson body carrying a mute flag, the target muteUserId, the acting userId and the roomId. Every
 * field is nullable.
 */
package app.room.request

import com.google.gson.annotations.SerializedName

data class MuteSpeakerRequest(
    @SerializedName("mute")
    var mute: Boolean?,
    @SerializedName("muteUserId")
    var muteUserId: String?,
    @SerializedName("userId")
    var userId: String?,
    @SerializedName("roomId")
    var roomId: String?
)
