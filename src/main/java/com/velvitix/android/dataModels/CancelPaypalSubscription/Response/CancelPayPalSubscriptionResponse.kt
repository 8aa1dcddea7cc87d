/*
 * Gson fills this from a JSON reply carrying a "message" string and a "success" flag.
 */
package com.velvitix.android.DataModels.CancelPaypalSubscription.Response

import com.google.gson.annotations.SerializedName

data class CancelPayPalSubscriptionResponse(
        @SerializedName("message")
        val message: String,
        @SerializedName("success")
        val success: Boolean
)
