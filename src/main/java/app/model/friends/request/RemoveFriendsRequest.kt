/*
 * Wraps an Authentication and a RemoveFriendsBody into the authentication and body JSON keys;
 * either may be null.
 */
package app.model.friends.request

import app.auth.Authentication
import com.google.gson.annotations.SerializedName

data class RemoveFriendsRequest(
    @SerializedName("authentication")
    val authentication: Authentication?,
    @SerializedName("body")
    val body: RemoveFriendsBody?
)
