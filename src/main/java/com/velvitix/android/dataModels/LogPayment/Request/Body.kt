/*
 * Four non-null strings; paymentJson is a String, so any JSON stays text.
 */
package com.velvitix.android.DataModels.LogPayment.Request

data class Body(
    val playerId: String,
    val paymentJson: String,
    val time: String,
    val type: String
)
