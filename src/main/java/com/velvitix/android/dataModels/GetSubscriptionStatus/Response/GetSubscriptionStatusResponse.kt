/*
 * Gson fills these two flags from the JSON keys given in each SerializedName annotation.
 */
package com.velvitix.android.DataModels.GetSubscriptionStatus.Response

import com.google.gson.annotations.SerializedName

data class GetSubscriptionStatusResponse (
    @SerializedName("status")
    val status: Boolean,
    @SerializedName("subscriptionStatus")
    val subscriptionStatus:Boolean)
