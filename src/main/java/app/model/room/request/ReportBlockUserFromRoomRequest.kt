/*
 * Serialized pair of user_id and block_user_id, both nullable, for a block report.
 */
package app.model.room.request

import com.google.gson.annotations.SerializedName

data class ReportBlockUserFromRoomRequest(
    @SerializedName("user_id")
    val userId: String?,

    @SerializedName("block_user_id")
    val blockUserId : String?
)
