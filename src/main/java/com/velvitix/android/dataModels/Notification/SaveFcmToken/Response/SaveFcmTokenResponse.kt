/*
 * Reply holding a message and a success flag, both declared non-nullable.
 */
package com.velvitix.android.DataModels.Notification.SaveFcmToken.Response

data class SaveFcmTokenResponse(
    val message: String,
    val success: Boolean
)
