/*
 * Pairs a success flag with a message that may be null.
 */
package com.velvitix.android.DataModels.PaypalPayment.Response

data class PaypalPaymentResponse(
    val success: Boolean,
    val message: String?
)
