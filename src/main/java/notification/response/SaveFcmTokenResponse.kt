/*
 * Reads the reply to an FCM token save through Gson, using the message and success keys.
 */
package notification.response

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-arg constructor and keys missing from the
 * JSON keep "" and false.
 */
data class SaveFcmTokenResponse(

    @SerializedName("message")
    var message: String?="",

    @SerializedName("success")
    var success: Boolean=false

)
