/*
 * Gson-mapped follow request body pairing the acting user's id and name with the followed user's
 * name and an event string.
 */
package app.follow

import com.google.gson.annotations.SerializedName

data class FollowRequest(
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("user_name")
    val userName: String,
    @SerializedName("follow_user_name")
    val followUserName: String,
    @SerializedName("event")
    val event: String
)
