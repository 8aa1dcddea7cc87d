/*
 * Gson envelope for a room list: a nullable ArrayList of RoomsData plus the message, success and
 * block fields of the create-room response.
 */
package app.room.response

import app.network.room.RoomsData
import com.google.gson.annotations.SerializedName

/**
 * Unlike in the create-room response, blockedUserTime is a primitive Long here, so an absent value
 * reads as 0 rather than null.
 */
data class RoomsResponse(
    @SerializedName("data")
    var `data`: ArrayList<RoomsData>?,
    @SerializedName("message")
    var message: String?,
    @SerializedName("success")
    var success: Boolean,
    @SerializedName("block_status")
    var blockStatus: String?,
    @SerializedName("blocked_till")
    var blockedTill: Long,
    @SerializedName("blocked_user_time")
    var blockedUserTime: Long,
    @SerializedName("user_block_count")
    var userBlockCount: Long

)
