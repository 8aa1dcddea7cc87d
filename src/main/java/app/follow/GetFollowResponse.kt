/*
 * Gson-mapped follow list response; each list stays null when its key is absent, so reads need a
 * null check.
 */
package app.follow

import com.google.gson.annotations.SerializedName

data class GetFollowResponse(
    @SerializedName("followers")
    val followers: List<Follower>? = null,

    @SerializedName("following")
    val following: List<Follower>? = null,

    @SerializedName("success")
    val success: Boolean = false
)
