/*
 * Gson body carrying plan_id and token, both nullable strings defaulting to null.
 */
package app.payment.stripe

import com.google.gson.annotations.SerializedName

data class StripePayment(
    @SerializedName("plan_id")
    var plan_id: String?=null,
    @SerializedName("token")
    var token: String?=null
)
