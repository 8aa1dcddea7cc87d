/*
 * Gson request body for a chat-now match that packs the user's profile, position, paid state and
 * partner preference into one JSON object.
 */
package com.velvitix.android.data.remote.chat.now.request

import com.google.gson.annotations.SerializedName

/**
 * Only usersList and matchId may be null, and Gson omits null fields by default, so those keys can
 * be absent. matchId goes out as app_match_id, preferGender as prefer_gender and deductCoin as
 * deduct_coin.
 */
data class ChatNowRequest(
    @SerializedName("birthYear")
    val birthYear: String,

    @SerializedName("gender")
    val gender: String,

    @SerializedName("isPaid")
    val isPaid: Boolean,

    @SerializedName("lat")
    val lat: Double,

    @SerializedName("locale")
    val locale: String,

    @SerializedName("lon")
    val lon: Double,

    @SerializedName("profileName")
    val profileName: String,

    @SerializedName("userID")
    val userID: String,

    @SerializedName("usersList")
    val usersList: List<String>?,

    @SerializedName("userType")
    val userType: String,

    @SerializedName("app_match_id")
    val matchId: String?,

    @SerializedName("prefer_gender")
    val preferGender: String,

    @SerializedName("deduct_coin")
    val deductCoin: Int,
)
