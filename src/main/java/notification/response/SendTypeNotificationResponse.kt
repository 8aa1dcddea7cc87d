/*
 * Models the reply to a typed notification send, which Gson fills from message and success.
 */
package notification.response

import com.google.gson.annotations.SerializedName

/**
 * message is nullable and starts empty, and success stays false unless the JSON sets it.
 */
data class SendTypeNotificationResponse(

    @SerializedName("message")
    var message: String?="",

    @SerializedName("success")
    var success: Boolean=false

)
