/*
 * Describes a calling notification payload for Gson, which uses snake_case keys for match_id,
 * user_id and self_user_id but the camelCase keys msgTime and msgType.
 */
package notification.request

import com.google.gson.annotations.SerializedName

/**
 * It has the same fields as SendTypeNotificationRequest plus self_user_id and name, and msgTime is
 * a Long while every other field is a String.
 */
data class SendCallingNotification(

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
    val userId: String,

    @SerializedName("self_user_id")
    val self_user_id: String,

    @SerializedName("name")
    val name: String

)
