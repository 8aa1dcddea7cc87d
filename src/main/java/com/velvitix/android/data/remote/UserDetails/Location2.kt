/*
 * Holds a location as a type label and a coordinate list, both declared non-null.
 */
package com.velvitix.android.data.remote.UserDetails

import com.google.gson.annotations.SerializedName

data class Location2(
    @SerializedName("coordinates")
    val coordinates: List<Double>,

    @SerializedName("type")
    val type: String
) {
    /**
     * Labels the output Location rather than Location2.
     */
    override fun toString(): String = "Location(coordinates=$coordinates, type=$type)"
}
