/*
 * Holds a type string plus a list of coordinate numbers for JSON.
 */
package app.model.location

import com.google.gson.annotations.SerializedName

data class Locations(@SerializedName("type") val type: String, @SerializedName("coordinates") val coordinates: List<Double>)
