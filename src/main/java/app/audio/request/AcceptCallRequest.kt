/*
 * Holds a Gson-serialized reply to an incoming call; annotations pin each JSON key, so renaming a
 * Kotlin property leaves the wire format unchanged.
 */
package app.audio.request

import com.google.gson.annotations.SerializedName

/**
 * Defaults let callers pass only what they know; isAccept starts true and stays mutable.
 */
class AcceptCallRequest(
    @field:SerializedName("is_accept") var isAccept: Boolean = true,
    @field:SerializedName("user_id") private val userId: String = "",
    @field:SerializedName("match_user_id") val matchUserId: String = "",
    @field:SerializedName("match_id") val matchId: String = "",
    @field:SerializedName("callTime") val callTime: Long? = null
)
