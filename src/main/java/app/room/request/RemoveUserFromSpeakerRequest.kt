/*
 * Body naming the acting userId, the roomId and the removeUserId to drop from speakers. All three
 * are nullable.
 */
package app.room.request

import com.google.gson.annotations.SerializedName

data class RemoveUserFromSpeakerRequest(
    @SerializedName("userId")
    var userId: String?,
    @SerializedName("roomId")
    var roomId: String?,
    @SerializedName("removeUserId")
    var removeUserId: String?
)
