/*
 * Shows the signed-in user's settings screen and edits the user record in place. That record comes
 * from the session cache or is fetched through ProfileViewModel, and only then are the field
 * listeners wired and the fields filled. Tapping the location row runs a chain: permission check,
 * then last known location, then a location-settings check, then live updates, and finally reverse
 * geocoding into userDetails.data. The loading dialog is shown at the start of that chain and
 * dismissed on its exits. Back navigation copies the email and phone fields into the same object
 * and sends it through SupportViewModel. The language and help rows store a fragment class name in
 * the session component and then start SettingsMenuActivity.
 */
package com.velvitix.android.view.activities.settings

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.material.snackbar.Snackbar

import com.velvitix.android.R
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.UserDetails.Location2
import app.user.response.EditUserDetailsResponse
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.logoutUserFromApp
import com.velvitix.android.utils_new.showLogoutConfirmDialog
import com.velvitix.android.utils_new.showRatingPopup
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.isValidEmail
import com.velvitix.android.utils_new.isValidPhoneNumber
import com.velvitix.android.utils_new.uploadToken
import com.velvitix.android.utils_new.livedata.StringPrefLiveData
import com.velvitix.android.view.activities.BaseActivity
import com.velvitix.android.view.activities.BillingActivity
import com.velvitix.android.view.fragments.settings.HelpSupportFrag
import com.velvitix.android.view.fragments.settings.LanguageSettingsFragment

import app.viewmodel.PresenceViewModel
import app.viewmodel.ProfileViewModel
import app.viewmodel.SupportViewModel

