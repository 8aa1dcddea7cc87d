/*
 * Pairs an Authentication with a Body in one JSON request object for Gson.
 */
package app.network.game

import app.auth.Authentication
import com.google.gson.annotations.SerializedName

data class GetGameFriendsRequest(
    @SerializedName("authentication") val authentication: Authentication,
    @SerializedName("body") val body: Body,
)
