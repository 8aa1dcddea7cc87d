/*
 * Gson model of a report message. It echoes the report request's block and reportText keys and
 * adds a date, a speaker flag, a message id, a name, a type and a user id.
 */
package app.room.response

import com.google.gson.annotations.SerializedName

data class ReportStompRoomResponse(
    @SerializedName("block")
    var block: Boolean,
    @SerializedName("date")
    var date: Long,
    @SerializedName("is_speaker")
    var isSpeaker: Boolean,
    @SerializedName("message_id")
    var messageId: String?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("reportText")
    var reportText: String?,
    @SerializedName("type")
    var type: String?,
    @SerializedName("user_id")
    var userId: String?
)
