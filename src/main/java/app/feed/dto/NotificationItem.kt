/*
 * One notification entry as Gson reads it, with JSON keys mixing snake_case and camelCase exactly
 * as named in each @SerializedName.
 */
package app.feed.dto

import com.google.gson.annotations.SerializedName

data class NotificationItem(
    @SerializedName("body")
    val body: String?,
    @SerializedName("is_follow")
    val isFollow: Boolean,
    @SerializedName("_id")
    val id: String,
    @SerializedName("image")
    val image: String?,
    @SerializedName("isBlur")
    val isBlur: Boolean,
    @SerializedName("match_id")
    val matchId: String?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("msgTime")
    val msgTime: Long?,
    @SerializedName("msgType")
    val msgType: String?,
    @SerializedName("notification_type")
    val notificationType: String?,
    @SerializedName("user_id")
    val userId: String,
)
