/*
 * Gson model of a subscription's state; JSON `source_type` maps to `sourceType`, the expiry is
 * held as a `Long`, and `autoRenewing` and `expiryTimeMillis` stay mutable.
 */
package com.velvitix.android.data.remote.OnBoarding.onBoardingStatus

import com.google.gson.annotations.SerializedName

data class SubscriptionData(
    @SerializedName("autoRenewing")
    var autoRenewing: Boolean,
    @SerializedName("currentPlan")
    val currentPlan: String,
    @SerializedName("expiryTimeMillis")
    var expiryTimeMillis: Long,
    @SerializedName("source_type")
    val sourceType: String
)
