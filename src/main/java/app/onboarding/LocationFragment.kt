/*
 * Gets the device location during onboarding, reverse-geocodes it into city, country and postal
 * code on the shared onboarding data, then clicks the activity's Next button. The flow starts in
 * requestLocation, which may ask for permission (answered in onRequestPermissionsResult with code
 * 100). It then reads the last known location. If that is null or fails, createLocationRequest
 * checks location settings, possibly through a resolution dialog (answered in onActivityResult
 * with code 101), and then starts live updates. Every fix goes through handleLocation into
 * finishLocation, which moves on or shows the retry prompt. The client, request and callback
 * fields are shared state: updates start only when all three are set, stop in onPause and resume
 * in onResume.
 */
package app.onboarding

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.onboarding.model.Location as OnboardingLocation
import app.onboarding.model.OnBoardingResponse
import app.res.id.ResourceIds
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.velvitix.android.R
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import java.io.IOException
import java.util.Locale

class LocationFragment : Fragment() {
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var locationRequest: LocationRequest? = null
    private var locationCallback: LocationCallback? = null
    /**
     * Read from the session on first use and throws if the session holds no onboarding data; the
     * same object is written back in handleLocation and clickNextButton.
     */
    private val stateModel: OnBoardingResponse by lazy { ServiceLocator.sessionComponent.onboardingData ?: throw NullPointerException()}
    private val loadingDialog by lazy {
        // Built on first use, which needs the fragment to be attached to a context.
        LoadingDialog(context!!)
    }

    /**
     * Moves onboarding forward by writing the state back, closing the loader and clicking the
     * activity-level Next button.
     */
    private fun clickNextButton() {
        ServiceLocator.sessionComponent.onboardingData = stateModel
        loadingDialog.dismissDialog()
        activity?.findViewById<Button>(R.id.button_next)?.performClick()
    }

    private fun setNextButtonEnabled(enabled: Boolean) {
        activity?.findViewById<Button>(R.id.button_next)?.isSelected = enabled
        activity?.findViewById<Button>(R.id.button_next)?.isEnabled = enabled

    }


