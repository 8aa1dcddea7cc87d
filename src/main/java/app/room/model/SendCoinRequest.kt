/*
 * Carries a coin amount from userId to toUser within a room; the amount travels as a string, not a
 * number.
 */
package app.room.model

import com.google.gson.annotations.SerializedName

data class SendCoinRequest(
    @SerializedName("toUser") val toUser: String?,
    @SerializedName("amount") val amount: String?,
    @SerializedName("userId") val userId: String?,
    @SerializedName("roomId") val roomId: String?
)
