/*
 * Gson body for stopping a match search; every field defaults to null, and with Gson defaults null
 * fields are left out of the JSON.
 */
package com.velvitix.android.data.remote.chat.search

import com.google.gson.annotations.SerializedName

data class EndSearchRequest(
    @SerializedName("botMatchId")
    var botMatchId: String? = null,
    @SerializedName("channelId")
    var channelId: String? = null,
    @SerializedName("matchId")
    var matchId: String? = null,
    @SerializedName("userType")
    var userType: String? = null
)
