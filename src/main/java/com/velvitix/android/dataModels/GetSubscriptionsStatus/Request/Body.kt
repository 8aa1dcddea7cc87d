/*
 * Carries the single player identifier sent as a request body.
 */
package com.velvitix.android.DataModels.GetSubscriptionsStatus.Request

data class Body(
        val playerId: String
)
