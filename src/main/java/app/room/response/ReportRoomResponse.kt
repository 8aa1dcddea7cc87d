package app.room.response

import com.google.gson.annotations.SerializedName

/**
 * Reply of /report_rooms and /block_fake_users. block tells whether the report blocks the reported
 * user; it is passed on in the STOMP report (ReportStompRoomRequest.isBlock).
 */
data class ReportRoomResponse(
    @SerializedName("success")
    val isSuccess: Boolean,
    @SerializedName("message")
    val message: String?,
    @SerializedName("block")
    val isBlock: Boolean
)
