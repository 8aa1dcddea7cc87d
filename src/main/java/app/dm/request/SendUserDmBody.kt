/*
 * Gson payload for a direct message between two users; every field is non-null, so each must be
 * given at construction.
 */
package app.dm.request

import com.google.gson.annotations.SerializedName

data class SendUserDmBody(
    @SerializedName("anon")
    val anon: Boolean,
    @SerializedName("fbFriend")
    val fbFriend: Boolean,
    @SerializedName("from")
    val from: String,
    @SerializedName("gameId")
    val gameId: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("to")
    val to: String
)
