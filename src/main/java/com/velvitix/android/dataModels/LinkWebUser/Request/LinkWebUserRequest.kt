/*
 * Pairs a non-null playerId with a non-null webUser string.
 */
package com.velvitix.android.DataModels.LinkWebUser.Request

import com.google.gson.annotations.SerializedName

data class LinkWebUserRequest(
    @SerializedName("playerId") val playerId: String,
    @SerializedName("webUser") val webUser: String
)
