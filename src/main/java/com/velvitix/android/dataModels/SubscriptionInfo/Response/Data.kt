/*
 * Subscription fields read from the "userData" object, all nullable so absent keys stay null;
 * expiryTimeMillis is kept as a String and must be parsed before any numeric use.
 */
package com.velvitix.android.DataModels.SubscriptionInfo.Response

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("autoRenewing")
    val autoRenewing: Boolean?,
    @SerializedName("currentPlan")
    val currentPlan: String?,
    @SerializedName("expiryTimeMillis")
    val expiryTimeMillis: String?,
    @SerializedName("source")
    val source: String?,
    @SerializedName("source_type")
    val sourceType: String?
)
