/*
 * Holds a client token string with a flag saying whether fetching it succeeded.
 */
package com.velvitix.android.DataModels.PaypalClientToken.Response

data class PaypalClientToken(
    val client_token: String,
    val success: Boolean
)
