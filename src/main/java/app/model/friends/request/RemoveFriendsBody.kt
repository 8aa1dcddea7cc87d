/*
 * Gson body naming two player ids, friendPlayerId and playerId, either of which may be null.
 */
package app.model.friends.request

import com.google.gson.annotations.SerializedName

data class RemoveFriendsBody(
    @SerializedName("friendPlayerId")
    val friendPlayerId: String?,
    @SerializedName("playerId")
    val playerId: String?
) {
    /**
     * Printed with the short label Body rather than the class name.
     */
    override fun toString(): String = "Body(friendPlayerId=$friendPlayerId, playerId=$playerId)"
}
