/*
 * Runs the sign-in screen. It clears any earlier session, then lets the user sign in with
 * Facebook, Google or a verified phone number, and routes the result to onboarding, a main screen
 * or a profile form. Each path first gets an identity and stores it with saveUserId. It then asks
 * SignupViewModel whether the account exists: accounts with a player id go through
 * navigateAfterOnboarding, new ones open UserDetailsActivity, and a reply with both error and data
 * offers other login types. External screens report back through onActivityResult by request code.
 * ServiceLocator.sessionComponent carries the shared state: deep links, host flag, login type and
 * country code.
 */
package com.velvitix.android.view.activities

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.gson.Gson
import com.velvitix.android.BuildConfig
import com.velvitix.android.R
import app.ui.pager.ImageTagsAdapter
import app.onboarding.model.OnBoardingResponse
import g.b.a.d.b.signup.SignupDeepLinkRequest
import app.auth.Authentication
import logging.api.LogApiRequest
import app.signup.request.SignupRequest
import app.signup.response.SignupResponse
import app.signup.response.SignupResponseNew
import app.signup.response.UserDetails
import com.velvitix.android.network.ApiResponse
import app.onboarding.LanguageSelectionFragment
import com.velvitix.android.utils_new.CoinsRepository
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.LocationHelper
import com.velvitix.android.utils_new.NavState
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.getCountryCode
import com.velvitix.android.utils_new.isIndiaForResource
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.logAnalyticsEvent
import com.velvitix.android.utils_new.logApiFailures
import com.velvitix.android.utils_new.showMultiLoginDialog
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.view.activities.settings.SettingsMenuActivity
import app.viewmodel.SignupViewModel
import app.viewmodel.UserViewModel
import org.json.JSONException
import java.io.IOException
import java.util.ArrayList
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements View.OnClickListener so all three login buttons share onClick. clickLoginButtonFor
 * also calls onClick directly to start a login chosen in code rather than by a tap.
 */
class SignInActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Kept in the companion, so the flag belongs to the class rather than to one screen instance.
     */
    companion object {
        /**
         * Set only to true in this class, when the ref-id deep link equals "host". Once set,
         * onPhoneVerified uses sendOtp instead of verifyPhone.
         */
        private var hostMode = false
    }

    /**
     * Request code for PhoneVerificationActivity. onActivityResult acts on it only together with
     * RESULT_OK and non-null data.
     */
    private val phoneRequestCode = 50
    /**
     * Created in setupViews before any click can happen. onActivityResult forwards every result
     * that matches neither the phone code nor the Google code to it, so the LoginManager callback
     * registered in onClick can fire.
     */
    private lateinit var callbackManager: CallbackManager
    /**
     * Code for the location permission request, matched in onRequestPermissionsResult.
     */
    private val locationRequestCode = 1000
    /**
     * Lazy, so the listener object can refer back to locationUtil to stop updates. A fix is turned
     * into a country code stored in the session. No fix leads to checkLocationSettings, and an
     * error just stops updates.
     */
    private val locationUtil: LocationHelper by lazy {
        LocationHelper(
            this,
            object : LocationHelper.OnLocationGetListener {
                override fun onLocationFound(latitude: Double, longitude: Double) {
                    // Stopping at the first fix keeps later fixes from launching more geocode
                    // jobs.
                    locationUtil.stopLocationUpdates()
                    //get country
                    CoroutineScope(Dispatchers.IO).launch {
                        // Geocoder lookups block, so they run on the IO dispatcher; only one
                        // address is requested.
                        val geocoder = Geocoder(this@SignInActivity, Locale.getDefault())
                        // Starts empty, so either caught exception leaves the stored country code
                        // as it was.
                        var addresses: List<Address> = emptyList()
                        try {
                            addresses = geocoder.getFromLocation(latitude, longitude, 1)
                        } catch (ioException: IOException) {
                            // Catch network or other I/O problems.
                        } catch (illegalArgumentException: IllegalArgumentException) {
                            // Catch invalid latitude or longitude values.
                            val errorMessage: String =
                                "invalid lat long" + ". Latitude = latitude ,"
                        }
                        // Only the first address is used; a missing country code is stored as an
                        // empty string.
                        if (!addresses.isEmpty()) {
                            ServiceLocator.sessionComponent.currentCountryCode =
                                addresses[0].countryCode ?: ""
                        }
                    }
                }

                // No fix available: checkLocationSettings either asks the user to turn providers
                // on or starts live updates.
                override fun onLocationUnavailable() {
                    checkLocationSettings()
                }

                // Errors only stop updates; the session country code keeps its previous value.
                override fun onError(message: String) {
                    locationUtil.stopLocationUpdates()
                }
            }
        )
    }

    /**
     * requestIdToken makes the signed-in account carry an ID token for the web client id.
     * signInWithGoogleAccount turns that token into a Firebase credential.
     */
    private val googleSignInOptions by lazy {
        GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id))
            .requestProfile().requestEmail().build()
    }
    /**
     * Lazy so the client is built with this activity only once Google sign-in is first used.
     */
    private val googleSignInClient by lazy {
        GoogleSignIn.getClient(this, googleSignInOptions)
    }

    /**
     * Three images paired by index with the three texts in setupViewPager. The wrap at page 2 in
     * scheduleInfoSlide relies on exactly three pages.
     */
    private val infoImages: List<Int> = arrayListOf(
        R.drawable.bg_login_info_1,
        R.drawable.bg_login_info_2,
        R.drawable.bg_login_info_4
    )
    /**
     * Main-looper handler that drives the slide timer. onPause and each scheduleInfoSlide call
     * remove all its pending callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Scoped to this activity through ViewModelProvider, so the instance is kept across
     * configuration changes.
     */
    private val signUpViewModel: SignupViewModel by lazy {
        ViewModelProvider(this)[SignupViewModel::class.java]
    }

    private val onboardingViewModel: UserViewModel by lazy {
        ViewModelProvider(this)[UserViewModel::class.java]
    }

    /**
     * Progress dialog shown when a login result arrives. It is dismissed on the terminal branches
     * of each flow and in onPause.
     */
    private val loader: LoadingDialog by lazy {
        LoadingDialog(
            this
        )
    }

    /**
     * Signs in to Firebase with the Facebook token and stores userId as the session user. It then
     * registers through the plain signup, or through the deep-link signup when either deep-link
     * value is set. A failed Firebase sign-in shows its message and registers nothing.
     */
    private fun signInWithFacebookToken(
        token: AccessToken,
        userId: String,
        imageUrl: String,
        userName: String,
        email: String?
    ) {
        val credential = FacebookAuthProvider.getCredential(token.token)
        ServiceLocator.firebaseAuth.signInWithCredential(credential)
            .addOnCompleteListener(object : OnCompleteListener<AuthResult> {
                override fun onComplete(task: Task<AuthResult>) {
                    if (task.isSuccessful) {
                        // The placeholder session user is stored before the signup call is made.
                        saveUserId(userId)
                        // Both deep-link values must be null for the plain signup; either one
                        // being set routes to the request that carries playerId and channelId.
                        if (ServiceLocator.sessionComponent.channelIdDeepLink == null && ServiceLocator.sessionComponent.deepLink == null) {
                            registerFacebookUser(
                                userId,
                                imageUrl,
                                userName,
                                email,
                                "facebook"
                            )
                        } else {
                            // signed in through a deep link
                            registerFacebookUserWithPlayer(
                                userId,
                                imageUrl,
                                userName,
                                email,
                                "facebook"
                            )
                        }

                    } else {
                        // Firebase rejected the credential: drop the loader and show the exception
                        // text, or the generic signup failure text.
                        loader?.dismissDialog()
                        findViewById<View>(R.id.constraintLayout_signInActivity_parent).showSnackbar(
                            task.exception?.message ?: getString(R.string.signup_failed),
                            Snackbar.LENGTH_SHORT
                        )
                    }
                }
            })
    }

    /**
     * Locale wrapping runs before the layout is inflated. setupViews runs before setupViewPager
     * and needs the content view that setContentView provides.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocaleWrapper().wrapWithLocale(
            this, ServiceLocator.sessionComponent.language
        )
        setContentView(R.layout.activity_sign_in)
        setupViews()
        setupViewPager()
    }


    /**
     * Recomputes which login buttons show, and runs on every resume. Later rules override earlier
     * ones: a host deep link, and then isIndiaForResource, hide Google and Facebook whatever the
     * version flags said. Facebook is hidden only by an explicit false flag, and Google is shown
     * only by an explicit true flag. A null checkAppVersion therefore leaves both as the layout
     * defines them.
     */
    private fun updateLoginButtons() {
        //show and hide social login
        if (ServiceLocator.sessionComponent.checkAppVersion?.isFbLogin == false) {
            findViewById<MaterialButton>(R.id.button_signinActivity_facebook).visibility =
                View.GONE
        }
        if (ServiceLocator.sessionComponent.checkAppVersion?.isGoogleLogin == true) {
            findViewById<AppCompatButton>(R.id.button_signinActivity_google).visibility =
                View.VISIBLE
        }
        // Without any deep link, the phone button depends on the country. With a deep link, both
        // phone and Google are hidden, which leaves Facebook unless a later rule hides it too.
        if (ServiceLocator.sessionComponent.channelIdDeepLink == null && ServiceLocator.sessionComponent.deepLink == null) {
            val countryCode =
                getCountryCode().uppercase(Locale.ENGLISH)
            val supportedCountries: Array<String> =
                resources.getStringArray(R.array.supported_countries)
            if (supportedCountries.contains(countryCode)) {
                //show mobile login button
                findViewById<AppCompatButton>(R.id.button_signinActivity_mobile).visibility = View.VISIBLE
            } else{
                // An empty code means no country is known: the phone button stays visible. A
                // non-empty code missing from supported_countries hides it.
                if(countryCode==""){
                    findViewById<AppCompatButton>(R.id.button_signinActivity_mobile).visibility = View.VISIBLE
                }else {
                    //hide mobile login button
                    findViewById<AppCompatButton>(R.id.button_signinActivity_mobile).visibility =
                        View.GONE
                }
            }
        } else {
            findViewById<AppCompatButton>(R.id.button_signinActivity_mobile).visibility =
                View.GONE
            findViewById<AppCompatButton>(R.id.button_signinActivity_google).visibility = View.GONE
        }

        // Only the exact value "host" switches host mode on; any other ref id changes nothing
        // here.
        val host = ServiceLocator.sessionComponent.refIdDeepLink
        host?.let {
            if (it == "host") {
                hostMode = true
                findViewById<AppCompatButton>(R.id.button_signinActivity_google).visibility =
                    View.GONE
                findViewById<MaterialButton>(R.id.button_signinActivity_facebook).visibility =
                    View.GONE
            }
        }

        // Runs last, so it hides Google and Facebook even on the deep-link path.
        if (isIndiaForResource()) {
            findViewById<AppCompatButton>(R.id.button_signinActivity_google).visibility =
                View.GONE
            findViewById<MaterialButton>(R.id.button_signinActivity_facebook).visibility =
                View.GONE
        }
    }

    /**
     * Handles the verifyPhone lookup made with a Google user's Firebase uid. An existing account
     * with a non-empty player id goes to navigateAfterOnboarding, with the loader still up. A
     * reply with both error and data shows the login-type chooser. Any other reply opens the
     * Google profile form. A call with no response shows the error.
     */
    private fun handleSignUpResult(it: ApiResponse, user: FirebaseUser) {
        //previously signed in with google
        if (it.response != null) {
            val signUpResponseNew = (it.response as SignupResponseNew)
            if (signUpResponseNew.success == true && signUpResponseNew.userDetails != null) {
                //user is existing
                if (signUpResponseNew.userDetails?.playerId.isNullOrEmpty().not()) {
                    //player id is not null//login
                    ServiceLocator.appComponent.logEvent(
                        "signin_phone",
                        null
                    )

                    (signUpResponseNew.userDetails?.loginType == "mobile").toString()
                    // The login type comes from the stored account, not from how the user signed
                    // in now. A Google sign-in whose account says "mobile" still enables mobile
                    // navigation.
                    ServiceLocator.sessionComponent.isMobileLogin =
                        signUpResponseNew.userDetails?.loginType == "mobile"
                    NavState.setNavEnabled(signUpResponseNew.userDetails?.loginType == "mobile")
                    // The loader stays up here; navigateAfterOnboarding dismisses it once the
                    // profile arrives.
                    navigateAfterOnboarding(true)
                    return
                }
            }
            // data holds the login types offered by the chooser. The loader is dropped first so
            // the dialog can be used.
            if (signUpResponseNew.error != null && signUpResponseNew.data != null) {
                loader.dismissDialog()
                showLoginTypeChooser(signUpResponseNew)
            } else {
                //user is new//open the profile screen
                openUserDetailsForGoogle(user)
            }
        } else {
            // No response at all: show the API error message, or the generic failure text.
            loader.dismissDialog()
            findViewById<View>(R.id.constraintLayout_signInActivity_parent).showSnackbar(
                it.error?.message ?: getString(R.string.signup_failed),
                Snackbar.LENGTH_SHORT
            )
        }
    }

    /**
     * Host-mode handler for the sendOtp reply. Existing here means success plus userDetails plus
     * !isNewUser, with no player-id check. Every other response opens the phone profile form;
     * there is no chooser branch.
     */
    private fun handlePhoneResult(it: ApiResponse, signInWithPhone: String) {
        if (it.response != null) {
            val signUpResponseNew = (it.response as SignupResponseNew)
            if (signUpResponseNew.success == true && signUpResponseNew.userDetails != null && !signUpResponseNew.isNewUser) {
                ServiceLocator.appComponent.logEvent(
                    "signin_phone",
                    null
                )

                signUpResponseNew.userDetails?.loginType.toString()
                ServiceLocator.sessionComponent.isMobileLogin =
                    signUpResponseNew.userDetails?.loginType == "mobile"
                NavState.setNavEnabled(signUpResponseNew.userDetails?.loginType == "mobile")
                // Loader left up; navigateAfterOnboarding dismisses it.
                navigateAfterOnboarding(true)
                return
            }
            // Reached for new users and for any unsuccessful reply that still has a body. The
            // activity finishes while the loader is still showing.
            openUserDetailsWithPhone(signInWithPhone)
        } else {
            loader.dismissDialog()
            findViewById<View>(R.id.constraintLayout_signInActivity_parent).showSnackbar(
                it.error?.message ?: getString(R.string.signup_failed),
                Snackbar.LENGTH_SHORT
            )
        }
    }

    /**
     * Loads the profile and opens the next screen as the routing comment below describes.
     * logPhoneFailure only picks the failure event name: true from the phone and Google paths,
     * false from the Facebook paths. Each call adds a new observer on the LiveData returned by
     * getProfile.
     */
    private fun navigateAfterOnboarding(logPhoneFailure: Boolean) {
        onboardingViewModel.getProfile().observe(this) {
            loader.dismissDialog()
            // A null response skips routing entirely; only the error block below can then react.
            val onboardingResp = (it.response as OnBoardingResponse?)
            if (onboardingResp != null) {
                onboardingResp.run {
                    // Routing: success plus onboardingStatus plus userData opens HostMainActivity
                    // for a host, else MainActivity.
                    // Success with userData but no onboardingStatus opens OnBoardingActivity. Any
                    // other combination only shows a message.
                    if (success) {
                        if (onboardingStatus) {
                            if (this.userData != null) {
                                if (ServiceLocator.sessionComponent.isHost) {
                                    // An instance is built only so openActivityAndFinish can read
                                    // its class.
                                    openActivityAndFinish(HostMainActivity())
                                } else {
                                    openActivityAndFinish(MainActivity())
                                }
                            } else {
                                findViewById<View>(R.id.constraintLayout_signInActivity_parent).showSnackbar(
                                    onboardingResp.message ?: getString(R.string.signup_failed),
                                    Snackbar.LENGTH_SHORT
                                )
                            }
                        } else {
                            if (this.userData != null) {
                                openActivityAndFinish(OnBoardingActivity())
                            } else {
                                findViewById<View>(R.id.constraintLayout_signInActivity_parent).showSnackbar(
                                    onboardingResp.message ?: getString(R.string.signup_failed),
                                    Snackbar.LENGTH_SHORT
                                )
                            }
                        }
                    } else {
                        findViewById<View>(R.id.constraintLayout_signInActivity_parent).showSnackbar(
                            onboardingResp.message ?: getString(R.string.signup_failed),
                            Snackbar.LENGTH_SHORT
                        )
                    }
                }

            }
            // Checked separately from the response branch. If both a response and an error are
            // present, both blocks run.
            it.error?.run {
                findViewById<View>(R.id.constraintLayout_signInActivity_parent).showSnackbar(
                    this.message ?: getString(R.string.signup_failed),
                    Snackbar.LENGTH_SHORT
                )
                if (logPhoneFailure) {
                    ServiceLocator.appComponent.logEvent(
                        "signin_phone_failed",
                        null
                    )
                } else {
                    ServiceLocator.appComponent.logEvent(
                        "signin_fb_failed",
                        null
                    )
                }
            }
        }
    }

    /**
     * Handles the non-host phone path from onPhoneVerified. The second argument is the phone
     * number and is passed on to the phone profile form.
     */
    private fun handleVerifyPhoneResult(
        it: ApiResponse,
        phoneNumber: String
    ) {
        // Same three-way split as handleSignUpResult. Here an existing account needs a non-empty
        // player id, and new users get the phone form instead of the Google one.
        if (it.response != null) {
            val signUpResponse = (it.response as SignupResponseNew)
            if (signUpResponse.success == true && signUpResponse.userDetails != null) {
                if (signUpResponse.userDetails?.playerId.isNullOrEmpty().not()) {
                    ServiceLocator.appComponent.logEvent(
                        "signin_phone",
                        null
                    )

                    signUpResponse.userDetails?.loginType.toString()
                    ServiceLocator.sessionComponent.isMobileLogin =
                        signUpResponse.userDetails?.loginType == "mobile"
                    NavState.setNavEnabled(signUpResponse.userDetails?.loginType == "mobile")
                    navigateAfterOnboarding(true)
                    return
                }
            }
            // Example: error set and data listing two login types → the loader is dismissed and
            // the chooser offers those two types.
            if (signUpResponse.error != null && signUpResponse.data != null) {
                loader.dismissDialog()
                showLoginTypeChooser(signUpResponse)
            } else {
                openUserDetailsWithPhone(phoneNumber)
            }
        } else {
            loader.dismissDialog()
            findViewById<View>(R.id.constraintLayout_signInActivity_parent).showSnackbar(
                it.error?.message ?: getString(R.string.signup_failed),
                Snackbar.LENGTH_SHORT
            )
        }
    }

    /**
     * Runs when the helper finds no location. Both providers off → a dialog with a shortcut to
     * system location settings. At least one on → live updates start.
     */
    private fun checkLocationSettings() {
        val manager =
            this.getSystemService(LOCATION_SERVICE) as LocationManager
        var gps_enabled: Boolean = false
        var network_enabled: Boolean = false

        // Each provider is checked in its own try, so an exception on one leaves it counted as off
        // without skipping the other check.
        try {
            gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ex: Exception) {
        }

        try {
            network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {
        }

        if (!gps_enabled && !network_enabled) {
            // notify user
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage("Your GPS is off, Please enable it so that we can fetch your location")
                .setPositiveButton("Enable GPS",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(paramDialogInterface: DialogInterface, paramInt: Int) {
                            // Opens the system location settings without waiting for a result, so
                            // updates are not restarted from here.
                            this@SignInActivity.startActivity(
                                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            )
                        }
                    })
                .setNegativeButton("Cancel", CancelClickListener.instance)
                .show()
        } else {
            locationUtil.startLocationUpdates()
        }
    }

    /**
     * Exchanges the account's ID token for a Firebase credential. The listener is bound to this
     * activity, so Tasks drops it when the activity stops.
     */
    private fun signInWithGoogleAccount(googleSignInResult: GoogleSignInAccount) {
        val credential: AuthCredential =
            GoogleAuthProvider.getCredential(googleSignInResult.idToken, null)
        ServiceLocator.firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this,
            object : OnCompleteListener<AuthResult> {
                override fun onComplete(task: Task<AuthResult>) {
                    if (task.isSuccessful) {
                        // Success with no current user is handled as a failure with the generic
                        // message.
                        val currentUser = ServiceLocator.firebaseAuth.currentUser
                        if (currentUser != null) {
                            onFirebaseUserReady(currentUser)
                        } else {
                            loader.dismissDialog()
                            findViewById<View>(R.id.constraintLayout_signInActivity_parent).showSnackbar(
                                getString(R.string.signup_failed),
                                Snackbar.LENGTH_SHORT
                            )
                        }
                    } else {
                        loader.dismissDialog()
                        findViewById<View>(R.id.constraintLayout_signInActivity_parent).showSnackbar(
                            task.exception?.message ?: getString(R.string.signup_failed),
                            Snackbar.LENGTH_SHORT
                        )
                    }
                }
            }
        )
    }

    /**
     * Builds a Google SignupRequest from the Firebase user and passes it as JSON to
     * UserDetailsActivity. finish() removes sign-in from the back stack. Locale here is the device
     * language, while the Facebook requests use the session language.
     */
    private fun openUserDetailsForGoogle(user: FirebaseUser) {
        // A null display name becomes a single space and the picture is left empty; the email may
        // be null.
        val signupRequest = SignupRequest(
            emailId = user.email,
            id = user.uid,
            locale = Locale.getDefault().language,
            loginType = "google",
            name = user.displayName ?: " ",
            profilePic = "",
            userType = "android",
            product=if(BuildConfig.FLAVOR=="velvitix")"VELVITIX" else "NEARGROUP"

            )
        // Extra key "user_sign_up_google" carries the serialized request; Gson writes the fields
        // of the request object.
        startActivity(
            Intent(
                this, UserDetailsActivity::class.java
            ).apply {
                putExtra(
                    "user_sign_up_google", Gson().toJson(signupRequest)
                )
            })
        finish()
    }

    /**
     * Fetches the Facebook profile with a Graph /me request and hands id, name, picture URL and
     * optional email to signInWithFacebookToken. A JSON or null error dismisses the loader, logs
     * an event and shows the exception text.
     */
    private fun fetchFacebookProfile(token: AccessToken) {
        // Create a GraphRequest to fetch the user's profile information
        val request = GraphRequest.newMeRequest(
            token
        ) { jsonObject, response ->
            try {
                // Extract the user's Facebook ID
                val fbUserId = jsonObject!!.getString("id")
                // id, name and picture.data.url are required; a missing key throws JSONException,
                // caught below.
                val name = jsonObject.getString("name")
                // Email is optional, since it is absent when the user did not grant it; it is
                // passed on as null.
                val email = if (jsonObject.has("email")) {
                    jsonObject.getString("email")
                } else null
                // The picture is nested as picture.data.url because the fields parameter asks for
                // picture.type(large).
                val picture = jsonObject.getJSONObject("picture")
                val data = picture.getJSONObject("data")
                val imageUrl = data.getString("url")
                signInWithFacebookToken(
                    token = token,
                    userId = fbUserId,
                    imageUrl = imageUrl,
                    userName = name,
                    email = email
                )
            } catch (e: JSONException) {
                loader.dismissDialog()
                logAnalyticsEvent(
                    "signin_fb_jsonexception",
                    null
                )
                e.printStackTrace()
                findViewById<View>(R.id.constraintLayout_signInActivity_parent).showSnackbar(
                    message = e.toString(), Snackbar.LENGTH_SHORT)
            } catch (e: NullPointerException) {
                loader.dismissDialog()
                logAnalyticsEvent(
                    "signin_fb_nullpointer",
                    null
                )
                e.printStackTrace()
                findViewById<View>(R.id.constraintLayout_signInActivity_parent).showSnackbar(
                    message = e.toString(), Snackbar.LENGTH_SHORT)
            }
        }

        // Set the fields to be retrieved in the request
        val parameters = Bundle()
        // Limits the Graph reply to these fields; email comes back only if the permission was
        // granted.
        parameters.putString("fields", "id,name,picture.type(large),email")
        request.parameters = parameters

        // Execute the request asynchronously
        request.executeAsync()
    }

    /**
     * getResult rethrows a failed or cancelled sign-in as ApiException, caught here to show its
     * message. A successful account goes on to the Firebase exchange.
     */
    private fun handleGoogleSignInResult(task: Task<GoogleSignInAccount>) {
        try {
            val result = task.getResult(ApiException::class.java)
            result?.let {
                signInWithGoogleAccount(result)
            }
        } catch (e: ApiException) {
            loader.dismissDialog()
            findViewById<View>(R.id.constraintLayout_signInActivity_parent).showSnackbar(
                e.message ?: getString(R.string.signup_failed),
                Snackbar.LENGTH_SHORT
            )
        }
    }

    /**
     * Shows a dialog listing the login types in data; the chosen type restarts login through
     * clickLoginButtonFor. It requires non-null data and throws NullPointerException otherwise.
     * Every caller in this class checks data != null first.
     */
    private fun showLoginTypeChooser(signUpResponseNew: SignupResponseNew) {
        signUpResponseNew.data?.let { list ->
            showMultiLoginDialog(list) { type ->
                loader.dismissDialog()
                clickLoginButtonFor(type)
            }
        } ?: run {
            throw NullPointerException()
        }

    }

    /**
     * Order matters. callbackManager must exist before the login_type extra can trigger a Facebook
     * click. clearSession signs out earlier sessions before any new attempt.
     */
    private fun setupViews() {
        callbackManager = CallbackManager.Factory.create()
        clearSession()
        findViewById<MaterialButton>(R.id.button_signinActivity_facebook).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.button_signinActivity_google).setOnClickListener(this)
        // Permission is requested only when neither fine nor coarse is held. Holding either goes
        // straight to the language check and the last-location request.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The outcome arrives in onRequestPermissionsResult under locationRequestCode.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                locationRequestCode
            )
        } else {
            openSettingsIfNeeded()
            requestLocationIfNeeded()
        }
        // Builds HTML with the header, a line break and two bold links whose targets are the terms
        // and privacy strings. &amp; renders as a literal ampersand between them.
        val tandcText = getString(R.string.tandc_header) + "<br>" + "<b><a href=" + getString(R.string.velvitix_terms_conditions) + " style='color:black'>" + getString(
            R.string.tandcs
        ) + "</a></b>" + " &amp; " + "<b><a href=" + getString(R.string.velvitix_privacy_policy) + " style='color:black'>" + getString(
            R.string.privacy_policy
        ) + "</a></b>"
        // API 24 and later take the mode flag; older versions only have the single-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(R.id.textView_signinActivity_termsConditions).text =
                Html.fromHtml(tandcText, Html.FROM_HTML_MODE_LEGACY)
        } else {
            findViewById<TextView>(R.id.textView_signinActivity_termsConditions).text =
                Html.fromHtml(tandcText)
        }
        // LinkMovementMethod makes the anchors in the text tappable.
        findViewById<TextView>(R.id.textView_signinActivity_termsConditions).movementMethod =
            LinkMovementMethod.getInstance()
        findViewById<AppCompatButton>(R.id.button_signinActivity_mobile).setOnClickListener(this)
        // A login_type extra starts that login at once, using the same matching as the chooser.
        intent.getStringExtra("login_type")?.let {
            clickLoginButtonFor(it)
        }
    }

    /**
     * Matches case-insensitively. Anything other than facebook or google, including an unknown
     * value, starts phone login. Example: "Google" → Google button, "email" → phone button.
     */
    private fun clickLoginButtonFor(it: String) {
        if (it.equals("facebook", true)) {
            onClick(findViewById<MaterialButton>(R.id.button_signinActivity_facebook))
        } else if (it.equals(
                "google", true
            )
        ) {
            onClick(findViewById<AppCompatButton>(R.id.button_signinActivity_google))
        } else {
            onClick(
                findViewById<AppCompatButton>(R.id.button_signinActivity_mobile)
            )
        }
    }

    /**
     * Registers a Facebook user with the plain signup. Success with a non-empty player id routes
     * on. Otherwise it logs a failure event, then shows the chooser when both error and data are
     * set, or else a message. A null response shows the API error.
     */
    private fun registerFacebookUser(
        userId: String,
        imageUrl: String,
        userName: String,
        email: String?,
        loginType: String
    ) {
        val signupRequest = SignupRequest(
            emailId = email,
            id = userId,
            locale = ServiceLocator.sessionComponent.language,
            loginType = loginType,
            name = userName,
            profilePic = imageUrl,
            userType = "android",
            product=if(BuildConfig.FLAVOR=="velvitix")"VELVITIX" else "NEARGROUP"
        )
        signUpViewModel.signup(signupRequest).observe(this) {
            (it.response as SignupResponseNew?)?.run {
                // success alone is not enough: an empty player id takes the failure branch.
                if (this.success && this.userDetails?.playerId.isNullOrEmpty().not()) {
                    // Loader left up; navigateAfterOnboarding dismisses it.
                    navigateAfterOnboarding(false)
                    ServiceLocator.appComponent.logEvent(
                        "signin_fb",
                        null
                    )

                } else {
                    ServiceLocator.appComponent.logEvent(
                        "signin_fb_failed",
                        null
                    )
                    loader.dismissDialog()
                    if (this.error != null && this.data != null) {
                        showLoginTypeChooser(this)
                    } else {
                        findViewById<View>(R.id.constraintLayout_signInActivity_parent).showSnackbar(
                            this.message ?: getString(R.string.signup_failed),
                            Snackbar.LENGTH_SHORT
                        )
                    }
                }

            } ?: kotlin.run {
                ServiceLocator.appComponent.logEvent(
                    "signin_fb_failed",
                    null
                )
                loader.dismissDialog()
                findViewById<View>(R.id.constraintLayout_signInActivity_parent).showSnackbar(
                    it.error?.message ?: getString(R.string.signup_failed),
                    Snackbar.LENGTH_SHORT
                )
            }
        }
    }

    /**
     * Deep-link variant: the request also carries the session deep link as playerId and the
     * channel deep link. Unlike registerFacebookUser, a failed reply only shows a message and
     * never offers the chooser.
     */
    private fun registerFacebookUserWithPlayer(
        userId: String,
        imageUrl: String,
        userName: String,
        email: String?,
        loginType: String
    ) {
        val signupRequest = SignupDeepLinkRequest(
            emailId = email,
            id = userId,
            locale = ServiceLocator.sessionComponent.language,
            loginType = loginType,
            name = userName,
            profilePic = imageUrl,
            playerId = ServiceLocator.sessionComponent.deepLink,
            channelId = ServiceLocator.sessionComponent.channelIdDeepLink,
            userType = "android",
            product=if(BuildConfig.FLAVOR=="velvitix")"VELVITIX" else "NEARGROUP"

        )
        signUpViewModel.signupWithDeepLink(signupRequest).observe(this) {
            (it.response as SignupResponseNew?)?.run {
                if (success && this.userDetails?.playerId.isNullOrEmpty().not()) {
                    ServiceLocator.appComponent.logEvent(
                        "signin_fb",
                        null
                    )
                    navigateAfterOnboarding(false)
                    // The extra event is logged only when a player deep link is present, not for a
                    // channel-only link.
                    if (ServiceLocator.sessionComponent.deepLink != null) {
                        ServiceLocator.appComponent.logEvent(
                            "signin_fb_playerId",
                            null
                        )
                    }

                } else {
                    ServiceLocator.appComponent.logEvent(
                        "signin_fb_failed",
                        null
                    )
                    loader.dismissDialog()
                    findViewById<View>(R.id.constraintLayout_signInActivity_parent).showSnackbar(
                        this.message ?: getString(R.string.signup_failed),
                        Snackbar.LENGTH_SHORT
                    )
                }
            } ?: kotlin.run {
                ServiceLocator.appComponent.logEvent(
                    "signin_fb_failed",
                    null
                )
                loader.dismissDialog()
                findViewById<View>(R.id.constraintLayout_signInActivity_parent).showSnackbar(
                    it.error?.message ?: getString(R.string.signup_failed),
                    Snackbar.LENGTH_SHORT
                )
            }
        }
    }

    /**
     * Google path after Firebase sign-in: stores the uid as the session user, then looks the
     * account up with verifyPhone keyed by that uid.
     */
    private fun onFirebaseUserReady(user: FirebaseUser) {
        ///if found load the info show profile or on boarding

        saveUserId(user.uid)

        signUpViewModel.verifyPhone(user.uid).observe(this) {
            //register user -if user id is not present
            handleSignUpResult(it, user)
        }
    }

    /**
     * Phone path after verification: stores the number as the session user. Host mode calls
     * sendOtp, otherwise verifyPhone; each has its own handler.
     */
    private fun onPhoneVerified(signInWithPhone: String) {
        saveUserId(signInWithPhone)

        if (hostMode) {
            signUpViewModel.sendOtp(signInWithPhone).observe(this) { it ->
                handlePhoneResult(it, signInWithPhone)
            }
        } else {
            //check if user is existing
            signUpViewModel.verifyPhone(signInWithPhone).observe(this) { it ->
                handleVerifyPhoneResult(it, signInWithPhone)
            }
        }

    }

    /**
     * Three routes by request code. A phone result needs RESULT_OK and data, and a missing number
     * becomes "". A Google result is handled whatever resultCode says, since a cancelled sign-in
     * surfaces as an ApiException. Everything else goes to the Facebook callbackManager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == phoneRequestCode && data != null && resultCode == RESULT_OK) {
            // The loader shows before the async lookup; whichever handler ends the flow dismisses
            // it.
            loader.showDialog(false)
            onPhoneVerified(
                signInWithPhone = data.getStringExtra("phone_number") ?: ""
            )
        } else if (requestCode == 51) {
            loader.showDialog(false)
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Runs only when online. Each attempt calls clearSession first, so the previous Facebook and
     * Firebase sessions and the auth token are gone before a new login starts.
     */
    override fun onClick(view: View?) {
        if (isOnline()) {
            clearSession()
            when (view?.id) {
                R.id.button_signinActivity_facebook -> {
                    // Starts the Facebook login. The callback below is registered after this call;
                    // it is used once the result reaches callbackManager through onActivityResult.
                    LoginManager.getInstance().logInWithReadPermissions(
                        this, listOf(
                            "email",
                            "public_profile",
                            "user_friends"
                        )
                    )
                    LoginManager.getInstance()
                        .setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)
                    LoginManager.getInstance().registerCallback(
                        callbackManager,
                        object : FacebookCallback<LoginResult> {
                            // Shows the loader, then fetches the profile; the loader stays up
                            // through Firebase sign-in and signup.
                            override fun onSuccess(loginResult: LoginResult) {
                                loader.showDialog(false)
                                fetchFacebookProfile(loginResult.accessToken)
                            }

                            override fun onCancel() {
                                ServiceLocator.appComponent.logEvent(
                                    "signin_fb_cancelled",
                                    null
                                )
                                findViewById<View>(R.id.constraintLayout_signInActivity_parent).showSnackbar(
                                    message = getString(R.string.signup_cancelled),
                                    Snackbar.LENGTH_SHORT
                                )
                            }

                            override fun onError(exception: FacebookException) {
                                // The exception is serialized with Gson into the failure log,
                                // stamped with the current epoch milliseconds.
                                val requestBody = Gson().toJson(exception)
                                val logTime = System.currentTimeMillis().toString()
                                logApiFailures(
                                    LogApiRequest(
                                        url = "facebook exception",
                                        request = requestBody,
                                        time = logTime,
                                        response = "FACEBOOK_ERROR"
                                    )
                                )
                                ServiceLocator.appComponent.logEvent(
                                    "signin_fb_exception",
                                    null
                                )
                                findViewById<View>(R.id.constraintLayout_signInActivity_parent).showSnackbar(
                                    message = exception.localizedMessage ?: "",
                                    Snackbar.LENGTH_SHORT
                                )
                            }
                        })
                }
                R.id.button_signinActivity_mobile -> {
                    // The result returns under phoneRequestCode.
                    startActivityForResult(
                        Intent(this, PhoneVerificationActivity::class.java),
                        phoneRequestCode
                    )
                }
                R.id.button_signinActivity_google -> {
                    // Signing out first clears the remembered account, so the account picker
                    // appears again instead of silently reusing the last one.
                    googleSignInClient.signOut()
                    startGoogleSignIn()
                }
            }
        } else{
            // Offline: no session is cleared and no login starts.
            findViewById<View>(R.id.constraintLayout_signInActivity_parent).showSnackbar(
                message = getString(R.string.no_internet_found_check_your_connection_or_try_again),
                Snackbar.LENGTH_SHORT
            )
        }
    }

    /**
     * Stops the slide chain and drops the loader; onResume restarts the slides from page 0.
     */
    override fun onPause() {
        super.onPause()
        loader?.dismissDialog()
        handler.removeCallbacksAndMessages(null)
        loader?.dismissDialog()
    }

    /**
     * Resets login state: coin listener, nav visibility and mobile flag, token and expiry, plus
     * both Facebook and Firebase sign-outs. It runs at setup and at each online login click.
     */
    private fun clearSession() {
        CoinsRepository.setListener(null)
        NavState.visibilityMap.clear()
        ServiceLocator.sessionComponent.isMobileLogin = false
        ServiceLocator.sessionComponent.isMobileLogin.toString()
        NavState.setNavEnabled(false)
        ServiceLocator.sessionComponent.expirationTime = 0
        ServiceLocator.sessionComponent.authToken = null
        LoginManager.getInstance().logOut()
        FirebaseAuth.getInstance().signOut()
    }

    /**
     * Logs app_exits after the default back handling, which finishes this activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        ServiceLocator.appEventsLogger.logEvent("app_exits")
    }

    /**
     * Passes the number under "user_phone" and finishes, so back does not return to sign-in.
     */
    private fun openUserDetailsWithPhone(phone: String) {
        startActivity(Intent(this, UserDetailsActivity::class.java).apply {
            putExtra("user_phone", phone)
        })
        finish()
    }

    /**
     * Only the class of the passed instance is used. The new screen is started by class, and
     * sign-in is finished.
     */
    private fun openActivityAndFinish(activity: Activity) {
        startActivity(Intent(this, activity::class.java))
        finish()
    }

    /**
     * Skipped while a settings fragment is pending. Callers run openSettingsIfNeeded first, so
     * when the language is not yet chosen the last-location request does not happen on that pass.
     */
    private fun requestLocationIfNeeded() {
        if (ServiceLocator.sessionComponent.settingsFragment == null) {
            locationUtil.requestLastLocation()
        }
    }

    /**
     * Puts a placeholder SignupResponse in the session, marked successful with message "Before
     * Login". The given id fills two UserDetails positions and the authentication is empty, so a
     * user id is available before any signup reply.
     */
    private fun saveUserId(user: String) {
        ServiceLocator.sessionComponent.userData = SignupResponse(
            authentication = Authentication(appName = "", signature = ""),
            success = true,
            isNewUser = false,
            userDetails = UserDetails(
                null,
                null,
                null,
                user,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                user,
                null,
                null
            ),
            message = "Before Login",
            convertedUser = null
        )
    }

    /**
     * Only an explicit false opens language selection; null does not. The fragment class name is
     * stored in the session before SettingsMenuActivity opens.
     */
    private fun openSettingsIfNeeded() {
        if (ServiceLocator.sessionComponent.isLanguageSelected == false) {
            ServiceLocator.sessionComponent.settingsFragment =
                LanguageSelectionFragment::class.java.name
            this.startActivity(Intent(this, SettingsMenuActivity::class.java))
        }
    }

    /**
     * The pager ignores touches, so only the timer moves it. offscreenPageLimit 2 with three pages
     * keeps every page alive, and the tabs mirror the current page.
     */
    private fun setupViewPager() {
        findViewById<ViewPager>(R.id.viewPager_signinActivity_viewpager).setOnTouchListener(
            NoOpTouchListener.instance
        )
        val texts = ArrayList<String>()
        texts.add(getString(R.string.info_tag_1))
        texts.add(getString(R.string.info_tag_2))
        texts.add(getString(R.string.info_tag_4))
        findViewById<ViewPager>(R.id.viewPager_signinActivity_viewpager).adapter =
            ImageTagsAdapter(infoImages as ArrayList<Int>, texts, supportFragmentManager)
        findViewById<ViewPager>(R.id.viewPager_signinActivity_viewpager).offscreenPageLimit = 2
        findViewById<TabLayout>(R.id.tabs_velvitix_info).setupWithViewPager(
            findViewById<ViewPager>(R.id.viewPager_signinActivity_viewpager)
        )
    }

    private fun startGoogleSignIn() {
        val signInIntent = googleSignInClient.signInIntent
        // The result comes back in onActivityResult under code 51.
        startActivityForResult(signInIntent, 51)
    }

    /**
     * Shows [page] after 1.5 s and then schedules the next one, wrapping after the last page: 0 →
     * 1 → 2 → 0. Clearing first keeps repeated resumes from stacking timers.
     */
    private fun scheduleInfoSlide(page: Int) {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            findViewById<ViewPager>(R.id.viewPager_signinActivity_viewpager).setCurrentItem(page)
            var pos = page
            pos = if (pos == 2) 0 else ++pos
            // The recursion goes through the handler, so the stack does not grow; the chain ends
            // only when callbacks are removed.
            scheduleInfoSlide(pos)
        }, 1500L)
    }

    /**
     * Refreshes button visibility from current session values each time the screen returns, then
     * restarts the slides from the first page.
     */
    override fun onResume() {
        super.onResume()
        updateLoginButtons()
        scheduleInfoSlide(0)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == locationRequestCode) {
            // Language selection is checked first whatever the outcome. Location is then requested
            // only if the first requested permission (fine) was granted.
            openSettingsIfNeeded()
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationIfNeeded()
            }
        }
    }

    /**
     * fetchSettings is cleared before recreate, so the activity is rebuilt once per request. The
     * rebuild runs onCreate again and re-applies locale and views.
     */
    override fun onRestart() {
        super.onRestart()
        if (ServiceLocator.sessionComponent.fetchSettings) {
            ServiceLocator.sessionComponent.fetchSettings = false
            recreate()
        }
    }

}
