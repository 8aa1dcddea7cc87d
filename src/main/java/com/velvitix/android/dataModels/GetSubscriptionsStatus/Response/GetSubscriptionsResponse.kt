/*
 * Same two flags as GetSubscriptionStatusResponse, but without SerializedName annotations.
 */
package com.velvitix.android.DataModels.GetSubscriptionsStatus.Response

data class GetSubscriptionsResponse(
        val status: Boolean,
        val subscriptionStatus: Boolean
)
