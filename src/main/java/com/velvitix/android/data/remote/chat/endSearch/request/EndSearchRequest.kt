/*
 * Gson request body for ending a search, each property sent under an identically named JSON key.
 */
package com.velvitix.android.data.remote.chat.endSearch.request

import com.google.gson.annotations.SerializedName

data class EndSearchRequest(
    @SerializedName("botMatchId")
    val botMatchId: String,
    @SerializedName("channelId")
    val channelId: String,
    @SerializedName("matchId")
    val matchId: String,
    @SerializedName("userType")
    val userType: String
)
