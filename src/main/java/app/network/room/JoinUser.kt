/*
 * A user joining a room, with a user_id typed non-null and an optional name and profile_picture
 * string.
 */
package app.network.room

import com.google.gson.annotations.SerializedName

data class JoinUser(
    @SerializedName("user_id")
    var userId: String,

    @SerializedName("name")
    var name: String?,

    @SerializedName("profile_picture")
    var profilePicture: String?
)
