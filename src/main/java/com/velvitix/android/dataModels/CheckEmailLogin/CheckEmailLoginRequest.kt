/*
 * Gson writes playerId under the JSON key "_id" and userType under "user_type".
 */
package com.velvitix.android.DataModels.CheckEmailLogin

import com.google.gson.annotations.SerializedName

data class CheckEmailLoginRequest(
        @SerializedName("_id")
        val playerId: String,
        @SerializedName("user_type")
        val userType: String
)
