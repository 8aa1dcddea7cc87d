/*
 * Join-room JSON body with required topic_id and user_id and an is_speaker flag that may be null.
 */
package app.model.room.request

import com.google.gson.annotations.SerializedName

data class JoinRoomRequest(
    @SerializedName("is_speaker")
    val isSpeaker: Boolean?,

    @SerializedName("topic_id")
    val topicId: String,

    @SerializedName("user_id")
    val userId: String
)
