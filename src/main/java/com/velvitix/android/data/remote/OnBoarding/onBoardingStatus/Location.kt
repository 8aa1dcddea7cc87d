/*
 * Holds a location as a type string plus a list of coordinate numbers, both read from JSON.
 */
package com.velvitix.android.data.remote.OnBoarding.onBoardingStatus

import com.google.gson.annotations.SerializedName

data class Location(
    @SerializedName("coordinates")
    val coordinates: List<Double>,
    @SerializedName("type")
    val type: String
)
