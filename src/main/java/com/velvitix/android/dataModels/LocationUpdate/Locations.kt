/*
 * Holds a type string and coordinates, which Gson writes as a JSON number array.
 */
package com.velvitix.android.DataModels.LocationUpdate

import com.google.gson.annotations.SerializedName

data class Locations(
    @SerializedName("type") val type: String,
    @SerializedName("coordinates") val coordinates: List<Double>
)
