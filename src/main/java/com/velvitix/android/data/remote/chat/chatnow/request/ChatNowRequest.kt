/*
 * Request body for starting a chat, carrying the user's id, profile name, birth year, gender, paid
 * flag, user type, locale and coordinates; Gson writes each field under its annotated key.
 */
package com.velvitix.android.data.remote.chat.chatnow.request

import com.google.gson.annotations.SerializedName

/**
 * Only usersList and matchId are nullable, and matchId is keyed app_match_id.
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
    val matchId: String?
)
