/*
 * Wraps the fused location provider for an activity and reports fixes to an OnLocationGetListener.
 * requestLastLocation makes a one-shot query of the cached last location. startLocationUpdates
 * registers the callback for high-accuracy updates about every 20 seconds on the main looper,
 * until stopLocationUpdates removes it. Both paths store the latest coordinates in latitude and
 * longitude before notifying the listener.
 */
package com.velvitix.android.utils_new

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

class LocationHelper(private val activity: Activity, private val onLocationGetListener: OnLocationGetListener) {

    private var latitude = 0.0
    private var longitude = 0.0

    /**
     * Provides access to the Fused Location Provider API.
     */
    private val fusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(activity)
    }

    /**
    * Stores parameters for requests to the FusedLocationProviderApi.
    */
    private val locationRequest: LocationRequest = LocationRequest.create().apply {
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        interval = 20000
    }

    /**
    * Callback for Location events.
    */
    @SuppressLint("RestrictedApi")
    private val locationCallback = object : LocationCallback() {
        // A null result goes to onError. Otherwise each non-null location in the batch triggers
        // onLocationFound, so one delivery can notify the listener several times, ending with the
        // last location in the list.
        override fun onLocationResult(locationResult: LocationResult?) {
            if (locationResult == null) {
                onLocationGetListener.onError("Cannot able to fetch your location due to GPS or Connectivity issue")
                return
            }
            for (location in locationResult.locations) {
                if (location != null) {
                    latitude = location.latitude
                    longitude = location.longitude
                    val locationDetails =
                        latitude.toString() + " " + longitude.toString()
                    onLocationGetListener.onLocationFound(lat = latitude, lang = longitude)
                }
            }
        }
    }

    fun requestLastLocation() {
        // lastLocation completes with null when the device has no cached fix, and that case goes
        // to onLocationUnavailable. The success listener is bound to the activity's lifecycle, and
        // no failure listener is attached.
        fusedLocationClient.lastLocation
            .addOnSuccessListener(activity) { location ->
                if (location != null) {
                    latitude = location.latitude
                    longitude = location.longitude
                    val locationDetails =
                        latitude.toString() + " " + longitude.toString()
                    onLocationGetListener.onLocationFound(lat = latitude, lang = longitude)
                } else {
                    onLocationGetListener.onLocationUnavailable()
                }
            }
    }

    @SuppressLint("RestrictedApi")
    fun stopLocationUpdates() {
        // This must receive the same callback instance that startLocationUpdates registered, or
        // the updates keep arriving.
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    @SuppressLint("RestrictedApi")
    fun startLocationUpdates() {
        fusedLocationClient.requestLocationUpdates(
            locationRequest, locationCallback,
            Looper.getMainLooper()
        )
    }

    interface OnLocationGetListener {
        fun onLocationFound(lat: Double, lang: Double)
        fun onLocationUnavailable()
        fun onError(error: String)
    }
}
