/*
 * Gson payload for a room message: sender id, a list of Message parts, optional match and room
 * ids, and an integer price.
 */
package app.model.room.request

import com.google.gson.annotations.SerializedName
import g.b.a.d.b.feedreply.Message

/**
 * A plain class rather than a data class, so it has no generated equals, hashCode or toString.
 */
class SendRoomMessageRequest(
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("message")
    val message: List<Message>,
    @SerializedName("room_match_id")
    val roomMatchId: String?,
    @SerializedName("room_id")
    val roomId: String?,
    @SerializedName("price")
    val price : Int
)
