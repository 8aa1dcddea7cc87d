/*
 * Gson body carrying just the playerId, sent inside DeepLinkFriendsRequest.
 */
package app.friends.deeplink.request

import com.google.gson.annotations.SerializedName

data class Body @JvmOverloads constructor(
    @field:SerializedName("playerId")
    val playerId: String
)
