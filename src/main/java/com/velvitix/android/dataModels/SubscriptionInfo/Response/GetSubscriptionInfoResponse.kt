/*
 * Top-level reply holding a success flag and the subscription Data found under the JSON key
 * "userData".
 */
package com.velvitix.android.DataModels.SubscriptionInfo.Response

import com.google.gson.annotations.SerializedName

data class GetSubscriptionInfoResponse(
    @SerializedName("userData")
    val data: Data,
    @SerializedName("success")
    val success: Boolean
)
