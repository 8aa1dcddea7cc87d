/*
 * Chooses where the app goes on launch and runs the startup chores that go with it. onCreate sets
 * the theme and locale, starts chat listeners on the chat view model and calls startupSequence.
 * That sequence logs the start, may clear Glide's disk cache in the background, reads any Firebase
 * dynamic link into the shared session, and then routes, at once or after a delay. Routing reads
 * the user, onboarding and auth state held in ServiceLocator.sessionComponent, and may first sign
 * in through Facebook and Firebase or submit a signup. Every branch ends in
 * startActivityAndFinish, so this screen is dropped from the back stack.
 */
package com.velvitix.android.view.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.velvitix.android.BuildConfig
import com.velvitix.android.R
import com.velvitix.android.network.ApiClient
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.BaseApplication
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.getCountryOfUser
import com.velvitix.android.utils_new.getFreeSpaceInMb
import com.velvitix.android.utils_new.getGlideMemoryUsed
import com.velvitix.android.utils_new.isFacebookLoggedIn
import com.velvitix.android.utils_new.isOnline
import app.viewmodel.ChatFragViewModel
import app.viewmodel.NetworkViewModel
import app.viewmodel.UserViewModel
import app.signup.response.SignupResponse
import app.signup.response.SignupResponseNew
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Locale

class SplashActivity : AppCompatActivity() {

    /**
     * Each lazy view model is created on first use and scoped to this activity through
     * ViewModelProvider(this).
     */
    private val networkViewModel: NetworkViewModel by lazy {
        ViewModelProvider(this).get(NetworkViewModel::class.java)
    }

    private val configViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    /**
     * The handler takes the looper of the thread that first reads it; that first read is in
     * startupSequence, on the main thread.
     */
    private val handler: Handler by lazy { Handler() }
    /**
     * True only while a delayed routeRunnable is expected to run; onResume posts the runnable
     * again only while this holds.
     */
    private var routePending = false
    private val routeRunnable = Runnable {
        // The flag is cleared before routing, so an onResume that follows does not post the route
        // a second time.
        routePending = false
        routeFromSession()
    }
    private val signupObserver: Observer<ApiResponse> by lazy { Observer<ApiResponse> { } }
    private val splashViewModel: ChatFragViewModel by lazy {
        ViewModelProvider(this).get(ChatFragViewModel::class.java)
    }

    private fun routeFromSession() {
        val sessionUser = ServiceLocator.sessionComponent.userData
        // A user with neither playerId nor _id has no usable identity and is sent to sign in.
        if (sessionUser == null ||
            (sessionUser.userDetails?.playerId == null && sessionUser.userDetails?._id == null)
        ) {
            startActivityAndFinish(SignInActivity())
        } else {
            // A stored user that still has _id moves to the newer fields: _id becomes playerId,
            // profile_pic becomes profilePic and name becomes userName, and then _id is cleared so
            // the move happens only once.
            if (sessionUser.userDetails?._id != null) {
                ServiceLocator.sessionComponent.userData = ServiceLocator.sessionComponent.userData?.apply {
                    userDetails?.playerId = userDetails?._id
                    userDetails?.profilePic = userDetails?.profile_pic
                    userDetails?.userName = userDetails?.name
                    userDetails?._id = null
                }
            }
            if (isFacebookLoggedIn()) {
                // The Firebase sign-in is started but its result is not awaited; routing goes on
                // at once.
                signInWithFacebook()
                if (sessionUser.convertedUser == true) {
                    proceedToHome()
                    return
                }
                // A Facebook user who is not yet converted is signed up again with their Graph
                // profile, and submitSignup does the routing.
                fetchFacebookProfile(sessionUser)
            } else {
                val firebaseAuth = FirebaseAuth.getInstance()
                if (firebaseAuth.currentUser == null) {
                    startActivityAndFinish(SignInActivity())
                } else {
                    proceedToHome()
                }
            }
        }
    }

    private fun signInWithFacebook() {
        // Nothing happens when a Firebase user already exists or when there is no Facebook access
        // token.
        val firebaseAuth = FirebaseAuth.getInstance()
        if (firebaseAuth.currentUser == null) {
            val accessToken = AccessToken.getCurrentAccessToken()
            if (accessToken != null) {
                val credential = FacebookAuthProvider.getCredential(accessToken.token)
                FirebaseAuth.getInstance().signInWithCredential(credential)
            }
        }
    }

    private fun observeConfigUpdates() {
        configViewModel.getProfile().observe(this, signupObserver)
    }

