/*
 * Pairs two Double coordinates, lat and long, without any Gson key annotations.
 */
package com.velvitix.android.data.remote.location

data class LocationWithLatLong(
    val lat: Double,
    val long: Double
)
