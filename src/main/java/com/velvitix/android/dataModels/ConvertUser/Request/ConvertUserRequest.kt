/*
 * Gson serializes a required player_id plus a nullable profile_pic and emailId as request JSON.
 */
package com.velvitix.android.DataModels.ConvertUser.Request

import com.google.gson.annotations.SerializedName

data class ConvertUserRequest(

    @SerializedName("player_id") val playerId: String,
    @SerializedName("profile_pic") val profilePic: String?,
    @SerializedName("emailId") val emailId: String?
)
