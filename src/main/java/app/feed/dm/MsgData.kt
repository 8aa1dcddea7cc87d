/*
 * Message details for a feed DM, using the same JSON keys as SendUserDmBody but mutable, nullable
 * and defaulted, so fields can be set one by one.
 */
package app.feed.dm

import com.google.gson.annotations.SerializedName

data class MsgData(
    @SerializedName("anon")
    var anon: Boolean = false,
    @SerializedName("fbFriend")
    var fbFriend: Boolean = false,
    @SerializedName("from")
    var from: String? = "",
    @SerializedName("gameId")
    var gameId: String? = "",
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("to")
    var to: String? = ""
)
