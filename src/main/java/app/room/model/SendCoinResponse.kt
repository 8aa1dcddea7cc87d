/*
 * Maps a coin transfer message naming sender and recipient by id and name, with a date and type;
 * amount arrives as an Int although SendCoinRequest sends it as a string.
 */
package app.room.model

import com.google.gson.annotations.SerializedName

/**
 * isSpeaker is typed Any?, so Gson fills it with whatever JSON type arrives.
 */
data class SendCoinResponse(
    @SerializedName("amount") val amount: Int,
    @SerializedName("date") val date: Long,
    @SerializedName("is_speaker") val isSpeaker: Any?,
    @SerializedName("message_id") val messageId: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("toUserId") val toUserId: String?,
    @SerializedName("toUserName") val toUserName: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("user_id") val userId: String?,
)
