/*
 * Groups nullable areaCode, city and country with a required Locations value, which Gson writes as
 * nested JSON.
 */
package com.velvitix.android.DataModels.LocationUpdate

import com.google.gson.annotations.SerializedName

data class LocationUpdateRequest (
    @SerializedName("areaCode") val areaCode: Int?,
    @SerializedName("city") val city: String?,
    @SerializedName("country") val country: String?,
    @SerializedName("location") val location: Locations
)