    private fun proceedToHome() {
        // Routing starts the next activity and finishes this one; the profile observer is attached
        // after that, and only when the device is online.
        routeByOnboarding()
        if (this@SplashActivity.isOnline()) {
            observeConfigUpdates()
        }
    }

    private fun routeByOnboarding() {
        // A missing onboarding record sends the user to sign in, whatever their login state.
        val configData = ServiceLocator.sessionComponent.onboardingData
        if (configData != null) {
            val onboardingData = ServiceLocator.sessionComponent.onboardingData
            // Onboarding status decides between the main screens and OnBoardingActivity; a host
            // lands on HostMainActivity, anyone else on MainActivity.
            if (onboardingData != null && onboardingData.onboardingStatus) {
                if (ServiceLocator.sessionComponent.isHost) {
                    startActivityAndFinish(HostMainActivity())
                } else {
                    startActivityAndFinish(MainActivity())
                }
            } else {
                startActivityAndFinish(OnBoardingActivity())
            }
        } else {
            startActivityAndFinish(SignInActivity())
        }
    }

    private fun logAppStart() {
        ServiceLocator.appEventsLogger.logEvent("app_starts")
        // The build flavor picks the version endpoint: a "velvitix" build adds the
        // "app_version_velvitix" path to ApiClient.botUrl, other builds add "app_version"; the
        // user's country is sent in both cases.
        if (BuildConfig.FLAVOR == "velvitix") {
            networkViewModel.setAppVersion(ApiClient.botUrl + "app_version_velvitix", this@SplashActivity.getCountryOfUser())
        } else {
            networkViewModel.setAppVersion(ApiClient.botUrl + "app_version", this@SplashActivity.getCountryOfUser())
        }
    }

    private fun submitSignup(sendData: SignupResponse, email: String?, pp: String?) {
        // The response is cast to SignupResponseNew. Success with a profile picture goes home.
        // Success without one, a failed response or an error all go to sign in.
        networkViewModel.signUp(sendData, email, pp).observe(this, Observer { apiResponse ->
            apiResponse.response?.let { res ->
                val responseNew = res as SignupResponseNew
                if (responseNew.success) {
                    responseNew.userDetails?.profilePic?.let {
                        proceedToHome()
                    } ?: startActivityAndFinish(SignInActivity())
                } else {
                    startActivityAndFinish(SignInActivity())
                }
            }
            apiResponse.error?.let {
                startActivityAndFinish(SignInActivity())
            }
        })
    }

    private fun deleteGlideCache() {
        // The work runs on Dispatchers.Default, off the main thread, which Glide's clearDiskCache
        // requires.
        CoroutineScope(Dispatchers.Default).launch {
            val isOnline = this@SplashActivity.isOnline()
            if (isOnline) {
                val freeSpace = this@SplashActivity.getFreeSpaceInMb()
                val glideMemoryInMb = getGlideMemoryUsed(this@SplashActivity)
                freeSpace.toString()
                glideMemoryInMb.toString()
                // A first run with no clear time on record clears the cache at once and starts the
                // timer.
                if (ServiceLocator.sessionComponent.lastClearTime != null) {
                    val lastClearTimeLong = ServiceLocator.sessionComponent.lastClearTime!!.toLong()
                    val timeDifference =
                        System.currentTimeMillis() - lastClearTimeLong
                    // 172800000 ms is 48 hours and 864000000 ms is 10 days. If the last clear is
                    // 10 days old or more, or if either size reads -1 and the last clear is 48
                    // hours old or more, the cache is cleared.
                    if ((freeSpace != -1L && glideMemoryInMb != -1L || timeDifference < 172800000) && timeDifference < 864000000) {
                        // Example: with a clear 3 days ago, free space 500 MB and Glide using 300
                        // MB, the cache is cleared because 300 > 240; at 150 MB only the check
                        // time is saved. With free space of 50 MB and 150 MB used, the else branch
                        // clears it.
                        if (freeSpace > 100 || glideMemoryInMb <= 100) {
                            if (glideMemoryInMb > 240) {
                                ServiceLocator.appComponent.logEvent("glide_cache_cleared", null)
                                saveCacheTime()
                            } else {
                                saveCacheTime(false)
                            }
                        } else {
                            ServiceLocator.appComponent.logEvent("glide_cache_cleared", null)
                            saveCacheTime()
                        }
                    } else {
                        ServiceLocator.appComponent.logEvent("glide_cache_cleared", null)
                        saveCacheTime()
                    }
                } else {
                    saveCacheTime()
                }
            } else {
                // Offline, a clear happens only when no clear has ever been recorded.
                if (ServiceLocator.sessionComponent.lastClearTime == null) {
                    saveCacheTime()
                }
            }
        }
    }