    /**
     * Asks for low-power fixes every 10 s, and no faster than every 5 s. Updates start only if the
     * device settings check passes; a fixable failure opens the system dialog, and any other
     * failure shows the retry prompt.
     */
    private fun createLocationRequest() {
        locationRequest = LocationRequest.create()?.apply {
            interval = 10000
            fastestInterval = 5000
            priority = LocationRequest.PRIORITY_LOW_POWER
        }

        locationRequest?.let {
            val builder = LocationSettingsRequest.Builder().addLocationRequest(it)
            context?.let {
                val client = LocationServices.getSettingsClient(it)
                val task = client.checkLocationSettings(builder.build())

                task.addOnSuccessListener {
                    createLocationCallback()
                    startLocationUpdates()
                }

                task.addOnFailureListener {
                    if (it is ResolvableApiException) {
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            it.startResolutionForResult(requireActivity(), 101)
                        } catch (sendEx: IntentSender.SendIntentException) {

                            // If the settings dialog cannot be launched, the retry prompt is shown
                            // instead.
                            showPermissionViews(true)
                        }
                    } else showPermissionViews(true)
                }
            }
        }
    }

    /**
     * Returns true without asking on API levels below 23 (M). Otherwise it returns true only if
     * coarse location is already granted. If it is not, it requests coarse and fine location with
     * code 100 and returns false, so the flow resumes from onRequestPermissionsResult.
     */
    private fun checkLocationPermission(context: Context?): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context == null) return false
            if (ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(
                    arrayOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION),
                    100
                )
                return false
            }
            true
        } else true
    }

    private fun requestLocation() {
        val context = context ?: return

        loadingDialog.showDialog(true)
        if (checkLocationPermission(context)) {
            try {
                // Kept in a field so startLocationUpdates and removeLocationUpdates can reach the
                // same client.
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

                // for first time, manually getting the user's last know location, after permission is granted.
                fusedLocationClient?.lastLocation
                    ?.addOnSuccessListener { location ->
                        if (location != null) {

                            // A cached fix is used directly, skipping the settings check and live
                            // updates.
                            handleLocation(location)
                        }else{
                            createLocationRequest()
                        }
                    }
                // A second lastLocation task carries the failure listener, so a null result or a
                // failure both lead to live updates.
                fusedLocationClient?.lastLocation
                    ?.addOnFailureListener {
                        createLocationRequest()
                    }
            } catch (se: SecurityException) {

                // A refused location call shows the retry prompt.
                showPermissionViews(true)
            }
        }

    }

    private fun createLocationCallback() {
        // Unregisters any current callback before replacing the field, so the old one cannot keep
        // delivering fixes.
        removeLocationUpdates()
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                // Uses the newest fix in the batch; a null or empty result shows the retry prompt.
                if (locationResult != null && locationResult.locations.isNotEmpty()) {
                    val location = locationResult.lastLocation
                    handleLocation(location)
                } else {

                    showPermissionViews(true)
                }
            }
        }
    }

    private fun finishLocation() {
        // Moves on only if handleLocation managed to store coordinates; when userData is null
        // nothing was stored, so the event is logged and the prompt shown.
        if (stateModel.userData?.location != null) {
            clickNextButton()
            return
        }
        ServiceLocator.appComponent.logEvent("location_lat_long_null",null)

        showPermissionViews(true)
    }

    private fun handleLocation(location: Location) {
        val latitude = location.latitude
        val longitude = location.longitude
        // Coordinates are stored longitude first: latitude 12.9 and longitude 77.6 give [77.6,
        // 12.9] with type "Point".
        val userLocation  = OnboardingLocation(coordinates = listOf(longitude, latitude),type = "Point")
        stateModel.userData?.location = userLocation
        ServiceLocator.sessionComponent.onboardingData = stateModel

        try {
            val geoCoder = Geocoder(context, Locale.getDefault())
            // Asks for up to five matches, but only the first is read.
            val addresses: MutableList<Address>? = geoCoder.getFromLocation(latitude, longitude, 5)

           // Without geocoder results the coordinates alone are kept and onboarding continues.
           if (addresses==null) {
                finishLocation()
                return
           }
            try {
                if (addresses.isNotEmpty()) {
                    stateModel.userData?.city = addresses[0].locality
                    stateModel.userData?.country = addresses[0].countryCode
                    // "560001" becomes 560001, and a non-numeric code becomes null. A null
                    // postalCode throws, which is logged as location_exception after city and
                    // country are already set.
                    stateModel.userData?.areaCode = addresses[0].postalCode.toIntOrNull()
                }else{
                    ServiceLocator.appComponent.logEvent("location_reverse_geo_code_failed",null)
                }

                finishLocation()
            } catch (e:Exception) {
                ServiceLocator.appComponent.logEvent("location_exception",null)
                finishLocation()

            }
        } catch (e: IOException) {
            // Geocoder I/O errors still finish with the stored coordinates.
            finishLocation()
        } catch (e: NullPointerException) {
            finishLocation()
        }
    }

    private fun removeLocationUpdates() {
        // Nothing is registered until both the client and the callback exist.
        if (fusedLocationClient == null || locationCallback == null) {
            return
        }
        fusedLocationClient?.removeLocationUpdates(locationCallback!!)
    }

    private fun showPermissionViews(show: Boolean) {
        // Shows or hides the prompt text and the settings button together.
        view?.findViewById<TextView>(ResourceIds.textViewProvideLocation)?.visibility = if (show) View.VISIBLE else View.GONE
        view?.findViewById<AppCompatButton>(ResourceIds.textViewSetting)?.visibility = if (show) View.VISIBLE else View.GONE
        // Closes the loader in both cases.
        loadingDialog.dismissDialog()
    }

    override fun onPause() {
        super.onPause()
        loadingDialog.dismissDialog()
        // Updates are stopped here and restart in onResume.
        removeLocationUpdates()
    }

    override fun onResume() {
        super.onResume()
        // Does nothing until an update request has been set up.
        startLocationUpdates()
    }

    private fun startLocationUpdates() {
        // All three fields are set only after the settings check succeeded, so before that this
        // returns without doing anything.
        if (fusedLocationClient == null || locationCallback == null || locationRequest == null) return
        try {
            // Callbacks arrive on the main looper, so handleLocation and its view updates run on
            // the UI thread.
            fusedLocationClient!!.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )
        } catch (e: SecurityException) {
            showPermissionViews(true)
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == 100) {
            // Only the first result, for coarse location, is checked. An empty
            // result leaves the screen unchanged.
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //get Location
                    requestLocation()
                } else {
                    showPermissionViews(true)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 101 comes from the settings dialog. Accepting it restarts the whole request, and
        // any other outcome shows the retry prompt.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            requestLocation()
        } else {
            showPermissionViews(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_location, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Next starts disabled and is not re-enabled here; this screen moves on through
        // clickNextButton's click.
        setNextButtonEnabled(false)
        showPermissionViews(false)
        requestLocation()
        // The settings button retries the whole permission-and-location flow.
        view.findViewById<AppCompatButton>(ResourceIds.textViewSetting).setOnClickListener {
            requestLocation()
        }

    }
}
