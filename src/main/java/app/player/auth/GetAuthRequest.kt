/*
 * Gson-mapped request holding an optional player ID, null by default.
 */
package app.player.auth

import com.google.gson.annotations.SerializedName

data class GetAuthRequest(
        @SerializedName("playerId")
        var playerId: String? = null
)
