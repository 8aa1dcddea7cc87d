package com.velvitix.android.data.remote.qNa.request

import com.google.gson.annotations.SerializedName

/**
 * Asks for QnA users near the given coordinates (latitude first), for the user's community,
 * gender and year of birth.
 */
data class QnARequest(
    @SerializedName("community")
    val community: String,
    @SerializedName("coordinates")
    val coordinates: List<Double>,
    @SerializedName("gender")
    val gender: String,
    @SerializedName("yob")
    val yob: Int
)
