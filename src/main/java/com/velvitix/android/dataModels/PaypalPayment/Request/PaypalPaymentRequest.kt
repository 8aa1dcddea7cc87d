/*
 * Carries payment details, a player id and a subscription id, all as strings.
 */
package com.velvitix.android.DataModels.PaypalPayment.Request

data class PaypalPaymentRequest(
    val paymentDetails: String,
    val playerId: String,
    val subscriptionId: String
)