    // Reads the deep link value that follows a fixed prefix
    private fun parseChannelId(str: String): String? {
        return if (str.startsWith("https://share.example?channelId=")) str.substringAfter("https://share.example?channelId=") else null
    }

    private fun handleDeepLink(str: String) {
        Toast.makeText(this@SplashActivity, "Deeplinking Successful", Toast.LENGTH_LONG).show()
        val playerId = parsePlayerId(str)
        if (playerId != null) {
            ServiceLocator.sessionComponent.deepLink = playerId
        }
        val mobileNumber = parseMobileNumber(str)
        if (mobileNumber != null) {
            ServiceLocator.sessionComponent.deepLinkMobile = mobileNumber
        }
        val roomId = parseRoomId(str)
        if (roomId != null) {
            ServiceLocator.sessionComponent.roomId = roomId
        }
        if (isVelvitixMeLink(str)) {
            ServiceLocator.appComponent.logEvent("getVelvitixMe", null)
        }
        val webUser = parseWebUser(str)
        if (webUser != null) {
            ServiceLocator.sessionComponent.webUser = webUser
        }
        val channelId = parseChannelId(str)
        if (channelId != null) {
            ServiceLocator.sessionComponent.channelIdDeepLink = channelId
        }
        // The ref id is matched on the URL-decoded link, so a percent-encoded prefix still
        // matches. A decoding failure is ignored and leaves refIdDeepLink as it is.
        try {
            val decodedUrl = URLDecoder.decode(str, "UTF-8")
            val refId = parseRefId(decodedUrl)
            if (refId != null) {
                ServiceLocator.sessionComponent.refIdDeepLink = refId
            }
        } catch (e: Exception) {
        }
    }

