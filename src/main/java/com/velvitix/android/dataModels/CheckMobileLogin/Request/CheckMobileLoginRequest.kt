/*
 * Gson sends playerId as "_id" and userType as "user_type", matching CheckEmailLoginRequest.
 */
package com.velvitix.android.DataModels.CheckMobileLogin.Request

import com.google.gson.annotations.SerializedName

data class CheckMobileLoginRequest(
        @SerializedName("_id")
        val playerId: String,
        @SerializedName("user_type")
        val userType: String
)
