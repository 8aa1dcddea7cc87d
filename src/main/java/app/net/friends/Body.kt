/*
 * Gson serializes a friend list and a player id under the friends and playerId keys.
 */
package app.net.friends

import app.friends.model.Friend
import com.google.gson.annotations.SerializedName

data class Body(
    @SerializedName("friends") private val friends: List<Friend>,
    @SerializedName("playerId") private val playerId: String
)
