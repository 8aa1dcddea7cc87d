/*
 * Wraps a player id, serialized by Gson under the key playerId.
 */
package app.network.game

import com.google.gson.annotations.SerializedName

data class Body(
    @SerializedName("playerId") val playerId: String
)
