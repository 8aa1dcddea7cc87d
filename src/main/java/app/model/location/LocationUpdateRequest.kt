/*
 * Bundles an optional area code, city and country with a required Locations value as one JSON
 * location update.
 */
package app.model.location

import com.google.gson.annotations.SerializedName

data class LocationUpdateRequest(
    @SerializedName("areaCode")
    val areaCode: Int?,
    @SerializedName("city")
    val city: String?,
    @SerializedName("country")
    val country: String?,
    @SerializedName("location")
    val location: Locations
)
