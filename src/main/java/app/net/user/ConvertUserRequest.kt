/*
 * Serializes a player id with an optional profile picture and an optional email under the
 * player_id, profile_pic and emailId keys.
 */
package app.net.user

import com.google.gson.annotations.SerializedName

data class ConvertUserRequest(
    @SerializedName("player_id") private val playerId: String,
    @SerializedName("profile_pic") private val profilePic: String?,
    @SerializedName("emailId") private val emailId: String?
)
