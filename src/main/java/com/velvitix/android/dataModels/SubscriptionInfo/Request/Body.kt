/*
 * Gson writes the player id under the JSON key "playerId".
 */
package com.velvitix.android.DataModels.SubscriptionInfo.Request

import com.google.gson.annotations.SerializedName

data class Body(
    @SerializedName("playerId")
    val playerId: String
)
