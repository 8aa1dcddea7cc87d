/*
 * Gson-mapped notification request addressed to a list of user ids, with every field required and
 * non-null; several property names differ from their keys, such as messageType sent as msgType.
 */
package app.notification

import com.google.gson.annotations.SerializedName

data class NotificationRequest (
    @SerializedName("user_ids")
    val userIds: ArrayList<String>,

    @SerializedName("msgType")
    val messageType: String,

    @SerializedName("message")
    val message: String,

    @SerializedName("body")
    val body: String,

    @SerializedName("notification_type")
    val notificationType: String,

    @SerializedName("match_id")
    val matchId: String,

    @SerializedName("isBlur")
    val isBlur: Boolean,

    @SerializedName("msgTime")
    val msg_time: String
)
