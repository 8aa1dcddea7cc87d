/*
 * Builds the JSON body that pairs a Facebook id with game and player ids; gender and email may be
 * null, and Gson leaves null fields out by default.
 */
package app.model.linkfb.request

import com.google.gson.annotations.SerializedName

data class LinkFbAccountRequest(
    @SerializedName("fbId")
    private val fbId: String,
    @SerializedName("gameId")
    private val gameId: String,
    @SerializedName("playerId")
    private val playerId: String,
    @SerializedName("gender")
    private val gender: String?,
    @SerializedName("emailId")
    private val emailId: String?
)
