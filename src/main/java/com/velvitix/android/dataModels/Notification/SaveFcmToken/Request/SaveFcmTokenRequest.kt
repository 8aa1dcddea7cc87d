/*
 * Four non-null strings; SerializedName maps each camelCase property to its snake_case JSON key,
 * such as fcm_token.
 */
package com.velvitix.android.DataModels.Notification.SaveFcmToken.Request

import com.google.gson.annotations.SerializedName

data class SaveFcmTokenRequest(
    @SerializedName("fcm_token") val fcmToken: String,
    @SerializedName("secret_key") val secretKey: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("user_type") val userType: String
)
