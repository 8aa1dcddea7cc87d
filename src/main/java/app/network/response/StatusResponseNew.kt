/*
 * Holds a message's id, body, sender, date and time, along with membership data: the connected
 * users, a new admin, and a user who joined or left.
 */
package app.network.response

import app.video.dto.ConnectedUsers
import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson fills in only the keys that are present. A missing date or
 * count falls back to 0 and looks the same as a real zero, while a missing attachmentType stays
 * null.
 */
data class StatusResponseNew(
    @SerializedName("message_id")
    var messageId: String?=null,
    @SerializedName("body")
    var body: String?=null,
    @SerializedName("date")
    var date: Long = 0,
    @SerializedName("count")
    var count: Int = 0,
    @SerializedName("sender_id")
    var senderId: String?=null,
    @SerializedName("attachmentType")
    var attachmentType: Int?=null,
    @SerializedName("connected_users")
    var connectedUsers: List<ConnectedUsers>?=null,
    @SerializedName("new_admin") // for new admin
    var new_admin: String?=null,
    @SerializedName("new_admin_name") // for new admin
    var new_admin_name: String?=null,
    @SerializedName("state")
    var state: String?=null,
    @SerializedName("time")
    var time: String?=null,
    @SerializedName("new_user") // for new users
    var newUser: ConnectedUsers?=null,
    @SerializedName("left_user") // for users left
    var leftUser: ConnectedUsers?=null
)
