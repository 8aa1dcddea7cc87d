/*
 * Holds the fields sent to save a device's FCM token, and Gson writes them under snake_case keys.
 */
package notification.request

import com.google.gson.annotations.SerializedName

/**
 * All four values are non-null strings with no defaults, so callers must supply each one, userType
 * included.
 */
data class SaveFcmTokenRequest(

    @SerializedName("fcm_token")
    val fcmToken: String,

    @SerializedName("secret_key")
    val secretKey: String,

    @SerializedName("user_id")
    val userId: String,

    @SerializedName("user_type")
    val userType: String

)
