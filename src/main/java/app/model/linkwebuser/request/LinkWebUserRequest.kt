/*
 * Pairs a player id with a web user value as a two-key JSON body.
 */
package app.model.linkwebuser.request

import com.google.gson.annotations.SerializedName

data class LinkWebUserRequest(
    @SerializedName("playerId")
    private val playerId: String,
    @SerializedName("webUser")
    private val webUser: String
)
