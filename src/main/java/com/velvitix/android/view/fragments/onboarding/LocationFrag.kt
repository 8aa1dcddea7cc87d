/*
 * Onboarding step that gets the device's location, stores it in the session's onboarding data and
 * then moves the host activity to the next step. Getting a location starts in getLastLocation. It
 * checks permission, then asks the fused provider for its last known fix. If that fix is missing
 * or the request fails, checkLocationSettings checks the location settings and starts live
 * updates, whose callback feeds parseLocation. parseLocation saves the coordinates,
 * reverse-geocodes them, then either clicks the activity's next button or shows a retry prompt
 * that restarts the chain. The request and callback are kept in fields so that onResume and
 * onPause can restart and stop updates.
 */
package com.velvitix.android.view.fragments.onboarding

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.velvitix.android.R
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.Utils.analytics
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.OnBoardingResponse
import com.velvitix.android.view.activities.OnBoardingActivity
import java.io.IOException
import java.util.Locale

class LocationFrag : Fragment() {

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback
    private var locationRequest: LocationRequest? = null
    /**
     * Read from the session on first use; the non-null assertion requires onboarding data to have
     * been saved before this fragment touches it.
     */
    private val onBoardingData: OnBoardingResponse by lazy { sessionManager.getOnBoardingData()!! }
    /**
     * Built on first use from the fragment's context, so it must first be touched while attached.
     */
    private val customDialog: LoadingDialog by lazy { LoadingDialog(context!!) }
    companion object{
        /**
         * Request codes checked in onRequestPermissionsResult and onActivityResult to route
         * results back into the location flow.
         */
        const val REQUEST_PERMISSION_LOCATION = 100
        const val REQUEST_LOCATION_SETTINGS = 101
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle? ): View? {
        return inflater.inflate(R.layout.fragment_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The activity's next button stays disabled while this step works; it advances only
        // through changeFragment.
        changeNextButton(false)

        showTryAgain(false)

        getLastLocation()

        // The retry link reruns the whole chain, starting with permission, last location and
        // settings.
        requireView().findViewById<TextView>(R.id.textViewSetting).setOnClickListener {
            getLastLocation()
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts updates stopped in onPause. Does nothing until an update request has been set up.
        startLocationUpdates()
    }

    override fun onPause() {
        super.onPause()
        removelocationUpdates()
    }

    /**
     * Every call, even with false, dismisses the loading dialog, so each failure path and the
     * initial hide both end any spinner.
     */
    fun showTryAgain(visibility: Boolean) {
        requireView().findViewById<TextView>(R.id.textViewProvideLocation)?.visibility =
            if (visibility) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.textViewSetting)?.visibility =
            if (visibility) View.VISIBLE else View.GONE
        customDialog.dismissDialog()
    }

    /**
     * Coordinates are saved before geocoding, so a geocoder failure still leaves a usable
     * location. If userData is null, the safe calls skip the assignment and each branch below
     * falls through to the retry prompt.
     */
    private fun parseLocation(location: Location) {
        val latitude = location.latitude
        val longitude = location.longitude

        // Point coordinates are stored as [longitude, latitude]
        val onBoardingLocation = com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.Location(
            listOf(longitude, latitude),
            "Point"
        )
        onBoardingData.userData?.location = onBoardingLocation
        sessionManager.setOnBoardingData(onBoardingData)

        try {
            val geoCoder = Geocoder(context, Locale.getDefault())
            // Synchronous lookup of up to five addresses; only the first is used. It can throw
            // IOException when the geocoder service is unreachable.
            val address = geoCoder.getFromLocation(latitude, longitude, 5)
            if (address != null) {
                try {
                    address.apply {
                        if (isNullOrEmpty()) {
                            analytics.logAnalyticsEvent("location_reverse_geo_code_failed", null)
                        } else {
                            onBoardingData.userData?.city = address[0].locality
                            onBoardingData.userData?.country = address[0].countryCode
                            // A non-numeric code such as "SW1A 1AA" becomes null, and "10115"
                            // becomes 10115. A null postal code throws here, and the catch below
                            // logs location_exception while keeping the city and country already
                            // set.
                            onBoardingData.userData?.areaCode = address[0].postalCode.toIntOrNull()
                        }
                        // Navigation depends only on the saved coordinates; a failed reverse
                        // geocode still advances, just without city, country or area code.
                        if (onBoardingData.userData?.location != null) changeFragment()
                        else {
                            analytics.logAnalyticsEvent("location_lat_long_null", null)
                            showTryAgain(true)
                        }
                    }
                } catch (e: Exception) {
                    analytics.logAnalyticsEvent("location_exception", null)
                    if (onBoardingData.userData?.location != null) changeFragment()
                    else {
                        analytics.logAnalyticsEvent("location_lat_long_null", null)
                        showTryAgain(true)
                    }
                }
            } else {
                if (onBoardingData.userData?.location != null) changeFragment()
                else {
                    analytics.logAnalyticsEvent("location_lat_long_null", null)
                    showTryAgain(true)
                }
            }
        } catch (e: IOException) {
            if (onBoardingData.userData?.location != null) changeFragment()
            else {
                analytics.logAnalyticsEvent("location_lat_long_null", null)
                showTryAgain(true)
            }
        } catch (e: NullPointerException) {
            if (onBoardingData.userData?.location != null) changeFragment()
            else {
                analytics.logAnalyticsEvent("location_lat_long_null", null)
                showTryAgain(true)
            }
        }
    }

    /**
     * Saves again so that the geocoded fields are persisted, then simulates a tap on the
     * activity's button_next to advance. If the fragment is detached, activity is null and the
     * click is skipped.
     */
    private fun changeFragment() {
        sessionManager.setOnBoardingData(onBoardingData)
        customDialog.dismissDialog()
        activity?.findViewById<View>(R.id.button_next)?.performClick()
    }

    private fun changeNextButton(value: Boolean) {
        activity?.apply {
            findViewById<ImageButton>(R.id.buttonNext)?.isEnabled = value
        }
    }

    /**
     * Runs only while attached. The dialog is shown before the permission check, so while a
     * permission request is pending it stays up until the permission result arrives.
     */
    private fun getLastLocation() {
        context?.let { ctx ->
            customDialog.showDialog(true)
            if (checkPermissionForLocation(ctx)) {
                try {
                    // Kept in a field because startLocationUpdates and removelocationUpdates need
                    // the same client.
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(ctx)

                    // Each access to lastLocation creates its own task. A null fix on success and
                    // any failure both fall back to the settings check.
                    fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                        if (location != null) {
                            parseLocation(location)
                        } else checkLocationSettings()
                    }

                    fusedLocationClient.lastLocation.addOnFailureListener {
                        checkLocationSettings()
                    }
                } catch (e: SecurityException) {
                    showTryAgain(true)
                }

            }
        }
    }

