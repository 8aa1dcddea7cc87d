/*
 * Lets a signed-in user view and edit their profile and account settings. The screen is filled
 * from the session's cached GetUserDetailsResponse, or from a fetch when none is cached, and
 * saveProfile writes the field values back into the userDetails object before sending it to the
 * server. Leaving through the back arrow, the system back action or a true onlineStatus value runs
 * saveProfile, and its observer finishes the activity. Photos go from a permission check through
 * the cropper to an upload that appends the new name to the image list. Location goes from the
 * last known fix, or from a settings check and live updates, into a Geocoder lookup. Request codes
 * 100, 101 and 200 link the permission and settings requests to their result handlers.
 */
package com.velvitix.android.view.activities.profile

import android.Manifest
import android.app.Activity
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
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.R
import app.feed.adapter.EditProfileImageAdapter
import app.feed.adapter.InterestsAdapter
import app.feed.adapter.PhilosophyAdapter
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.UserDetails.Interest
import com.velvitix.android.data.remote.UserDetails.Location2
import com.velvitix.android.data.remote.UserDetails.MyPhilosophy
import app.network.schedule.ScheduleApiResponse
import app.user.response.EditUserDetailsResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.GenderPreference
import com.velvitix.android.utils_new.chatevents.ImageAction
import com.velvitix.android.utils_new.hideKeyboard
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.isValidEmail
import com.velvitix.android.utils_new.isValidPhoneNumber
import com.velvitix.android.utils_new.livedata.StringPrefLiveData
import com.velvitix.android.utils_new.logoutUserFromApp
import com.velvitix.android.utils_new.openWebAddress
import com.velvitix.android.utils_new.showLogoutConfirmDialog
import com.velvitix.android.utils_new.showPermissionExplanation
import com.velvitix.android.utils_new.showRatingPopup
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.showToast
import com.velvitix.android.utils_new.uploadToken
import com.velvitix.android.view.activities.BaseActivity
import com.velvitix.android.view.activities.settings.SettingsMenuActivity
import com.velvitix.android.view.fragments.settings.DeleteAccountConfirmFrag
import com.velvitix.android.view.fragments.settings.HelpSupportFrag
import com.velvitix.android.view.fragments.settings.LanguageSettingsFragment
import app.viewmodel.ChatFragViewModel
import app.viewmodel.PresenceViewModel
import app.viewmodel.ProfileViewModel
import app.viewmodel.SignupViewModel
import app.viewmodel.SupportViewModel
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Collections
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Several platform calls used here (startResolutionForResult, requestPermissions,
 * onActivityResult, onBackPressed) are deprecated APIs, so the warning is suppressed for the whole
 * class.
 */
@Suppress("DEPRECATION")
class UserEditProfileActivity : BaseActivity() {

    /**
     * Created lazily in fetchLastLocation. stopLocationUpdates needs both this client and
     * locationCallback to be non-null before it can unregister anything.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Built in requestLocationSettings and reused by startLocationUpdates. It stays null until the
     * settings path has run at least once.
     */
    private var locationRequest: LocationRequest? = null
    /**
     * Assigned only after the location settings check succeeds. Until then stopLocationUpdates
     * does nothing.
     */
    private var locationCallback: LocationCallback? = null
    /**
     * The profile being edited. Every editor reads from it and saveProfile writes into it. While
     * it is null, back navigation skips saving and leaves normally.
     */
    private var userDetails: GetUserDetailsResponse? = null

    /**
     * All view models come from ViewModelProvider(this), so they are scoped to this activity and
     * survive configuration changes together with it.
     */
    private val imageUploadViewModel by lazy {
        ViewModelProvider(this)[SignupViewModel::class.java]
    }

    private val userDetailsViewModel by lazy {
        ViewModelProvider(this)[ProfileViewModel::class.java]
    }

    private val settingsViewModel by lazy {
        ViewModelProvider(this)[SupportViewModel::class.java]
    }

    /**
     * A single shared dialog. Several flows show it, and each success, failure or pause path
     * dismisses it again.
     */
    private val loader by lazy {
        LoadingDialog(this)
    }

    private val commonViewModel by lazy {
        ViewModelProvider(this)[ChatFragViewModel::class.java]
    }

    /**
     * onlineStatus is forced to false when the model is first created. When setupViews starts
     * observing, the initial value therefore does not satisfy the true check, and no save is
     * triggered.
     */
    private val navigationViewModel by lazy {
        ViewModelProvider(this)[PresenceViewModel::class.java].apply { onlineStatus.value = false }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The locale is applied before super.onCreate so that the inflated layout and the strings
        // use the session language.
        val localeWrapper = LocaleWrapper()
        localeWrapper.wrapWithLocale(this, ServiceLocator.sessionComponent.language)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_user_edit_profile)

        // Analytics event for opening the profile fragment
        ServiceLocator.appComponent.logEvent("switch_to_editprofile",  null)
        ServiceLocator.appEventsLogger.logEvent("switch_to_editprofile")

        // Back button
        findViewById<AppCompatImageView>(R.id.imageView_userEditProfile_back).setOnClickListener {
            // The locale is re-applied before going back, because onBackPressed may save and show
            // a toast with localized text.
            val localeWrapper = LocaleWrapper()
            localeWrapper.wrapWithLocale(this, ServiceLocator.sessionComponent.language)
            onBackPressed()
        }

