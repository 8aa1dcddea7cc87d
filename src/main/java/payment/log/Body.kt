/*
 * Groups one payment log entry: a player id, the payment as JSON text, a time and a type.
 */
package payment.log

import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable var that defaults to null, so an empty entry can be built and then
 * filled one field at a time.
 */
data class Body(

    @SerializedName("playerId")
    var playerId: String?=null,

    @SerializedName("paymentJson")
    var paymentJson: String?=null,

    @SerializedName("time")
    var time: String?=null,

    @SerializedName("type")
    var type: String?=null

)
