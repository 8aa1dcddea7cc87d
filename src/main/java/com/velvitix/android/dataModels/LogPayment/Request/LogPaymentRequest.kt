/*
 * Pairs an Authentication with a payment Body in one request object.
 */
package com.velvitix.android.DataModels.LogPayment.Request

import com.velvitix.android.DataModels.Generic.Authentication

data class LogPaymentRequest(
    val authentication: Authentication,
    val body: Body
)
