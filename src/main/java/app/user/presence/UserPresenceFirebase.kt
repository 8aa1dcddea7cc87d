/*
 * Presence record with defaults on every field, so a missing lastOnline reads as 0 and isOnline as
 * false.
 */
package app.user.presence

import com.google.gson.annotations.SerializedName

data class UserPresenceFirebase(
    @SerializedName("gender")
    val gender: String = "",

    @SerializedName("isOnline")
    val isOnline: Boolean = false,

    @SerializedName("lastOnline")
    val lastOnline: Long = 0L
)
