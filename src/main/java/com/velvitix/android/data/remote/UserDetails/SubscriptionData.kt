/*
 * Gson model of a user's subscription state, nested in UserProfile. Values that are not set read
 * as false, empty text and an expiry of 0.
 */
package com.velvitix.android.data.remote.UserDetails

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SubscriptionData(
    @SerializedName("autoRenewing")
    val autoRenewing: Boolean = false,
    @SerializedName("currentPlan")
    val currentPlan: String = "",
    @SerializedName("expiryTimeMillis")
    val expiryTimeMillis: Long = 0,
    @SerializedName("source_type")
    val sourceType: String = ""
)