import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsActivity : BaseActivity() {



    /**
     * Built on first use, so the dialog is bound to this activity only when a lookup or network
     * call needs it.
     */
    private val loadingHelper by lazy { LoadingDialog(this) }
    private val userDetailsViewModel by lazy {
        ViewModelProvider(this)[ProfileViewModel::class.java]
    }
    private val editUserViewModel by lazy {
        ViewModelProvider(this)[SupportViewModel::class.java]
    }
    /**
     * The first access sets onlineStatus to false, and the only access here is the logout handler.
     */
    private val sessionViewModel by lazy {
        ViewModelProvider(this)[PresenceViewModel::class.java].apply {
            onlineStatus.value = false
        }
    }

    /**
     * The record this screen edits in place: geocoding, the language observer and saveUserDetails
     * all write into its data. onBackPressed saves only while it is non-null.
     */
    private var userDetails: GetUserDetailsResponse? = null
    /**
     * These three are set along the location path, and the start and stop helpers do nothing while
     * the ones they need are still null.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null
    private var locationRequest: LocationRequest? = null

    companion object {
        /**
         * Separate codes let onRequestPermissionsResult and onActivityResult tell the permission
         * prompt apart from the location-settings dialog.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 100
        private const val LOCATION_SETTINGS_REQUEST_CODE = 101
    }

    // Checks the device location settings and asks the user to enable them if needed
    private fun checkLocationSettings() {
        // Asks for low-power fixes every 10 s, never faster than every 5 s. The same object is
        // reused by startLocationUpdates, so it must be assigned before that runs.
        locationRequest = LocationRequest.create().apply {
            interval = 10000
            fastestInterval = 5000
            priority = LocationRequest.PRIORITY_LOW_POWER
        }

        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest!!)

        val client = LocationServices.getSettingsClient(this)
        val task = client.checkLocationSettings(builder.build())

        // The callback is created before updates start, because startLocationUpdates registers
        // nothing while locationCallback is null.
        task.addOnSuccessListener {
            createLocationCallback()
            startLocationUpdates()
        }

        // A resolvable failure opens the system dialog. Its outcome comes back through
        // onActivityResult with code 101, which restarts requestLastLocation on RESULT_OK. Any
        // other failure only dismisses the loading dialog.
        task.addOnFailureListener { exception ->
            if (exception is ResolvableApiException) {
                try {
                    exception.startResolutionForResult(
                        this@SettingsActivity,
                        LOCATION_SETTINGS_REQUEST_CODE
                    )
                } catch (sendEx: IntentSender.SendIntentException) {
                    loadingHelper.dismissDialog()
                }
            } else {
                loadingHelper.dismissDialog()
            }
        }
    }


    // Permission handling
    private fun hasLocationPermission(context: Context?): Boolean {
        // Below API 23 permissions are granted at install time, so true is returned without a
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context == null) {
                return false
            }
            // Only the coarse permission is checked, but both fine and coarse are requested.
            // Returning false stops the current lookup, and it resumes from
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    LOCATION_PERMISSION_REQUEST_CODE
                )
                return false
            }
        }
        return true
    }

    // Copies the given text to the clipboard
    private fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "app id" is only the clip label; the copied content is the text argument.
        val clip = ClipData.newPlainText("app id", text)
        clipboard.setPrimaryClip(clip)
        findViewById<ConstraintLayout>(R.id.constrintLayoutparentSettingsFrag_parent).showSnackbar(
            context.getString(R.string.app_id_copied),
            Snackbar.LENGTH_SHORT
        )
    }

    // Uses the last known location, or falls back to requesting location updates
    private fun requestLastLocation() {
        // Shown before the permission check; the geocoding and settings-failure paths dismiss it.
        loadingHelper.showDialog(true)

        if (hasLocationPermission(this)) {
            try {
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
                // A null last location falls back to the settings check, which leads on to live
                // updates.
                fusedLocationClient?.lastLocation
                    ?.addOnSuccessListener { location: Location? ->
                        if (location != null) {
                            // applyGeocodedLocation suspends while it moves the geocoder call to
                            // IO, so it is launched on the main dispatcher, which lets it update
                            // views afterwards.
                            CoroutineScope(Dispatchers.Main).launch { applyGeocodedLocation(location) }
                        } else {
                            checkLocationSettings()
                        }
                    }
                fusedLocationClient?.lastLocation
                    ?.addOnFailureListener {
                        checkLocationSettings()
                    }
            } catch (se: SecurityException) {
            }
        }
    }


    /**
     * Runs from onCreate and again on each handled configuration change.
     */
    private fun initSettings() {
        val languageFragmentKey = LanguageSettingsFragment::class.java.name

        ServiceLocator.appComponent.logEvent("switch_to_settings", null)

        // Cached session details are used directly. Otherwise fetchById(null) loads them, and
        // listeners and fields are set up only on a successful response. After a failed fetch
        // userDetails stays null, so back simply finishes.
        if (ServiceLocator.sessionComponent.userDetails != null) {
            userDetails = ServiceLocator.sessionComponent.userDetails
            setupViewListeners()
            populateUserFields()
        } else {
            loadingHelper.showDialog(false)
            userDetailsViewModel.fetchById(null).observe(this) { it ->
                loadingHelper.dismissDialog()
                val data = it.response
                data?.let {
                    // The response is cast straight to GetUserDetailsResponse before its success
                    // flag is read.
                    if ((data as GetUserDetailsResponse).success) {
                        userDetails = data
                        setupViewListeners()
                        populateUserFields()
                    }
                }
            }
        }

        // Uses the same hand-off as openHelpSupport: the target fragment's class name is put in
        // sessionComponent.settingsFragment before the menu activity starts.
        findViewById<ConstraintLayout>(R.id.constraintLayout_settingsParentFrag_languageContainer).setOnClickListener {
            ServiceLocator.sessionComponent.settingsFragment = languageFragmentKey
            startActivity(Intent(this, SettingsMenuActivity::class.java))
        }
    }

    /**
     * Runs only after userDetails has been set, once per initSettings pass.
     */
    private fun setupViewListeners() {
        findViewById<androidx.appcompat.widget.AppCompatButton>(R.id.button_settingsParentFrag_logoout)
            .setOnClickListener {

                // Runs only after the user confirms. It uploads the "logout" token, clears local
                // tables, marks presence offline, ends the session and logs the event.
                showLogoutConfirmDialog {
                    uploadToken(token = "logout")
                    editUserViewModel.deleteAllTables()
                    sessionViewModel.setOnlinePresence(false)
                    this@SettingsActivity.logoutUserFromApp()
                    ServiceLocator.appComponent.logEvent("logout_user", null)
                }

            }

        findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.imageView_settingsParentFrag_back)
            .setOnClickListener {
                // Reapplies the session language to this context, then calls onBackPressed, which
                // saves when userDetails exists instead of leaving at once.
                LocaleWrapper().wrapWithLocale(
                    this,
                    ServiceLocator.sessionComponent.language
                )
                onBackPressed()
            }

        findViewById<ConstraintLayout>(R.id.cardView_settingsParentFrag_rateUsContainer)
            .setOnClickListener {
                showRatingPopup {
                    // Confirming the rating popup opens help and support in "feedback" mode.
                    openHelpSupport(mode = "feedback")
                }
            }

        findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.editText_settingsParentFrag_phoneNumber).apply {
            // Refreshes the verified icon on every edit; nothing is saved until back is pressed.
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    updatePhoneVerifiedIcon(s.toString())
                }
            })
        }

        findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.editText_settingsParentFrag_emailId).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    updateEmailVerifiedIcon(s.toString())
                }
            })
        }

        // Starts the location chain described on requestLastLocation.
        findViewById<ConstraintLayout>(R.id.constraintLayout_settingsParentFrag_locationContainer)
            .setOnClickListener {
                requestLastLocation()
            }

        findViewById<androidx.cardview.widget.CardView>(R.id.cardView_settingsParentFrag_imageContainer)
            .setOnClickListener {
                startActivity(Intent(this, BillingActivity::class.java))
            }
    }

    // Location callback that applies the first reported location
    private fun createLocationCallback() {
        // Uses only the first location of a batch. A successful geocode then calls
        // stopLocationUpdates, which ends further results.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                if (locationResult != null && locationResult.locations.isNotEmpty()) {
                    CoroutineScope(Dispatchers.Main).launch { applyGeocodedLocation(locationResult.locations[0]) }
                }
            }
        }
    }

    // Fills the screen with the app id and the user's stored details
    private fun populateUserFields() {
        // The app id comes from the separate session object userData, and its row is made visible
        // only when that object has userDetails.
        val sessionUserDetails = ServiceLocator.sessionComponent.userData
        sessionUserDetails?.userDetails?.let { user ->
            findViewById<ConstraintLayout>(R.id.constraintLayout_settingsParentFrag_appIdContainer).apply {
                setVisibility(View.VISIBLE)
                this@SettingsActivity.findViewById<TextView>(R.id.textView_settingsParentFrag_appId).text = user.playerId
                setOnClickListener(AppIdCopyListener(user, this@SettingsActivity))
            }
        }

        userDetails?.let { details ->
            updateLocationText()

            details.data?.phoneNumber?.let { phone ->
                findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.editText_settingsParentFrag_phoneNumber).apply {
                    setText(phone)
                    updatePhoneVerifiedIcon(phone)
                }
            }

            // For a "mobile" login the phone field is locked, so saveUserDetails sends back the
            // number that was loaded into it.
            if (details.data?.loginType == "mobile") {
                findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.editText_settingsParentFrag_phoneNumber).apply {
                    isEnabled = false
                }
            }

            details.data?.emailId?.let { email ->
                findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.editText_settingsParentFrag_emailId).apply {
                    setText(email)
                    updateEmailVerifiedIcon(email)
                }
            }


            // Started only here, once userDetails exists, because the observer writes into it.
            observeLanguage()
        }
    }

    private fun observeLanguage() {
        // Every non-null change to the "language" preference is copied into
        // userDetails.data.locale, so the next save carries it.
        StringPrefLiveData(
            prefs = ServiceLocator.sessionComponent.userPrefs,
            key = "language"
        ).observe(this) {
            it?.let {
                userDetails?.data?.locale = it
            }
        }
    }

    /**
     * The mode is stored through setHelpSupportFragType before SettingsMenuActivity opens; the
     * rating popup passes "feedback".
     */
    private fun openHelpSupport(mode: String) {
        ServiceLocator.appComponent.logEvent("help_support", null)
        ServiceLocator.sessionComponent.setHelpSupportFragType(mode)
        ServiceLocator.sessionComponent.settingsFragment = HelpSupportFrag::class.java.name
        startActivity(Intent(this, SettingsMenuActivity::class.java))
    }

    /**
     * Holds the user and the activity. Taps do nothing while playerId is null.
     */
    private class AppIdCopyListener(
        private val user: app.signup.response.UserDetails,
        private val activity: SettingsActivity
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            user.playerId?.let { id ->
                activity.copyToClipboard(activity, id)
            }
        }
    }

    /**
     * Reverse-geocodes a single address and writes the postal code, point, city and country into
     * userDetails.data. It then refreshes the label and stops updates. Coordinates go longitude
     * first, as in a GeoJSON Point: lat 12.97, lng 77.59 becomes [77.59, 12.97].
     */
    private suspend fun applyGeocodedLocation(location: Location) {
        try {
            val lat = location.latitude
            val lng = location.longitude
            val geocoder = Geocoder(this, Locale.getDefault())
            // getFromLocation blocks, so it runs on the IO dispatcher and execution resumes on the
            // caller's main thread.
            val addresses = withContext(Dispatchers.IO) { geocoder.getFromLocation(lat, lng, 1) }

            if (!addresses.isNullOrEmpty()) {
                val city = addresses[0].locality
                val country = addresses[0].countryCode
                val postalCode = addresses[0].postalCode

                val coordinates = listOf(lng, lat)
                val location = Location2(coordinates, "Point")

                userDetails?.data?.apply {
                    // A postal code that is not a plain integer, such as "SW1A 1AA", becomes null
                    // instead of throwing; "560001" becomes 560001.
                    this.areaCode = postalCode?.toIntOrNull()
                    this.location = location
                    this.city = city
                    this.country = country
                }

                loadingHelper.dismissDialog()
                updateLocationText()
                stopLocationUpdates()
                loadingHelper.dismissDialog()
            } else {
                loadingHelper.dismissDialog()
            }
        } catch (e: Exception) {
            // Any exception, including a geocoder I/O failure, only dismisses the loading dialog.
            loadingHelper.dismissDialog()
        }
    }

    /**
     * Does nothing unless both the client and the callback exist, so it can run from onPause
     * before any lookup.
     */
    private fun stopLocationUpdates() {
        fusedLocationClient?.let { client ->
            locationCallback?.let { callback ->
                client.removeLocationUpdates(callback)
            }
        }
    }

    private fun saveUserDetails() {
        if (userDetails?.data?.emailId != null ||
            !(findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.editText_settingsParentFrag_emailId)
                .text.isNullOrEmpty() ||
                findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.editText_settingsParentFrag_emailId)
                    .text.isNullOrBlank())
        ) {
            userDetails?.data?.emailId =
                findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.editText_settingsParentFrag_emailId)
                    .text.toString().trim()
        }

        if (userDetails?.data?.phoneNumber != null ||
            !(findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.editText_settingsParentFrag_phoneNumber)
                .text.isNullOrEmpty() ||
                findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.editText_settingsParentFrag_phoneNumber)
                    .text.isNullOrBlank())
        ) {
            userDetails?.data?.phoneNumber =
                findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.editText_settingsParentFrag_phoneNumber)
                    .text.toString().trim()
        }

        loadingHelper.showDialog(false)
        // Reached only from onBackPressed, which calls this only while userDetails is non-null.
        editUserViewModel.updateUserDetails(getUserDetailsResponse = userDetails!!).observe(this) {
            val data = it.response
            data?.let {
                loadingHelper.dismissDialog()
                val editResponse = data as EditUserDetailsResponse
                // A rejected update shows the server message and keeps the screen open for another
                // try; an accepted one finishes.
                if (!editResponse.success) {
                    findViewById<ConstraintLayout>(R.id.constrintLayoutparentSettingsFrag_parent).showSnackbar(
                        editResponse.message ?: getString(R.string.please_try_again),
                        Snackbar.LENGTH_SHORT
                    )
                } else {
                    finish()
                }
            }

            // A transport error shows its message and then finishes, so the edits are not retried.
            it.error?.let { error ->
                loadingHelper.dismissDialog()
                findViewById<ConstraintLayout>(R.id.constrintLayoutparentSettingsFrag_parent).showSnackbar(
                    error.message ?: getString(R.string.please_try_again),
                    Snackbar.LENGTH_SHORT
                )
                finish()
            }
        }
    }

    /**
     * With both city and country set, they are formatted through R.string.location_text. Otherwise
     * whichever one exists is shown, or null clears the label: city "Pune" with no country shows
     * "Pune".
     */
    private fun updateLocationText() {
        userDetails?.let { details ->
            findViewById<TextView>(R.id.textView_settingsParentFrag_location).text =
                if ((details.data?.city != null && details.data?.country != null)) {
                    getString(R.string.location_text, details.data?.city, details.data?.country)
                } else {
                    when {
                        details.data?.city != null -> details.data?.city
                        details.data?.country != null -> details.data?.country
                        else -> null
                    }
                }
        }
    }

    /**
     * Needs the client from requestLastLocation, the callback from createLocationCallback and the
     * request from checkLocationSettings; if any is null, nothing registers. Results arrive on the
     * main looper.
     */
    private fun startLocationUpdates() {
        try {
            fusedLocationClient?.let { client ->
                locationCallback?.let { callback ->
                    locationRequest?.let { request ->
                        client.requestLocationUpdates(request, callback, Looper.getMainLooper())
                    }
                }
            }
        } catch (se: SecurityException) {
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the field does not shift while the
     * user types.
     */
    private fun updateEmailVerifiedIcon(text: String) {
        findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.imageView_settingsParentFrag_verifiedemail).apply {
            if (isValidEmail(text)) {
                visibility = View.VISIBLE
            } else {
                visibility = View.INVISIBLE
            }
        }
    }

    private fun updatePhoneVerifiedIcon(text: String) {
        findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.imageView_settingsParentFrag_verifiedPhoneNumber).apply {
            if (isValidPhoneNumber(text)) {
                visibility = View.VISIBLE
            } else {
                visibility = View.INVISIBLE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an accepted settings dialog restarts the lookup, which then finds the settings
        // satisfied.
        if (requestCode == LOCATION_SETTINGS_REQUEST_CODE && resultCode == RESULT_OK) {
            requestLastLocation()
        }
    }

    /**
     * Back becomes a save while there is a record to save; the save's callback then decides
     * whether to finish.
     */
    override fun onBackPressed() {
        if (userDetails != null) {
            saveUserDetails()
        } else {
            finish()
        }
    }

    /**
     * Called only when the activity handles the change itself instead of being recreated, so the
     * setup is run again here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        initSettings()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The locale is applied before setContentView, so inflated strings use the session
        // language.
        LocaleWrapper().wrapWithLocale(
            this,
            ServiceLocator.sessionComponent.language
        )
        setContentView(R.layout.fragment_settings_parent)
        initSettings()
    }

    /**
     * Stops live updates when the screen leaves the foreground and clears any visible loading
     * dialog.
     */
    override fun onPause() {
        super.onPause()
        loadingHelper.dismissDialog()
        stopLocationUpdates()
        loadingHelper.dismissDialog()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // An empty result array, as when the request is interrupted, is ignored. Either granted
        // permission, fine or coarse, is enough.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.isNotEmpty()) {
            // Granting either permission restarts the lookup; denying both only shows a toast.
            if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
                requestLastLocation()
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // The flag is cleared before recreate(), so each time it is set the screen rebuilds only
        // once.
        if (ServiceLocator.sessionComponent.fetchSettings) {
            ServiceLocator.sessionComponent.fetchSettings = false
            recreate()
        }
    }
}
