/*
 * Holds a notification payload for Gson, mixing the snake_case keys match_id and user_id with the
 * camelCase keys msgTime and msgType.
 */
package notification.request

import com.google.gson.annotations.SerializedName

/**
 * All seven fields are required, and msgTime is the only numeric one, kept as a Long.
 */
data class SendTypeNotificationRequest(

    @SerializedName("body")
    val body: String,

    @SerializedName("image")
    val image: String,

    @SerializedName("match_id")
    val matchId: String,

    @SerializedName("msgTime")
    val msgTime: Long,

    @SerializedName("msgType")
    val msgType: String,

    @SerializedName("title")
    val title: String,

    @SerializedName("user_id")
    val userId: String

)