    private fun fetchDynamicLink() {
        // An earlier ref id is cleared first, so only a link from this launch can set it.
        ServiceLocator.sessionComponent.refIdDeepLink = null
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData ->
                pendingDynamicLinkData?.link?.let { link ->
                    handleDeepLink(link.toString())
                }
            }
    }

    private fun parseMobileNumber(str: String): String? {
        return if (str.startsWith("https://share.example?mobileNumber=")) str.substringAfter("https://share.example?mobileNumber=") else null
    }

    private fun parsePlayerId(str: String): String? {
        return if (str.startsWith("https://share.example?playerId=")) str.substringAfter("https://share.example?playerId=") else null
    }

    private fun isVelvitixMeLink(str: String): Boolean {
        return str.startsWith("https://share.example?getVelvitixMe")
    }

    private fun parseRefId(str: String): String? {
        return if (str.startsWith("https://share.example?ref_id=")) str.substringAfter("https://share.example?ref_id=") else null
    }

    private fun parseRoomId(str: String): String? {
        return if (str.startsWith("https://share.example?room_id=")) str.substringAfter("https://share.example?room_id=") else null
    }

    private fun parseWebUser(str: String): String? {
        return if (str.startsWith("https://share.example?webUser=")) str.substringAfter("https://share.example?webUser=") else null
    }

    private fun fetchFacebookProfile(sessionUser: SignupResponse) {
        val graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken()) { jsonObject, _ ->
            try {
                // A null jsonObject throws at the !! and is caught below, so signup still runs,
                // with no email and no picture.
                val email = if (jsonObject!!.has("email")) jsonObject.getString("email") else null
                val profilePicture = if (jsonObject.has("picture")) {
                    // The URL is read from the nested picture.data.url object that the
                    // "picture.type(large)" field returns.
                    jsonObject?.getJSONObject("picture")?.getJSONObject("data")?.getString("url")
                } else {
                    null
                }
                submitSignup(sessionUser, email, profilePicture)
            } catch (e: JSONException) {
                submitSignup(sessionUser, null, null)
            } catch (e: NullPointerException) {
                submitSignup(sessionUser, null, null)
            }
        }
        val parameters = Bundle()
        // Only the large picture and the email are asked for, which are the two values read in the
        // callback.
        parameters.putString("fields", "picture.type(large),email")
        graphRequest.parameters = parameters
        graphRequest.executeAsync()
    }

    private fun startupSequence() {
        // The room id is reset before fetchDynamicLink runs, so only a room_id link from this
        // launch can set it again, and it does so asynchronously.
        ServiceLocator.sessionComponent.roomId = null
        logAppStart()
        deleteGlideCache()
        fetchDynamicLink()
        if (ServiceLocator.sessionComponent.userData != null) {
            routeFromSession()
        } else {
            // With no session user, routing waits 1000 ms. onPause removes this callback and
            // onResume posts it again.
            routePending = true
            handler.postDelayed(routeRunnable, 1000L)
        }
        // These flags are reset on every launch, after routing has been started or scheduled.
        ServiceLocator.sessionComponent.fetchMyMessage = false
        ServiceLocator.sessionComponent.fetchProfile = false
        ServiceLocator.sessionComponent.fetchSettings = false
    }

    // Always records the check time; a clear also stores the clear time and empties Glide's disk cache
    private fun saveCacheTime(clearCache: Boolean = true) {
        if (clearCache) {
            // One timestamp feeds both fields, so after a clear they hold the same value, in
            // milliseconds stored as a string.
            val currentTime = System.currentTimeMillis().toString()
            ServiceLocator.sessionComponent.lastClearTime = currentTime
            ServiceLocator.sessionComponent.lastCacheCheckTime = currentTime
            Glide.get(applicationContext).clearDiskCache()
        } else {
            ServiceLocator.sessionComponent.lastCacheCheckTime = System.currentTimeMillis().toString()
        }
    }

    /**
     * Only the class of dest is used to build the intent. Calling finish right after keeps the
     * splash screen out of the back stack.
     */
    private fun startActivityAndFinish(dest: Activity) {
        startActivity(Intent(this@SplashActivity, dest::class.java))
        finish()
    }

    override fun attachBaseContext(newBase: Context?) {
        // The saved locale is applied to the incoming context before it is attached, so resources
        // read later use that language.
        val context = newBase?.apply { LocaleWrapper().wrapWithSavedLocale(this) }
        super.attachBaseContext(context)
    }

    fun printKeyHash(context: Context) {
        try {
            // GET_SIGNATURES returns the signing certificates in packageInfo.signatures.
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            val arrsignature = packageInfo.signatures
            for (signature in arrsignature) {
                val bytes = signature.toByteArray()
                // Each signing certificate's SHA digest is Base64-encoded, and "=" is appended.
                val messagedigest = MessageDigest.getInstance("SHA")
                messagedigest.update(bytes)
                val currentHashKey =
                    String(Base64.encode(messagedigest.digest(), Base64.DEFAULT), Charsets.UTF_8) + "="
                val v = "key:$currentHashKey"
            }
        } catch (exception: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is set after super.onCreate but before setContentView, so the inflated layout
        // uses AppTheme.
        setTheme(R.style.AppTheme)
        if (ServiceLocator.sessionComponent.userData != null) {
            val localeWrapper = LocaleWrapper()
            localeWrapper.wrapWithLocale(this, ServiceLocator.sessionComponent.language)
        } else {
            // Without a session user, the device's default language is saved first and then used
            // as the locale.
            ServiceLocator.sessionComponent.language = Locale.getDefault().language
            val localeWrapper = LocaleWrapper()
            localeWrapper.wrapWithLocale(this, ServiceLocator.sessionComponent.language)
        }
        setContentView(R.layout.activity_splash)
        // The chat and time-log listeners start before routing, so they run even though this
        // activity finishes soon after.
        splashViewModel.listenFriendsChats()
        splashViewModel.listenTimelogs()
        splashViewModel.addMessageListenerToAllChatFriends()

        startupSequence()
        printKeyHash(this)

        BaseApplication.appHelper?.userData?.userDetails?.playerId.toString()
        BaseApplication.appHelper?.userData?.authentication?.signature.toString()
        BaseApplication.appHelper?.authToken
        if(isOnline()) {
            // Stored alerts are cleared only when the device is online.
            ServiceLocator.sessionComponent.alertList.clear()

        }


    }

    override fun onResume() {
        super.onResume()
        // Removing the callback first keeps a single routeRunnable in the queue, and the 1000 ms
        // delay starts over from the resume.
        if (routePending) {
            handler.removeCallbacks(routeRunnable)
            handler.postDelayed(routeRunnable, 1000L)
        }
    }

    override fun onPause() {
        super.onPause()
        // Passing null removes every pending callback and message on this handler. routePending
        // stays true, so onResume schedules the route again.
        handler.removeCallbacksAndMessages(null)
    }
}
