/*
 * Runs the settings screen, which shows the language, app ID, phone number, email and location,
 * and saves edits when the activity's back-pressed flag turns true. All edits are written into one
 * held user-details object: typed phone and email, the language locale, and geocoded location.
 * That whole object is sent by saveUserDetailsData, and the screen then navigates to the profile
 * screen. Location follows a chain: permission check, then last known location, then (if none) a
 * location-settings check and live updates, then geocoding on the IO dispatcher. The result lands
 * back in the same object and is redrawn by showLocation.
 */
package com.velvitix.android.view.fragments.settings

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavOptions
import androidx.navigation.Navigation

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.velvitix.android.R
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.Utils.analytics
import com.velvitix.android.utils_new.isValidEmail
import com.velvitix.android.utils_new.isValidPhoneNumber
import com.velvitix.android.utils_new.logoutUserFromApp
import com.velvitix.android.utils_new.openWebAddress
import com.velvitix.android.utils_new.saveUserToken
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.utils_new.showLogoutConfirmDialog
import com.velvitix.android.utils_new.showRatingPopup
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.Utils.sharedPrefLiveData.SharedPreferenceLanguageLiveData
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse
import com.velvitix.android.viewModel.MainActivityViewModel
import com.velvitix.android.viewModel.ProfileViewModel
import com.velvitix.android.viewModel.SettingsViewModel

