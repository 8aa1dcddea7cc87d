/*
 * Gson body holding a nullable playerId, serialized under the same key name.
 */
package app.subscription.request

import com.google.gson.annotations.SerializedName

data class Body(
    @SerializedName("playerId")
    var playerId: String?=null
)
