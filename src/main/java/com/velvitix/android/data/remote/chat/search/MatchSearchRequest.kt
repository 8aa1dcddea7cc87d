/*
 * Gson body for starting a match search; the fields are private without getters, so Gson reads
 * them by reflection when serializing.
 */
package com.velvitix.android.data.remote.chat.search

import com.google.gson.annotations.SerializedName

class MatchSearchRequest(
    @SerializedName("user_id")
    private val userId: String,
    @SerializedName("match_id")
    private val matchId: String,
    @SerializedName("prefer_gender")
    private val preferGender: String,
    @SerializedName("deduct_coin")
    private val deductCoin: Int,
)