import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsParentFrag : Fragment() {


    /**
     * Built from context!! on first use, so it must first be touched while the fragment is
     * attached.
     */
    private val customDialog: LoadingDialog by lazy {
        LoadingDialog(context!!)
    }
    private val profileViewModel: ProfileViewModel by lazy {
        ViewModelProvider(this@SettingsParentFrag).get(ProfileViewModel::class.java)
    }

    private val settingsViewModel: SettingsViewModel by lazy {
        ViewModelProvider(this@SettingsParentFrag).get(SettingsViewModel::class.java)
    }


    /**
     * Shared with the activity. Building it sets onBackpressedUserDetails to false before
     * initListener observes it, so a true left over from an earlier visit does not start a save as
     * soon as the observer is added.
     */
    private val mainActivityViewModel: MainActivityViewModel by lazy {
        return@lazy ViewModelProvider(activity!!).get(MainActivityViewModel::class.java).apply {
            onBackpressedUserDetails.value = false
        }
    }

    /**
     * Working copy of the user's details, sent whole by saveUserDetailsData. It stays null until a
     * cached copy or a successful fetch fills it, and that null is also how init decides whether
     * initListener still has to run.
     */
    private var userDetailsResponse: GetUserDetailsResponse? = null


    /**
     * Built by checkLocationSettings, and startLocationUpdates does nothing while it is null. The
     * two lateinit fields below are set by getLastLocation and initLocationCallback. Every use
     * checks isInitialized first, so they can be unset when pausing.
     */
    private var locationRequest: LocationRequest? = null
    lateinit var fusedLocationClient: FusedLocationProviderClient
    lateinit var locationCallback: LocationCallback


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings_parent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        init()

    }

    private fun init() {
        analytics.logAnalyticsEvent("switch_to_settings", null)
        val languageTextView =
            requireView().findViewById<TextView>(R.id.textView_settingsParentFrag_languageContainer)
        // Any stored code other than the Vietnamese or Spanish code, including null, shows
        // English.
        when {
            sessionManager.getLanguage_code() == resources.getString(R.string.vietnamese_code) -> {
                languageTextView.text = resources.getString(R.string.vietnamese)
            }
            sessionManager.getLanguage_code() == resources.getString(R.string.spanish_code) -> {
                languageTextView.text = resources.getString(R.string.spanish)
            }
            else -> {
                languageTextView.text = resources.getString(R.string.english)
            }
        }
        context?.let {
            LocaleWrapper().wrapWithLocale(
                it,
                sessionManager.getLanguage_code()
            )
        }
        // Cached details let the screen fill in at once. Without them the loading dialog stays up
        // until the fetch below answers. A successful fetch runs the view setup again, and the
        // listener setup only if it has not run yet.
        if (sessionManager.getGetUserDetailsResponse() != null) {
            userDetailsResponse = sessionManager.getGetUserDetailsResponse()
            initListener()
            initSettingsView()

        } else customDialog.showDialog(false)
        // The dialog is dismissed on every emission, before the success check, so a failed fetch
        // also clears it. Only a successful response replaces the working copy. initSettingsView
        // then rewrites the phone and email boxes from the server values, replacing anything typed
        // before the answer arrived.
        profileViewModel.getUserDetails(null).observe(this@SettingsParentFrag, Observer {
            customDialog.dismissDialog()
            it.response?.let { resp ->
                if ((resp as GetUserDetailsResponse).success){
                    if (userDetailsResponse == null) initListener()
                    userDetailsResponse = resp
                    initSettingsView()

                }//end of success
            }//end of response

        })//end of observe


        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_settingsParentFrag_languageContainer)
            .setOnClickListener {
            }

    }

    /**
     * Copies the ID as plain text under the label "app id", then confirms with a snackbar on the
     * screen's root layout.
     */
    fun copyAppIdToClipboard(context: Context, appId: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("app id", appId)
        clipboard.setPrimaryClip(clip)
        // Tell the user that the app ID has been copied.
        val constraintLayout =
            requireView().findViewById<ConstraintLayout>(R.id.constrintLayoutparentSettingsFrag_parent)
        context.getString(R.string.app_id_copied)
            .also { copiedId -> constraintLayout.showSnackbar(copiedId, -1) }
    }


    /**
     * The app ID comes from the session's user data, not from userDetailsResponse. Unless both the
     * container and its userDetails are present, the app-ID row keeps its layout visibility and
     * gets no click handler.
     */
    private fun initSettingsView() {
        // Set the value of app id
        val userContainer = sessionManager.getUserData()
        if (userContainer != null) {
            val userDetails = userContainer.userDetails
            if (userDetails != null) {
                val appIdContainer =
                    requireView().findViewById<ConstraintLayout>(
                        R.id.constraintLayout_settingsParentFrag_appIdContainer
                    )
                // Set the Visibility of App id
                appIdContainer.visibility = View.VISIBLE
                val appId = requireView().findViewById<TextView>(R.id.textView_settingsParentFrag_appId)
                appId.text = userDetails.playerId
                appIdContainer.setOnClickListener {
                    // Reads the playerId of the userDetails captured when this method ran, not a
                    // fresh copy.
                    val appIdValue = userDetails.playerId
                    if (appIdValue != null && context != null) copyAppIdToClipboard(
                        context!!,
                        appIdValue
                    )
                }

            }
        }
        // Everything below depends on the fetched or cached details, so it is skipped while they
        // are null.
        if (userDetailsResponse != null) {
            showLocation()
            val phoneNumber = userDetailsResponse!!.data?.phoneNumber
            if (phoneNumber != null) {
                val phoneNumberInputBox =
                    requireView().findViewById<EditText>(R.id.editText_settingsParentFrag_phoneNumber)
                phoneNumberInputBox.setText(phoneNumber)
                // Sets the tick icon to match the loaded value, so a valid stored number shows as
                // verified at once.
                validatePhoneNumber(phoneNumber)
            }
            // For users who signed in with a mobile number, the phone box is locked, so the saved
            // number keeps the server value.
            if (userDetailsResponse!!.data?.loginType != null && userDetailsResponse!!.data?.loginType == "mobile") {
                requireView().findViewById<EditText>(R.id.editText_settingsParentFrag_phoneNumber).isEnabled =
                    false
            }
            val email = userDetailsResponse!!.data?.emailId
            if (email != null) {
                val emailAddressInputBox =
                    requireView().findViewById<EditText>(R.id.editText_settingsParentFrag_emailId)
                emailAddressInputBox.setText(email)
                validateEmailAddress(email)
            }
            // Adds a language observer so later language changes reach the locale that gets saved.
            observeLiveData()
        }//end of if (userDetailsResponse != null)
    }

    /**
     * Watches the "language" preference. Each non-null value is written into data.locale, so the
     * next save carries the current language.
     */
    private fun observeLiveData() {
        SharedPreferenceLanguageLiveData(
            sessionManager.pref,
            "language"
        )
            .observe(this@SettingsParentFrag, Observer { session ->
                if (session != null) {
                    userDetailsResponse?.data?.locale = session
                    Log.d("bottomNave", session)
                }
            })
    }

    /**
     * Each field is copied from its box only if the server already had a value or the box is not
     * blank. A user with no email who leaves the box empty keeps null rather than sending "".
     * Clearing an existing email sends "".
     */
    private fun saveUserDetailsData() {
        var emailId = userDetailsResponse?.data?.emailId
        val emailAddressInputBox =
            requireView().findViewById<EditText>(R.id.editText_settingsParentFrag_emailId)
        if (emailId != null || emailAddressInputBox.text.isNotBlank()) {
            userDetailsResponse?.data?.emailId = emailAddressInputBox.text.toString()
        }

        val phoneNumberData = userDetailsResponse?.data?.phoneNumber
        val phoneNumberInputBox =
            requireView().findViewById<EditText>(R.id.editText_settingsParentFrag_phoneNumber)
        if (phoneNumberData != null || phoneNumberInputBox.text.isNotBlank()) {
            userDetailsResponse?.data?.phoneNumber = phoneNumberInputBox.text.toString()
        }


        customDialog.showDialog(false)
        // Only reached from the back-pressed observer, which checks that userDetailsResponse is
        // non-null first.
        val requestData = userDetailsResponse!!

        // A response, successful or not, navigates back to the profile; a failure shows the server
        // message (or a retry text) first. A network error takes the same path through the error
        // branch. Both branches dismiss the dialog.
        settingsViewModel.saveUserSettings(requestData)
            .observe(this@SettingsParentFrag, Observer { resp ->
                resp.response?.let { response ->
                    customDialog.dismissDialog()
                    val res = (response as EditUserDetailsResponse)
                    if (!res.success) {
                        val constraintLayout =
                            requireView().findViewById<ConstraintLayout>(R.id.constrintLayoutparentSettingsFrag_parent)
                        constraintLayout.showSnackbar(
                            res.message ?: getString(R.string.please_try_again),
                            -1
                        )
                    }
                    onBackPressed()
                }//end of response

                resp.error?.let {
                    customDialog.dismissDialog()
                    val constraintLayout =
                        requireView().findViewById<ConstraintLayout>(R.id.constrintLayoutparentSettingsFrag_parent)
                    constraintLayout.showSnackbar(
                        it.message ?: getString(R.string.please_try_again),
                        -1
                    )
                    onBackPressed()
                }//end of error

            })

    }//end of saveUserDetailsData

    /**
     * Pops up to and including any existing userProfileFrag before navigating to it, so only one
     * profile entry stays on the back stack. Does nothing once the view is gone.
     */
    fun onBackPressed() {
        var navOptions = NavOptions.Builder().setPopUpTo(R.id.userProfileFrag, true).build()
        view?.let { Navigation.findNavController(it).navigate(R.id.userProfileFrag, null, navOptions) }

    }

    /**
     * With city "Hanoi" and country "VN", the location_text format gets both values. With only
     * one, that one is shown alone. With neither, the text is set to null and the label is
     * cleared.
     */
    private fun showLocation() {
        userDetailsResponse?.let {
            val locationContainer =
                requireView().findViewById<TextView>(R.id.textView_settingsParentFrag_location)
            val loc = if (it.data?.city != null && it.data?.country != null) {
                getString(R.string.location_text, it.data?.city, it.data?.country)
            } else {
                if (it.data?.city != null) it.data?.city
                else it.data?.country
            }
            locationContainer.text = loc
        }
    }

    /**
     * Runs at most once per view, as guarded in init, so each listener and observer is added once.
     */
    private fun initListener() {
        val logoutButton = requireView().findViewById<Button>(R.id.button_settingsParentFrag_logoout)
        logoutButton.setOnClickListener {
            context?.let { ctx ->
                ctx.showLogoutConfirmDialog {
                    // Marks the token as logged out and clears local tables before
                    // logoutUserFromApp, so no stale data remains for the next user.
                    saveUserToken("logout")
                    settingsViewModel.deleteAllTables()
                    this@SettingsParentFrag.context?.logoutUserFromApp()
                    analytics.logAnalyticsEvent("logout_user", null)
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.imageView_settingsParentFragmoreOptions)
            .setOnClickListener {
                showPopupMenu(it)
            }
        val back_button =
            requireView().findViewById<ImageView>(R.id.imageView_settingsParentFrag_back)
        back_button.setOnClickListener {
            // The back arrow does not save by itself. Saving happens in the
            // onBackpressedUserDetails observer below when that flag becomes true.
            context?.let { LocaleWrapper().wrapWithLocale(it, sessionManager.getLanguage_code()) }
            activity?.onBackPressed()
        }

        requireView().findViewById<ConstraintLayout>(R.id.cardView_settingsParentFrag_rateUsContainer)
            .setOnClickListener {
                context?.let { it1 ->
                    it1.showRatingPopup {
                        // The callback passes "feedback", but openHelpSupport only logs its
                        // analytics event.
                        openHelpSupport("feedback")
                    }
                }

            }

        // Both watchers revalidate after every change, so the tick icons follow the text as the
        // user types. The programmatic setText calls in initSettingsView fire them as well.
        requireView().findViewById<EditText>(R.id.editText_settingsParentFrag_phoneNumber)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, i: Int, i2: Int, i3: Int) {

                }

                override fun onTextChanged(s: CharSequence?, i: Int, i2: Int, i3: Int) {

                }

                override fun afterTextChanged(s: Editable?) {


                    validatePhoneNumber(s.toString())
                }
            })
        requireView().findViewById<EditText>(R.id.editText_settingsParentFrag_emailId)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {


                    validateEmailAddress(s.toString())
                }

            })

        // Tapping the location row starts the permission and location chain.
        val locationContainer =
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_settingsParentFrag_locationContainer)
        locationContainer.setOnClickListener {
            getLastLocation()
        }

        requireView().findViewById<CardView>(R.id.cardView_settingsParentFrag_imageContainer)
            .setOnClickListener {
            }

        // A true value saves when details exist; the save then navigates on its own. Without
        // details there is nothing to send, so the fragment is popped from the activity's back
        // stack right away. False and null values are ignored.
        mainActivityViewModel.onBackpressedUserDetails.observe(this@SettingsParentFrag, Observer {
            if (it != null && it) {
                if (userDetailsResponse != null) {
                    saveUserDetailsData()
                } else {
                    activity?.let { act ->
                        act.supportFragmentManager?.let { fm ->
                            fm.popBackStackImmediate()
                        }
                    }
                }
            }
        })

    }

    /**
     * Uses INVISIBLE rather than GONE, so the tick keeps its space and the input layout does not
     * shift when validity changes.
     */
    private fun validatePhoneNumber(toString: String) {
        if (isValidPhoneNumber(toString)) {
            requireView().findViewById<ImageView>(R.id.imageView_settingsParentFrag_verifiedPhoneNumber).visibility =
                    View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.imageView_settingsParentFrag_verifiedPhoneNumber).visibility =
                    View.INVISIBLE
        }
    }

    private fun validateEmailAddress(toString: String) {
        if (isValidEmail(toString)) {
            requireView().findViewById<ImageView>(R.id.imageView_settingsParentFrag_verifiedemail).visibility =
                    View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.imageView_settingsParentFrag_verifiedemail).visibility =
                    View.INVISIBLE
        }

    }

    /**
     * Only logs an analytics event.
     */
    fun openHelpSupport(type: String) {
        analytics.logAnalyticsEvent("help_support", null)
    }

    /**
     * Each handled item returns true to consume the click. Unknown IDs return false, so the menu
     * framework can handle them.
     */
    private fun showPopupMenu(view: View) {
        context?.let {
            val popupMenu = PopupMenu(it, view)
            popupMenu.inflate(R.menu.settings_options_menu)
            popupMenu.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.settingsOptionsMenu_helpSupport -> {
                        analytics.logAnalyticsEvent("help_support", null)
                        openHelpSupport("help_support")
                        true
                    }
                    // Both links come from string resources and are opened through the context's
                    // openWebAddress helper.
                    R.id.settingsOptionsMenu_privacyPolicy -> {
                        context?.let { it3 ->
                            it3.openWebAddress(getString(R.string.velvitix_privacy_policy))

                        }
                        true
                    }
                    R.id.settingsOptionsMenu_termsService -> {
                        context?.let { it2 ->
                            it2.openWebAddress(getString(R.string.velvitix_terms_conditions))

                        }
                        true

                    }
                    R.id.settingsOptionsMenu_deleteAccount -> {
                        true

                    }
                    else -> false
                }
            }
            popupMenu.show()
        }
    }

    /**
     * Stops live updates whenever the screen leaves the foreground, so no callbacks arrive while
     * paused. It is a no-op if updates were never set up.
     */
    override fun onPause() {
        super.onPause()
        removelocationUpdates()
    }


    /**
     * Shows the dialog, then needs permission. If permission is missing, a request is made and
     * onRequestPermissionsResult calls this again. A cached last location is geocoded directly. A
     * null location or a failed lookup falls back to checkLocationSettings and live updates. The
     * client is assigned here, and startLocationUpdates relies on it.
     */
    private fun getLastLocation() {
        context?.let { context ->
            customDialog.showDialog(true)
            if (checkPermissionForLocation(context)) {
                try {
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
                    fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                        if (location != null) {
                            CoroutineScope(Dispatchers.Main).launch { parseLocation(location) }
                        } else {
                            checkLocationSettings()
                        }
                    }
                    fusedLocationClient.lastLocation.addOnFailureListener {
                        checkLocationSettings()
                    }
                } catch (e: SecurityException) {
                }
            }
        }

    }

    /**
     * Geocodes on the IO dispatcher and takes only the first address. Its locality becomes city,
     * its countryCode becomes country, and its postal code becomes areaCode through toIntOrNull,
     * so "70000" gives 70000 while a code with letters or spaces gives null. Coordinates are
     * stored longitude first, as in a GeoJSON Point.
     */
    private suspend fun parseLocation(location: Location) {
        try {
            val lat = location.latitude
            val lng = location.longitude
            val geocoder = Geocoder(context, Locale.getDefault())
            val addresses = withContext(Dispatchers.IO) { geocoder.getFromLocation(lat, lng, 1) }
            if (addresses != null) {
                if (addresses.isNotEmpty()) {
                    val city = addresses[0].locality
                    val countryCode = addresses[0].countryCode
                    val postalCode = addresses[0].postalCode
                    val coordinates = com.velvitix.android.data.remote.UserDetails.Location2(
                        listOf(lng, lat),
                        "Point"
                    )
                    userDetailsResponse?.data?.areaCode = postalCode?.toIntOrNull()
                    userDetailsResponse?.data?.location = coordinates
                    userDetailsResponse?.data?.city = city
                    userDetailsResponse?.data?.country = countryCode
                    customDialog.dismissDialog()
                    showLocation()
                    // Stops live updates after the first geocoded fix, so one tap produces one
                    // location result.
                    removelocationUpdates()
                    customDialog.dismissDialog()
                } else customDialog.dismissDialog()
            }

        } catch (e: Exception) {
            customDialog.dismissDialog()
        }

    }

    /**
     * Asks for a low-power request every 10 s, at most every 5 s. If the device settings allow it,
     * the callback is built and updates start. If they can be resolved, the system dialog is shown
     * with request code 101, and onActivityResult restarts the chain.
     */
    private fun checkLocationSettings() {
        locationRequest = LocationRequest.create()?.apply {
            interval = 10000
            fastestInterval = 5000
            priority = LocationRequest.PRIORITY_LOW_POWER
        }
        locationRequest?.let {
            val builder = LocationSettingsRequest.Builder().addLocationRequest(it)
            context?.let { Tcontext ->
                val client: SettingsClient = LocationServices.getSettingsClient(Tcontext)
                val task: Task<LocationSettingsResponse> =
                    client.checkLocationSettings(builder.build())

                task.addOnSuccessListener {
                    initLocationCallback()
                    startLocationUpdates()
                }

                task.addOnFailureListener { exception ->
                    if (exception is ResolvableApiException) {
                        try {
                            exception.startResolutionForResult(requireActivity(), 101)
                        } catch (sendEx: IntentSender.SendIntentException) {
                            // Ignore the error.
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the first fix of each batch and geocodes it on the main dispatcher. Empty or null
     * results are ignored.
     */
    fun initLocationCallback() {
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                locationResult?.let {
                    if (locationResult.locations.isNotEmpty()) {
                        val location = locationResult.locations[0]
                        CoroutineScope(Dispatchers.Main).launch { parseLocation(location) }
                    }
                }
            }
        }
    }

    /**
     * Starts only when the client, callback and request all exist. Callbacks are delivered on the
     * main looper.
     */
    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        if (::fusedLocationClient.isInitialized && ::locationCallback.isInitialized && locationRequest != null) {
            try {
                fusedLocationClient.requestLocationUpdates(
                    locationRequest,
                    locationCallback,
                    Looper.getMainLooper()
                )
            } catch (e: SecurityException) {
            }
        }

    }

    private fun removelocationUpdates() {
        if (::fusedLocationClient.isInitialized && ::locationCallback.isInitialized) {
            fusedLocationClient.removeLocationUpdates(locationCallback)
        }
    }


    /**
     * Below API 23, permissions are granted at install time, so it returns true. Otherwise it
     * checks coarse location and, if missing, requests fine location with code 100 and returns
     * false, so the caller stops until the result arrives. A null context gives false.
     */
    private fun checkPermissionForLocation(context: Context?): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context?.let { ctx ->
                if (ContextCompat.checkSelfPermission(
                        ctx,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions(
                        arrayOf(
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                        ), 100
                    )
                    return false
                } else return true
            } ?: return false
        } else return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // An empty results array, as when the request is cancelled, is ignored. A grant of the
        // first permission restarts the location chain; a denial shows a toast.
        if (requestCode == 100 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLastLocation()
            } else {
                Toast.makeText(context, "Permission Denied", Toast.LENGTH_SHORT).show()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a confirmed settings resolution (code 101 with RESULT_OK) restarts the location
        // chain. Any other result is ignored.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            getLastLocation()
        }
    }

}