        // Fetch user details, either from local or API
        if (ServiceLocator.sessionComponent.userDetails != null) {
            // A cached profile skips the network, and the views are set up right away.
            userDetails = ServiceLocator.sessionComponent.userDetails
            setupViews()
        } else {
            // The dialog is shown with false, and it stays up until the fetch observer fires. If
            // the response is missing or success is false, setupViews is not called and no
            // listeners are attached.
            loader.showDialog(false)
            // A null id is passed to fetchById here. The result is cast to GetUserDetailsResponse
            // before its success flag is checked.
            userDetailsViewModel.fetchById(null).observe(this) {
                loader.dismissDialog()
                it.response?.let { response ->
                    if ((response as GetUserDetailsResponse).success) {
                        userDetails = response
                        setupViews()
                    }
                }
            }
        }
    }

    /**
     * Sets up the UI with user details data
     */
    private fun setupViews() {

        // Shared by both logout branches below. It clears the auth token first, then calls
        // uploadToken, deletes the local tables, marks presence offline, signs out and logs the
        // event, in that order.
        val logout={
            ServiceLocator.sessionComponent.authToken = null
            uploadToken("logout")
            settingsViewModel.deleteAllTables()
            navigationViewModel.setOnlinePresence(false)
            logoutUserFromApp()
            ServiceLocator.appComponent.logEvent("logout_user",  null)
        }

        // Logout button click listener
        findViewById<AppCompatButton>(R.id.button_settingsParentFrag_logoout).setOnClickListener {
            // The logout only runs after the user confirms in the dialog.
            showLogoutConfirmDialog {
                // The check compares is_active against false. A null scheduleData gives null ==
                // false, which is false, so an absent schedule also goes through the
                // deactivate-then-logout path below.
                if (ServiceLocator.sessionComponent.scheduleData?.is_active == false) {
                    logout()
                } else {
                    // Deactivation needs the server. When offline, the toast is shown and the
                    // confirm callback returns without logging out.
                    if (!isOnline()) {
                        this@UserEditProfileActivity.showToast(
                            getString(R.string.no_internet_found_check_your_connection_or_try_again),
                            Toast.LENGTH_LONG
                        )
                        return@showLogoutConfirmDialog
                    }

                    val oldSettings = ServiceLocator.sessionComponent.scheduleData

                    // When no schedule is stored, each parameter falls back to a default. For
                    // example, with scheduleData null the request sends matchGender as
                    // GenderPreference.MALE.event and call_time as "5PM-9PM".
                    val callGender =
                        oldSettings?.matchGender ?: GenderPreference.MALE.event

                    val callTime = oldSettings?.callTime ?: "5PM-9PM"
                    // The onboarding gender is upper-cased with Locale.US, so the result does not
                    // depend on the device's locale rules.
                    val userGender = ServiceLocator.sessionComponent.onboardingData?.userData?.gender?.uppercase(
                        Locale.US
                    ) ?: GenderPreference.MALE.event

                    // The map is mutable so that is_host can be added only for hosts. The map
                    // always carries is_active false.
                    val params = mutableMapOf<String, Any>(
                        Pair("is_active", false),
                        Pair(
                            "call_time",
                            callTime
                        ),
                        Pair("gender", userGender),
                        Pair("matchGender", callGender),
                        Pair("chat_type", 1),
                    )

                    if (ServiceLocator.sessionComponent.isHost) {
                        params["is_host"] = true
                    }

                    loader.showDialog(false)
                    // toggleActiveStatus may return null. In that case nothing is observed and the
                    // loader shown above is not dismissed by this path.
                    commonViewModel.toggleActiveStatus(params)
                        ?.observe(this@UserEditProfileActivity) {
                            loader.dismissDialog()
                            // The local session is cleared only after the server accepts the
                            // deactivation. If success is false, the user gets the connectivity
                            // toast and stays signed in.
                            it.response?.let { response ->
                                if ((response as ScheduleApiResponse).success) {
                                    logout()
                                } else {
                                    this@UserEditProfileActivity.showToast(
                                        getString(R.string.no_internet_found_check_your_connection_or_try_again),
                                        Toast.LENGTH_LONG
                                    )
                                }
                            }

                            // A transport error gives its own message, or a generic one when the
                            // message is null. The user stays logged in.
                            it.error?.let { error ->
                                this@UserEditProfileActivity.showToast(
                                    error.message
                                        ?: getString(R.string.oops_something_went_wrong),
                                    Toast.LENGTH_LONG
                                )
                            }
                        }
                }
            }
        }

        // Rate us click listener
        findViewById<ConstraintLayout>(R.id.cardView_settingsParentFrag_rateUsContainer).setOnClickListener {
            // The rating popup's callback opens help and support with the "feedback" source.
            showRatingPopup { openHelpSupport("feedback") }
        }

        // Options menu click listener
        findViewById<AppCompatImageView>(R.id.imageView_settingsParentFragmoreOptions).setOnClickListener {
            showOptionsMenu(it)
        }

        // Phone number text watcher
        findViewById<AppCompatEditText>(R.id.editText_settingsParentFrag_phoneNumber).addTextChangedListener(
            object :
                TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                // Each edit re-runs the validity check, so the phone tick follows the text as it
                // is typed.
                override fun afterTextChanged(s: Editable?) {
                    updatePhoneVerifiedIcon(s.toString())
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            })

        // Email text watcher
        findViewById<AppCompatEditText>(R.id.editText_settingsParentFrag_emailId).addTextChangedListener(
            object :
                TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                // The email tick is kept in step with the text in the same way.
                override fun afterTextChanged(s: Editable?) {
                    updateEmailVerifiedIcon(s.toString())
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            })

        // Location container click listener
        findViewById<ConstraintLayout>(R.id.constraintLayout_settingsParentFrag_locationContainer).setOnClickListener {
            // Tapping the location row starts the permission → last location → settings → updates
            // chain in fetchLastLocation.
            fetchLastLocation()
        }

        // App ID container click listener
        val id = ServiceLocator.sessionComponent.userData
        // The App ID row is only made visible when the session holds user details. Otherwise it
        // keeps its layout visibility and gets no click listener.
        if (id?.userDetails != null) {
            val details = id.userDetails!!
            findViewById<ConstraintLayout>(R.id.constraintLayout_settingsParentFrag_appIdContainer).visibility =
                View.VISIBLE
            val idTv = findViewById<TextView>(R.id.textView_settingsParentFrag_appId)
            idTv.text = details.playerId
            // Tapping the row copies the player id shown in it.
            findViewById<ConstraintLayout>(R.id.constraintLayout_settingsParentFrag_appIdContainer).setOnClickListener {
                copyAppIdToClipboard(this, details.playerId)
            }
        }

        // Populate fields with user data
        if (userDetails != null) {
            // Each populating step also calls its icon or label updater, because setting text
            // programmatically here happens before the TextWatchers matter for the initial state.
            updateLocationText()
            userDetails!!.data?.phoneNumber?.let {
                findViewById<AppCompatEditText>(R.id.editText_settingsParentFrag_phoneNumber).setText(
                    it
                )
                updatePhoneVerifiedIcon(it)
            }

            // A profile whose loginType is "mobile" keeps its phone number read-only.
            if (userDetails!!.data?.loginType == "mobile") {
                findViewById<AppCompatEditText>(R.id.editText_settingsParentFrag_phoneNumber).isEnabled =
                    false
            }
            userDetails!!.data?.emailId?.let {
                findViewById<AppCompatEditText>(R.id.editText_settingsParentFrag_emailId).setText(it)
                updateEmailVerifiedIcon(it)
            }
            // Starts mirroring the language preference into the profile's locale, so the current
            // language is sent with the next save.
            observeLanguage()
        }

        // User images setup
        if (userDetails != null) {
            // The adapter and the drag helper share the same images list. Reordering, deleting and
            // uploading all change that list in place, and saveProfile sends it in that order.
            userDetails!!.data?.images?.let { images ->
                val imagesAdapter = EditProfileImageAdapter(
                    Glide.with(this),
                    images
                ) { position, event -> handleImageAction(position, event) }

                findViewById<RecyclerView>(R.id.recyclerView_editUserProfile_Images).adapter =
                    imagesAdapter
                findViewById<RecyclerView>(R.id.recyclerView_editUserProfile_Images).layoutManager =
                    GridLayoutManager(this, 3)

                // Drag-to-reorder in a 3-column grid. Swiping is disabled by ImageReorderCallback.
                val itemTouchHelper = ItemTouchHelper(ImageReorderCallback(images, imagesAdapter))
                itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView_editUserProfile_Images))
            }
        }

        // Interests setup
        if (userDetails != null) {
            // The list is cast to MutableList so that InterestClickListener can remove entries
            // from the same list the adapter shows.
            userDetails!!.data?.interests?.let { interests ->
                findViewById<RecyclerView>(R.id.recyclerView_editUserProfile_interestsRecycler).adapter =
                    InterestsAdapter(
                        this,
                        interests,
                        // A tap on an interest of the profile removes it; one not on it opens the add screen.
                        InterestClickListener(interests as MutableList<Interest>, this).let { listener ->
                            { position: Int -> if (interests[position].selected) listener.onRemoveInterestClick(position) else listener.onAddInterestClick() }
                        }
                    )
                // The flex layout wraps interest chips onto new rows and spaces them evenly within
                // each row.
                val layoutManager = FlexboxLayoutManager(this).apply {
                    flexDirection = FlexDirection.ROW
                    flexWrap = FlexWrap.WRAP
                    justifyContent = JustifyContent.SPACE_AROUND
                }
                findViewById<RecyclerView>(R.id.recyclerView_editUserProfile_interestsRecycler).layoutManager =
                    layoutManager
            }
        }

        // Philosophy setup
        if (userDetails != null) {
            // A new PhilosophyClickListener is built on each tap. It works on the same philosophy
            // list the adapter displays.
            userDetails!!.data?.myPhilosophy?.let { philosophy ->
                findViewById<RecyclerView>(R.id.recyclerView_editUserProfile_philosophyRecycler).adapter =
                    PhilosophyAdapter(
                        this,
                        philosophy,
                        true,
                        { position, _ ->
                            PhilosophyClickListener(philosophy as MutableList<MyPhilosophy>, this).run {
                                // A selected item is removed in place. Tapping an unselected item
                                // opens the add screen instead.
                                if (philosophy[position].selected) onRemovePhilosophyClick(position) else onAddPhilosophyClick()
                            }
                        }
                    )
                findViewById<RecyclerView>(R.id.recyclerView_editUserProfile_philosophyRecycler).layoutManager =
                    LinearLayoutManager(this)
            }
        }

        // User name setup
        if (userDetails != null) {
            userDetails!!.data?.name?.let {
                findViewById<TextView>(R.id.editText_editUserProfile_userName).text = it
            }
        }

        // Bio setup
        if (userDetails != null) {
            userDetails!!.data?.aboutMe?.let {
                findViewById<AppCompatEditText>(R.id.editText_editUserProfile_bio).setText(it)
            }
        }

        // Height setup
        findViewById<AppCompatSeekBar>(R.id.seekBar_editUserProfile_height).max = 36
        // The bar counts inches above 4 feet, and max 36 gives a range of 4'0 to 7'0.
        findViewById<AppCompatSeekBar>(R.id.seekBar_editUserProfile_height).incrementProgressBy(1)
        findViewById<AppCompatSeekBar>(R.id.seekBar_editUserProfile_height)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    updateHeightText(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        // The listener is attached before the stored height is applied, so applyHeightString's
        // progress change also refreshes the label.
        if (userDetails?.data?.height != null) {
            applyHeightString(userDetails?.data?.height)
        }

        // Age setup
        findViewById<AppCompatSeekBar>(R.id.seekBar_editUserProfile_age).isEnabled = false
        // The age bar is display-only (disabled). Its progress mirrors the stored age, capped at a
        // max of 100.
        findViewById<AppCompatSeekBar>(R.id.seekBar_editUserProfile_age).max = 100
        userDetails?.data?.age?.toInt()?.let {
            findViewById<AppCompatSeekBar>(R.id.seekBar_editUserProfile_age).progress = it
            findViewById<TextView>(R.id.textView_editUserProfile_age).text = it.toString()
        }

        // School/College setup
        if (userDetails != null) {
            userDetails!!.data?.school?.let {
                findViewById<AppCompatEditText>(R.id.editText_editUserProfile_schoolCollege).setText(
                    it
                )
            }
        }

        // Job setup
        if (userDetails != null) {
            userDetails!!.data?.jobTitle?.let {
                findViewById<AppCompatEditText>(R.id.editText_editUserProfile_jobTitle).setText(it)
            }
        }

        // Save on exit
        navigationViewModel.onlineStatus.observe(this) {
            // Any later true value on onlineStatus acts like leaving the screen: it saves when a
            // profile is loaded, and otherwise goes back.
            if (it == true) {
                if (userDetails != null) {
                    saveProfile()
                } else {
                    onBackPressed()
                }
            }
        }

        // Hide keyboard on touch outside EditText
        findViewById<NestedScrollView>(R.id.nestedScrollView_editUserProfile).setOnTouchListener { v, event
            ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                // On any touch-down in the scroll area, the keyboard is hidden before the touch is
                // handled.
                hideKeyboard(
                    findViewById(R.id.nestedScrollView_editUserProfile)
                )
            }
            // The event is still passed to the view's own onTouchEvent so that scrolling keeps
            // working.
            v?.onTouchEvent(event) ?: true
        }

        // Language container setup
        val countries = resources.getStringArray(R.array.all_codes)
        // all_codes and all_languages are parallel arrays. The label shows the language at the
        // same index as the session's code, and it keeps the layout text when no code matches.
        val languages =
            resources.getStringArray(R.array.all_languages)
        countries.forEachIndexed { index, s ->
            if (ServiceLocator.sessionComponent.language == s) {
                findViewById<TextView>(R.id.textView_settingsParentFrag_languageContainer).text =
                    languages[index]
            }
        }
        // The session is told which fragment to use by class name before SettingsMenuActivity
        // starts. The same pattern is used for delete account and help.
        findViewById<ConstraintLayout>(R.id.constraintLayout_settingsParentFrag_languageContainer).setOnClickListener {
            ServiceLocator.sessionComponent.settingsFragment = LanguageSettingsFragment::class.java.name
            startActivity(Intent(this, SettingsMenuActivity::class.java))
        }
    }

    /**
     * Updates the location text with city and country information
     */
    private fun updateLocationText() {
        // City and country are combined through R.string.location_text when both exist. Otherwise
        // whichever one is present is shown, and the label is empty when both are null.
        userDetails?.let {
            val location = findViewById<TextView>(R.id.textView_settingsParentFrag_location)
            location.text = when {
                it.data?.city != null && it.data?.country != null -> getString(
                    R.string.location_text,
                    it.data?.city,
                    it.data?.country
                )
                it.data?.city != null -> it.data?.city
                else -> it.data?.country
            }
        }
    }

    /**
     * Shows options menu with delete account, help/support, privacy policy and terms options
     */
    private fun showOptionsMenu(v: View) {
        val popup = PopupMenu(this, v)
        popup.inflate(R.menu.settings_options_menu)
        // Returning true marks the click as handled. Unknown ids return false and fall through to
        // default handling.
        popup.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.settingsOptionsMenu_deleteAccount -> {
                    ServiceLocator.sessionComponent.settingsFragment = DeleteAccountConfirmFrag::class.java.name
                    startActivity(Intent(this, SettingsMenuActivity::class.java))
                    true
                }

                R.id.settingsOptionsMenu_helpSupport -> {
                    ServiceLocator.appComponent.logEvent("help_support", null)
                    openHelpSupport("help_support")
                    true
                }

                R.id.settingsOptionsMenu_privacyPolicy -> {
                    openWebAddress(getString(R.string.velvitix_privacy_policy))
                    true
                }

                R.id.settingsOptionsMenu_termsService -> {
                    openWebAddress(getString(R.string.velvitix_terms_conditions))
                    true
                }

                else -> false
            }
        }
        popup.show()
    }

    /**
     * Updates the phone verified icon visibility based on validity
     */
    private fun updatePhoneVerifiedIcon(s: String) {
        val verifiedIcon = findViewById<AppCompatImageView>(R.id.imageView_settingsParentFrag_verifiedPhoneNumber)
        verifiedIcon.apply {
            // INVISIBLE rather than GONE keeps the icon's space, so the field does not shift as
            // validity changes.
            if (isValidPhoneNumber(s)) visibility = View.VISIBLE else visibility =
                View.INVISIBLE
        }
    }

    /**
     * Updates the email verified icon visibility based on validity
     */
    private fun updateEmailVerifiedIcon(s: String) {
        val verifiedIcon = findViewById<AppCompatImageView>(R.id.imageView_settingsParentFrag_verifiedemail)
        verifiedIcon.apply {
            if (isValidEmail(s)) visibility = View.VISIBLE else visibility = View.INVISIBLE
        }
    }

    /**
     * Fetches the last known location of the device
     */
    private fun fetchLastLocation() {
        // The loader is shown before the permission check. The request path returns early and
        // picks up again from onRequestPermissionsResult with code 100.
        loader.showDialog(true)
        if (!checkLocationPermission(this)) return
        try {
            // The client is created again on each fetch and stored in the field, because
            // stopLocationUpdates needs it.
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            // A cached fix is geocoded directly. With no cached fix, live updates are requested
            // through the settings check.
            fusedLocationClient!!.lastLocation.addOnSuccessListener { location ->
                if (location != null) {
                    // onLocationReceived suspends for the Geocoder call, so it runs in a coroutine
                    // started on the main dispatcher.
                    CoroutineScope(Dispatchers.Main).launch { onLocationReceived(location) }
                } else {
                    requestLocationSettings()
                }
            }
            // A failed lastLocation task takes the same settings path as a missing fix.
            fusedLocationClient!!.lastLocation.addOnFailureListener {
                requestLocationSettings()
            }
        } catch (e: SecurityException) {
            return
        }
    }

    /**
     * Handles the location update result
     */
    private suspend fun onLocationReceived(location: Location) {
        // Any exception during geocoding dismisses the loader and leaves the stored location
        // unchanged.
        try {
            val lat = location.latitude
            val lon = location.longitude
            // The Geocoder uses the device locale, so the city names follow the system language.
            val gcd = Geocoder(this, Locale.getDefault())
            // getFromLocation blocks, so it runs on the IO dispatcher. Only the first address is
            // requested.
            val addresses = withContext(Dispatchers.IO) { gcd.getFromLocation(lat, lon, 1) }
            if (addresses != null) {
                if (addresses.isNotEmpty()) {
                    val cityName = addresses[0].locality
                    val countryCode = addresses[0].countryCode
                    // When the address has no postal code, a fixed fallback string is used
                    // instead.
                    val pinCode = addresses[0].postalCode ?: "11001"

                    // The coordinates list is ordered longitude first, then latitude, as GeoJSON
                    // Point requires.
                    val geoLocation = Location2(
                        coordinates = listOf(lon, lat), type = "Point"
                    )
                    // toIntOrNull turns a postal code with letters or other non-digits into a null
                    // area code rather than throwing.
                    userDetails?.data?.areaCode = pinCode.toIntOrNull()
                    userDetails?.data?.location = geoLocation
                    userDetails?.data?.city = cityName
                    userDetails?.data?.country = countryCode
                    loader.dismissDialog()
                    updateLocationText()
                    // Once a fix has been turned into an address, live updates are stopped, so a
                    // single result is enough.
                    stopLocationUpdates()
                    loader.dismissDialog()
                } else {
                    loader.dismissDialog()
                }
            }
        } catch (e: Exception) {
            loader.dismissDialog()
        }
    }

    /**
     * Requests location settings to enable location services
     */
    @Suppress("DEPRECATION")
    private fun requestLocationSettings() {
        // Built with the deprecated create() factory. The request asks for low-power fixes every
        // 10 s, and no more often than every 5 s.
        locationRequest = LocationRequest.create()?.apply {
            interval = 10000
            fastestInterval = 5000
            priority = LocationRequest.PRIORITY_LOW_POWER
        }

        if (locationRequest != null) {
            val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest!!)
            val settingsClient = LocationServices.getSettingsClient(this)
            val task = settingsClient.checkLocationSettings(builder.build())
            // The settings satisfy the request, so the callback is built before updates start,
            // because startLocationUpdates returns early without one.
            task.addOnSuccessListener {
                createLocationCallback()
                startLocationUpdates()
            }
            // Failures the user can resolve open the system dialog under code 101.
            // onActivityResult retries fetchLastLocation on RESULT_OK. Other failures are ignored.
            task.addOnFailureListener { e ->
                if (e is ResolvableApiException) {
                    try {
                        @Suppress("DEPRECATION") e.startResolutionForResult(
                            this, 101
                        )
                    } catch (sendEx: IntentSender.SendIntentException) {
                    }
                }
            }
        }
    }

    private fun stopLocationUpdates() {
        // Unregisters the callback when both a client and a callback exist. It is called after a
        // fix is received and from onPause.
        if (fusedLocationClient != null && locationCallback != null) fusedLocationClient!!.removeLocationUpdates(
            locationCallback!!
        )
    }

    /**
     * Each delivered result is handed to onLocationReceived. Only the first location in the batch
     * is used.
     */
    private fun createLocationCallback() {
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                val location = locationResult?.locations
                if (!location.isNullOrEmpty()) {
                    CoroutineScope(Dispatchers.Main).launch { onLocationReceived(location[0]) }
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun startLocationUpdates() {
        // Requires the client, callback and request that the earlier steps set up. Missing
        // permission throws SecurityException, which ends the attempt quietly.
        if (fusedLocationClient == null || locationCallback == null || locationRequest == null) return
        try {
            // Updates are delivered on the main looper, so the callback's coroutine launch starts
            // from the UI thread.
            @Suppress("DEPRECATION")
            fusedLocationClient!!.requestLocationUpdates(
                locationRequest!!, locationCallback!!, Looper.getMainLooper()
            )
        } catch (e: SecurityException) {
            return
        }
    }

    /**
     * Saves the user profile data to the server
     */
    private fun saveProfile() {
        // The loader goes up first and stays until UserDetailsSaveObserver or the offline branch
        // dismisses it.
        loader.showDialog(false)
        userDetails?.let {
            // The email is only overwritten when the profile already had one, or when the field
            // has text. A null email stays null for a blank field, while an existing email cleared
            // in the field is stored as "".
            if (it.data?.emailId != null || !findViewById<AppCompatEditText>(R.id.editText_settingsParentFrag_emailId).text.isNullOrBlank()) {
                it.data?.emailId =
                    findViewById<AppCompatEditText>(R.id.editText_settingsParentFrag_emailId).text.toString()
                        .trim()
            }
            // The phone number follows the same rule as the email.
            if (it.data?.phoneNumber != null || !findViewById<AppCompatEditText>(R.id.editText_settingsParentFrag_phoneNumber).text.isNullOrBlank()) {
                it.data?.phoneNumber =
                    findViewById<AppCompatEditText>(R.id.editText_settingsParentFrag_phoneNumber).text.toString()
                        .trim()
            }

            // Name, bio and height are written only when the name field is not blank. A blank name
            // leaves all three as they were.
            if (findViewById<TextView>(R.id.editText_editUserProfile_userName).text.toString().isNotEmpty() && !findViewById<TextView>(
                    R.id.editText_editUserProfile_userName
                ).text.toString().isBlank()
            ) {
                it.data?.name =
                    findViewById<TextView>(R.id.editText_editUserProfile_userName).text.toString()
                it.data?.aboutMe =
                    findViewById<AppCompatEditText>(R.id.editText_editUserProfile_bio).text.toString()
                if (!findViewById<TextView>(R.id.textView_editUserProfile_height).text.isNullOrEmpty() && !findViewById<TextView>(
                        R.id.textView_editUserProfile_height
                    ).text.isNullOrBlank()
                ) {
                    // Height text is "feet'inches"; it is stored as decimal feet
                    val heightText = findViewById<TextView>(R.id.textView_editUserProfile_height)
                        .text.split("'")
                    // The inches are converted at 1/12 foot each. For example, "5'2" gives 5 + 2 ×
                    // 0.0833… ≈ 5.1667.
                    val height = "${heightText[0].toInt() * 1.0f + heightText[1].toInt() * 0.083333336f}"
                    // The "#.##" pattern with US symbols always uses a dot separator and at most
                    // two decimals. For example, 5.1667 becomes "5.17".
                    val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
                    val fHeight = df.format(height.toFloat())
                    // Whole values come out without a dot, so they are padded. For example, "6'0"
                    // gives "6", which is stored as "6.00".
                    it.data?.height = if (!fHeight.contains(".")) {
                        "$fHeight.00"
                    } else {
                        fHeight
                    }
                }
            }

            // School and job are always overwritten, even with empty text.
            it.data?.school =
                findViewById<AppCompatEditText>(R.id.editText_editUserProfile_schoolCollege).text.toString()
            it.data?.jobTitle =
                findViewById<AppCompatEditText>(R.id.editText_editUserProfile_jobTitle).text.toString()

            loader.showDialog(false)
            // When online, the edited object is sent, and the observer finishes the activity
            // whether the save succeeds or fails.
            if (isOnline()) {
                userDetailsViewModel.updateUserDetails(it).observe(this, UserDetailsSaveObserver(it, this))
            } else {
                // When offline, the edits stay only in the in-memory userDetails. A snackbar
                // explains this, the keyboard is hidden and the screen closes.
                loader.dismissDialog()
                findViewById<CoordinatorLayout>(R.id.coordinatorLayout_userEditProfile_parent).showSnackbar(
                    getString(R.string.no_internet_found_check_your_connection_or_try_again),
                    Snackbar.LENGTH_SHORT
                )
                hideKeyboard(
                    findViewById(R.id.constraintLayout_editUserProfile_aboutMeContainer)
                )
                finish()
            }
        }
    }

    /**
     * Updates the height text display
     */
    private fun updateHeightText(progress: Int) {
        // Each 12 steps of progress add a foot. For example, progress 14 gives 4 + 14 / 12 = 5
        // feet and 14 % 12 = 2 inches, shown as "5'2".
        val feet = 4 + (progress / 12)
        val inches = progress % 12

        findViewById<TextView>(R.id.textView_editUserProfile_height).text =
            "${"$feet'$inches"}"
    }

    // Inner classes for handling complex lambdas
    private inner class InterestClickListener(
        private val interests: MutableList<Interest>, private val activity: Activity
    ) {
        /**
         * Edits the same list the interests adapter displays, then redraws the whole list. An
         * out-of-range position is ignored.
         */
        fun onRemoveInterestClick(position: Int) {
            try {
                interests.removeAt(position)
                findViewById<RecyclerView>(R.id.recyclerView_editUserProfile_interestsRecycler).adapter?.notifyDataSetChanged()
            } catch (e: IndexOutOfBoundsException) {
            }
        }

        fun onAddInterestClick() {
            // Records this activity as the source before opening AddInterestsActivity. CLEAR_TOP
            // reuses an existing instance in the task.
            ServiceLocator.sessionComponent.addInterestScreenSource = UserEditProfileActivity::class.java.name
            startActivity(
                Intent(
                    activity, AddInterestsActivity::class.java
                ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }
    }

    private inner class PhilosophyClickListener(
        private val philosophies: MutableList<MyPhilosophy>, private val activity: Activity
    ) {
        /**
         * Mirrors the interest handler: it removes the item in place from the displayed list,
         * redraws, and ignores a stale position.
         */
        fun onRemovePhilosophyClick(position: Int) {
            try {
                philosophies.removeAt(position)
                findViewById<RecyclerView>(R.id.recyclerView_editUserProfile_philosophyRecycler).adapter?.notifyDataSetChanged()
            } catch (e: IndexOutOfBoundsException) {
            }
        }

        /**
         * Marks this screen as the source and opens AddPhilosophiesActivity with CLEAR_TOP, like
         * the interest flow.
         */
        fun onAddPhilosophyClick() {
            ServiceLocator.sessionComponent.addPhilosophyScreenSource =
                UserEditProfileActivity::class.java.name
            startActivity(
                Intent(
                    activity, AddPhilosophiesActivity::class.java
                ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }
    }

    /**
     * Lets the user reorder profile images by dragging them
     */
    private class ImageReorderCallback(
        private val images: MutableList<String>, private val adapter: EditProfileImageAdapter
    ) : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END, 0
    ) {
        /**
         * The backing list is swapped before the adapter is notified, so the saved order matches
         * what is on screen after each drag step.
         */
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val from = viewHolder.adapterPosition
            val to = target.adapterPosition
            Collections.swap(images, from, to)
            adapter.notifyItemMoved(from, to)
            return true
        }

        /**
         * Swipe directions are 0 in the constructor, so this is never reached by a swipe.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
    }

    /**
     * Ties an upload response to the generated image name and the cropped file it came from.
     */
    private inner class ImageUploadObserver(
        private val imageUrl: String, private val activity: Activity, private val imageFile: File
    ) : Observer<ApiResponse> {
        override fun onChanged(data: ApiResponse) {
            loader.dismissDialog()
            // On success the generated name is appended to the profile's images, the grid is
            // refreshed and the local cropped file is deleted. It is saved with the rest of the
            // profile later.
            data.response?.let {
                userDetails?.data?.images?.add(imageUrl)
                findViewById<RecyclerView>(R.id.recyclerView_editUserProfile_Images).adapter?.notifyDataSetChanged()
                imageFile.delete()
            }

            // An error only shows a snackbar. The file is kept and the image list is unchanged.
            data.error?.let {
                findViewById<CoordinatorLayout>(R.id.coordinatorLayout_userEditProfile_parent).showSnackbar(
                    activity.getString(R.string.no_internet_found_check_your_connection_or_try_again),
                    Snackbar.LENGTH_SHORT
                )
            }
        }
    }

    /**
     * Handles the save result. Every branch that has a response or an error ends by finishing the
     * activity.
     */
    private inner class UserDetailsSaveObserver(
        private val userDetail: GetUserDetailsResponse?, private val activity: Activity
    ) : Observer<ApiResponse> {
        override fun onChanged(data: ApiResponse) {
            loader.dismissDialog()
            data.let {
                it.response?.let {
                    // The response is cast to EditUserDetailsResponse. An unsuccessful save shows
                    // its message, or a fallback, and still closes the screen.
                    if ((it as EditUserDetailsResponse).success) {
                        activity.showToast(
                            activity.getString(R.string.profile_saved_successfully),
                            Toast.LENGTH_LONG
                        )
                        // finish() rather than onBackPressed, which would save again.
                        finish()
                    } else {
                        findViewById<CoordinatorLayout>(R.id.coordinatorLayout_userEditProfile_parent).showSnackbar(
                            it.message
                                ?: getString(R.string.no_internet_found_check_your_connection_or_try_again),
                            Snackbar.LENGTH_SHORT
                        )
                        finish()
                    }
                }

                // An error has no response to show, so its message is displayed before closing.
                it.error?.let {
                    findViewById<CoordinatorLayout>(R.id.coordinatorLayout_userEditProfile_parent).showSnackbar(
                        it.message
                            ?: getString(R.string.no_internet_found_check_your_connection_or_try_again),
                        Snackbar.LENGTH_SHORT
                    )
                    finish()
                }
            }
        }
    }

    /**
     * Requests camera permissions
     */
    private fun requestCameraPermissions() {
        // Below Android M permissions are granted at install time, so the cropper opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Every permission from cameraPermissions must already be granted before the
                // cropper opens.
                if (cameraPermissions().all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
                    startImageCrop()
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) or ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    // If either permission was denied before, an explanation is shown first, and
                    // the request is made from its confirm callback.
                    showPermissionExplanation(
                        getString(R.string.camera_permission_explanation)
                    ) {
                        @Suppress("DEPRECATION") requestPermissions(
                            cameraPermissions(), 200
                        )
                    }
                } else {
                    // The request is made under code 200. onRequestPermissionsResult calls back
                    // into this method when every permission is granted, and the check above then
                    // passes.
                    @Suppress("DEPRECATION") requestPermissions(
                        cameraPermissions(), 200
                    )
                }
            } catch (e: NullPointerException) {
            }
        } else {
            startImageCrop()
        }
    }

    // Storage access is asked for only below API 29; from then on only the camera is needed.
    private fun cameraPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) arrayOf(Manifest.permission.CAMERA)
        else arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    /**
     * Handles image actions from the images adapter
     */
    private fun handleImageAction(position: Int, event: String?) {
        // Only the add and delete events are handled. Any other event string is ignored.
        when (event) {
            // Adding goes through the permission check, then the cropper, then onActivityResult
            // and uploadProfileImage.
            ImageAction.ADD_IMAGE.event -> requestCameraPermissions()
            ImageAction.DELETE_IMAGE.event -> {
                try {
                    if (userDetails == null) return
                    // Removes the image at position from the shared list, then redraws the grid.
                    // An IndexOutOfBoundsException from the removal is caught and ignored.
                    if (position <= (userDetails!!.data?.images?.size ?: 0)) userDetails!!.data?.images?.removeAt(
                        position
                    )
                    findViewById<RecyclerView>(R.id.recyclerView_editUserProfile_Images).adapter?.notifyDataSetChanged()
                } catch (e: IndexOutOfBoundsException) {
                }
            }
        }
    }

    private fun uploadProfileImage(file: File) {
        // Without a player id in the session, nothing is uploaded and no loader is shown.
        ServiceLocator.sessionComponent.userData?.userDetails?.playerId?.let { playerId ->
            loader.showDialog(false)
            // The image name joins the player id and the current millisecond time. For example,
            // player "p1" at 1000 ms gives "profile_p1_1000".
            val imageUrl = "profile_${playerId}_${System.currentTimeMillis()}"
            imageUploadViewModel.uploadProfilePhoto(file, imageUrl)
                .observe(this, ImageUploadObserver(imageUrl, this, file))
        }
    }

    private fun observeLanguage() {
        // Observes the "language" key of the user preferences, so changes made in the language
        // settings reach the open profile.
        val langLivedata = StringPrefLiveData(ServiceLocator.sessionComponent.userPrefs, "language")
        langLivedata.observe(this) { lang ->
            lang?.let {
                // Null values are skipped, so the locale keeps its last non-null language.
                userDetails?.data?.locale = it
            }
        }
    }

    private fun checkLocationPermission(context: Context?): Boolean {
        // Only coarse location is checked, but both fine and coarse are requested under code 100.
        // A null context counts as not permitted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context != null) {
                if (ContextCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    @Suppress("DEPRECATION") requestPermissions(
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 100
                    )
                    // Returns false after asking, so the caller stops. The fetch restarts from the
                    // permission result.
                    return false
                }
            } else return false
        }
        return true
    }

    private fun applyHeightString(src: String?) {
        // This reverses saveProfile's conversion. For example, "5.17" gives (1.17 × 12) = 14.04,
        // which rounds to progress 14, shown as "5'2". Text that is not a number is ignored.
        if (src != null) {
            try {
                // Height is stored in feet; the seek bar counts inches above 4 feet
                val progress = ((src.toFloat() - 4) * 12).roundToInt()
                findViewById<AppCompatSeekBar>(R.id.seekBar_editUserProfile_height).progress = progress
                // Update display
                updateHeightText(progress)
            } catch (e: NumberFormatException) {
            }
        }
    }

    private fun copyAppIdToClipboard(context: Context, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is "app id". A null player id is passed through as the clip text.
        val clip = ClipData.newPlainText("app id", text)
        clipboard.setPrimaryClip(clip)

        findViewById<CoordinatorLayout>(R.id.coordinatorLayout_userEditProfile_parent).showSnackbar(
            context.getString(R.string.app_id_copied),
            Snackbar.LENGTH_SHORT
        )
    }

    /**
     * Opens the image cropper with a square aspect ratio
     */
    private fun startImageCrop() {
        val builder = CropImage.activity()
        builder.setGuidelines(CropImageView.Guidelines.ON)
        // A 1:1 aspect ratio makes every uploaded photo square. The result returns to
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        builder.setAspectRatio(1, 1)
        builder.start(this)
    }

    private fun openHelpSupport(source: String) {
        ServiceLocator.appComponent.logEvent("help_support",  null)
        // The source string is stored so the help fragment opened in SettingsMenuActivity can tell
        // "feedback" apart from "help_support".
        ServiceLocator.sessionComponent.setHelpSupportFragType(source)
        ServiceLocator.sessionComponent.settingsFragment = HelpSupportFrag::class.java.name
        startActivity(Intent(this, SettingsMenuActivity::class.java))
    }

    override fun onRestart() {
        super.onRestart()
        // The flag is cleared before recreate, so a settings change causes one rebuild rather than
        // one on every restart.
        if (ServiceLocator.sessionComponent.fetchSettings) {
            ServiceLocator.sessionComponent.fetchSettings = false
            recreate()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the location label is refreshed after a configuration change; the views and their
        // listeners stay bound, because the activity handles the change itself instead of being
        // recreated.
        updateLocationText()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handle image cropping result
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Only the cropper's request code is handled here. A successful crop with a file path
            // starts the upload, while a crop error shows its message or a fallback.
            val result = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                result.uri?.path?.let { path ->
                    uploadProfileImage(File(path))
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
                findViewById<CoordinatorLayout>(R.id.coordinatorLayout_userEditProfile_parent).showSnackbar(
                    error?.message ?: getString(R.string.select_different_image),
                    Snackbar.LENGTH_SHORT
                )
            }
        }

        // Handle location settings result
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // After the user fixes the location settings under code 101, the whole fetch is
            // retried from the cached-location step.
            fetchLastLocation()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Handle camera and storage permissions
        if (requestCode == 200 && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            // With all camera permissions granted, requestCameraPermissions runs again, and its
            // check now opens the cropper.
            requestCameraPermissions()
        }

        // Handle location permissions
        if (requestCode == 100 && grantResults.isNotEmpty()) {
            // Either coarse or fine being granted is enough to retry, matching
            // checkLocationPermission, which only checks coarse.
            if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
                fetchLastLocation()
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Dismisses the loader and stops location updates
     */
    override fun onPause() {
        super.onPause()
        loader.dismissDialog()
        // Live location updates are stopped whenever the screen pauses. They are only restarted by
        // a new location fetch.
        stopLocationUpdates()
        loader.dismissDialog()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Selects the profile navigation item before leaving, whether or not a save follows.
        navigationViewModel.selectedNavItem.value = R.id.action_user_profile
        // With a profile loaded, back does not leave directly: saveProfile runs, and its observer
        // or offline branch calls finish.
        if (userDetails != null) {
            saveProfile()
        } else {
            super.onBackPressed()
        }
    }
}
