/*
 * Wraps a payment log Body together with an Authentication object so both go out as one JSON
 * request.
 */
package payment.log

import app.auth.Authentication
import com.google.gson.annotations.SerializedName

/**
 * Both parts are mutable and default to null, so either can be set after construction.
 */
data class LogPaymentRequest(

    @SerializedName("authentication")
    var authentication: Authentication?=null,

    @SerializedName("body")
    var body: Body?=null

)
