/*
 * Wraps an Authentication and a friends Body into one JSON request under the authentication and
 * body keys.
 */
package app.net.friends

import app.auth.Authentication
import com.google.gson.annotations.SerializedName

data class UpdateGameFriendsRequest(
    @SerializedName("authentication") private val authentication: Authentication,
    @SerializedName("body") private val body: Body
)
