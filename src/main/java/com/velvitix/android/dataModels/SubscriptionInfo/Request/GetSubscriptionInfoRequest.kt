/*
 * Pairs an Authentication block with a Body holding the player id, written by Gson as
 * "authentication" and "body".
 */
package com.velvitix.android.DataModels.SubscriptionInfo.Request

import com.google.gson.annotations.SerializedName
import com.velvitix.android.DataModels.Generic.Authentication

data class GetSubscriptionInfoRequest(
    @SerializedName("authentication")
    val authentication: Authentication,
    @SerializedName("body")
    val body: Body
)
