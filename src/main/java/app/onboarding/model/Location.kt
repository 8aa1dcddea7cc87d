/*
 * Coordinate list plus type string, shared by Data and OnBoardingCompleteRequest.
 */
package app.onboarding.model

import com.google.gson.annotations.SerializedName

data class Location(
    @SerializedName("coordinates")
    val coordinates: List<Double>,
    @SerializedName("type")
    val type: String
)
