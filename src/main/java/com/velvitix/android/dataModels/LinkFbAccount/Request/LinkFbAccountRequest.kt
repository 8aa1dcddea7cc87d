/*
 * Holds fbId, gameId and playerId, which must not be null, plus gender and emailId, which may be
 * null, each under an identical JSON key.
 */
package com.velvitix.android.DataModels.LinkFbAccount.Request

import com.google.gson.annotations.SerializedName

data class LinkFbAccountRequest(
    @SerializedName("fbId") val fbId: String,
    @SerializedName("gameId") val gameId: String,
    @SerializedName("playerId") val playerId: String,
    @SerializedName("gender") val gender: String?,
    @SerializedName("emailId") val emailId: String?
)
