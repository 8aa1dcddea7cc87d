/*
 * Gson body that names a user and a room for a speaker request.
 */
package app.room.request

import com.google.gson.annotations.SerializedName

data class BecomeSpeakerRequest(
    @SerializedName("userId")
    var userId: String?,
    @SerializedName("roomId")
    var roomId: String?
)
