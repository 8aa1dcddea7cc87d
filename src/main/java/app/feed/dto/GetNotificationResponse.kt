/*
 * Holds a notifications reply read by Gson; its data list may be null.
 */
package app.feed.dto

import com.google.gson.annotations.SerializedName

data class GetNotificationResponse(
    @SerializedName("data")
    val data: List<NotificationItem>?,
    @SerializedName("success")
    val success: Boolean,
)
