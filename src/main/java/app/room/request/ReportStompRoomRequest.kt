/*
 * Immutable report body. Gson writes isBlock under the JSON key block, and only isBlock and
 * reportText are non-null.
 */
package app.room.request

import com.google.gson.annotations.SerializedName

data class ReportStompRoomRequest(
    @SerializedName("reportUserId")
    val reportUserId: String?,
    @SerializedName("userId")
    val userId: String?,
    @SerializedName("roomId")
    val roomId: String?,
    @SerializedName("block")
    val isBlock: Boolean,
    @SerializedName("reportText")
    val reportText: String
)
