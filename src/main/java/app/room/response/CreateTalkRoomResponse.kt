/*
 * Wraps a nullable Data room record with a message, a success flag and block details.
 */
package app.room.response

import com.google.gson.annotations.SerializedName

/**
 * blockedTill and userBlockCount are primitive Longs, so Gson leaves them at 0 when they are
 * absent, while the nullable blockedUserTime stays null.
 */
data class CreateTalkRoomResponse(
    @SerializedName("data")
    var `data`: Data?,
    @SerializedName("message")
    var message: String?,
    @SerializedName("success")
    var success: Boolean,
    @SerializedName("block_status")
    var blockStatus: String?,
    @SerializedName("blocked_till")
    var blockedTill: Long,
    @SerializedName("blocked_user_time")
    var blockedUserTime: Long?,
    @SerializedName("user_block_count")
    var userBlockCount: Long

)
