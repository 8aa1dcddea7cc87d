/*
 * Carries a player's id with a purchase data string and the source it came from.
 */
package com.velvitix.android.DataModels.UpdatePurchaseStatus.Request

data class Body(
    val data: String,
    val playerId: String,
    val source: String
)