    /**
     * Stored in a field so onResume can reuse it; updates come every 10 s, or at most every 5 s,
     * at low-power accuracy.
     */
    private fun checkLocationSettings() {
        locationRequest = LocationRequest.create()?.apply {
            interval = 10000
            fastestInterval = 5000
            priority = LocationRequest.PRIORITY_LOW_POWER
        }

        locationRequest?.let {
            val settingsBuilder = LocationSettingsRequest.Builder().addLocationRequest(it)
            context?.let { ctx ->
                LocationServices.getSettingsClient(ctx).also { settingClient ->
                    settingsBuilder.build().also { builder ->
                        settingClient.checkLocationSettings(builder).also { task ->

                            task.addOnSuccessListener {
                                // The callback is created only once settings pass, and this is
                                // what lets startLocationUpdates actually run.
                                initLocationCallback()
                                startLocationUpdates()
                            }

                            task.addOnFailureListener { e ->
                                if (e is ResolvableApiException) {
                                    try {
                                        // Shows the system dialog for turning on location; its
                                        // outcome is expected in onActivityResult under
                                        // REQUEST_LOCATION_SETTINGS.
                                        e.startResolutionForResult(
                                            requireActivity(),
                                            REQUEST_LOCATION_SETTINGS
                                        )
                                    } catch (sendEx: IntentSender.SendIntentException) {
                                        showTryAgain(true)
                                    }
                                } else showTryAgain(true)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each delivered result parses the batch's most recent fix. A null or empty result shows the
     * retry prompt instead.
     */
    fun initLocationCallback() {
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult?) {
                result?.apply {
                    if (locations.isNotEmpty())
                        parseLocation(lastLocation)
                    else showTryAgain(true)
                }?: showTryAgain(true)
            }
        }
    }


    fun startLocationUpdates() {
        // All three exist only after a successful settings check.
        if (::fusedLocationClient.isInitialized && ::locationCallback.isInitialized && locationRequest != null) {
            try {
                // Callbacks run on the main looper, so the callback can update views directly.
                fusedLocationClient.requestLocationUpdates(
                    locationRequest,
                    locationCallback, Looper.getMainLooper()
                )
            } catch (e: SecurityException) {
                showTryAgain(true)
            }
        }
    }

    private fun removelocationUpdates() {
        // Before any update has started, the client or callback may be unset, and then there is
        // nothing to remove.
        if (::fusedLocationClient.isInitialized && ::locationCallback.isInitialized) {
            fusedLocationClient.removeLocationUpdates(locationCallback)
        }
    }

    /**
     * Only coarse permission is checked, but fine and coarse are both requested. The function
     * returns false while the request is pending, and flow resumes in onRequestPermissionsResult.
     * Below Android 6 it returns true, since permissions are granted at install.
     */
    private fun checkPermissionForLocation(context: Context?): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context?.let {
                return if (ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions(
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                        REQUEST_PERMISSION_LOCATION
                    )
                    false
                } else true
            } ?: return false
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_PERMISSION_LOCATION -> {
                if (grantResults.isNotEmpty()) {
                    // A single grant is enough; for example, fine denied with coarse granted still
                    // proceeds. An empty result array does nothing and leaves the dialog showing.
                    if (grantResults.any { it == PackageManager.PERMISSION_GRANTED })
                        getLastLocation()
                    else showTryAgain(true)
                }

                return
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code, or a cancelled settings dialog, ends in the retry prompt.
        if (requestCode == REQUEST_LOCATION_SETTINGS && resultCode == Activity.RESULT_OK)
            getLastLocation()
        else showTryAgain(true)
    }

}
