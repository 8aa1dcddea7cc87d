/*
 * Holds the connected_users JSON array as untyped elements that callers must inspect.
 */
package app.room.model

import com.google.gson.annotations.SerializedName

data class GetRedisUser(
    @SerializedName("connected_users") val connectedUsers: List<Any>?,
)
