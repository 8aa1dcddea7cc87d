/*
 * Follower entry from a follow list; every field has a default, so missing JSON keys fall back to
 * false or null.
 */
package app.follow

import com.google.gson.annotations.SerializedName

data class Follower(
    @SerializedName("is_follow")
    val isFollow: Boolean = false,
    @SerializedName("user_id")
    val userId: String? = null,
    @SerializedName("user_name")
    val userName: String? = null,
    private val isRemoved: Boolean = false
)
