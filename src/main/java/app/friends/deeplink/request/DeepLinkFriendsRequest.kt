/*
 * Gson envelope wrapping the playerId Body, with no authentication field.
 */
package app.friends.deeplink.request

import com.google.gson.annotations.SerializedName

data class DeepLinkFriendsRequest @JvmOverloads constructor(
    @field:SerializedName("body")
    val body: Body
)
