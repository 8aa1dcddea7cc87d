/*
 * Runs the main screen for hosts: a four-page ViewPager of navigation-host fragments kept in step
 * with a bottom navigation bar, plus a stack of visited page indices that drives back navigation.
 * onCreate asks for the call permissions and then calls initScreen, which sets up the tabs,
 * observes preference-backed live data for language and onboarding data, and starts the location,
 * version, block-status and Facebook friend checks. Facebook friends are loaded one page at a
 * time: a Graph "me" request gives the id, the friends request gives the first page, and
 * parseFriendsPage hands each page to FriendsViewModel and follows the "next" link through
 * ApiService. Most shared state is read from and written to ServiceLocator.sessionComponent.
 */
package com.velvitix.android.view.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.GraphRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.velvitix.android.R
import app.network.api.ApiService
import app.onboarding.model.Data
import app.network.schedule.ScheduleApiResponse
import app.network.schedule.ScheduleFilter
import app.model.response.CheckVersionResponse
import app.feed.filter.FeedFilterRequest
import app.friends.model.Friend
import app.model.location.LocationUpdateRequest
import app.model.location.Locations
import app.signup.response.SignupResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.CallAudioController
import com.velvitix.android.utils_new.CoinsRepository
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.NavHostLayoutFragment
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.SocketClient
import com.velvitix.android.utils_new.chatevents.BlockStatus
import com.velvitix.android.utils_new.chatevents.MessageType
import com.velvitix.android.utils_new.distanceInMiles
import com.velvitix.android.utils_new.getDefaultMaxAge
import com.velvitix.android.utils_new.getDefaultMinAge
import com.velvitix.android.utils_new.getKeyBoardHeight
import com.velvitix.android.utils_new.livedata.MatchPrefLiveData
import com.velvitix.android.utils_new.livedata.StringPrefLiveData
import com.velvitix.android.utils_new.resetPlaybackSessions
import com.velvitix.android.utils_new.selectBottomNav
import com.velvitix.android.utils_new.showRatingPopup
import com.velvitix.android.utils_new.showSoftUpdateDialog
import com.velvitix.android.utils_new.showUpdateDialog
import com.velvitix.android.utils_new.syncPendingToken
import com.velvitix.android.view.activities.settings.SettingsMenuActivity
import com.velvitix.android.view.activities.user_block.UserBlockedActivity
import com.velvitix.android.view.fragments.main.NewFeedFrag
import com.velvitix.android.view.fragments.settings.HelpSupportFrag
import app.viewmodel.ChatFragViewModel
import app.viewmodel.FriendsViewModel
import app.viewmodel.PresenceViewModel
import kotlinx.android.synthetic.main.activity_host_main.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.Locale
import java.util.Stack

/**
 * Implements both the pager's page-change listener and the bar's selection listeners, so a swipe
 * updates the bar and a tap on the bar moves the pager.
 */
class HostMainActivity :
    BaseActivity(),
    ViewPager.OnPageChangeListener,
    BottomNavigationView.OnNavigationItemReselectedListener,
    BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned in initScreen only when the session holds user data; the Facebook "me" callback
     * passes it on to requestFbFriends.
     */
    private lateinit var userData: SignupResponse

    /**
     * Loading dialog that onPause dismisses.
     */
    private val helper by lazy { LoadingDialog(this) }
    /**
     * Receives every activity result except a successful request code 101; see onActivityResult.
     */
    private val callbackManager by lazy { CallbackManager.Factory.create() }
    /**
     * Page indices in visit order, with the current page on top; selectPage removes an index
     * before pushing it, so each index appears at most once. Visiting pages 0, 2, 1, 2 leaves [0,
     * 1, 2].
     */
    private val backStack = Stack<Int>()

    /**
     * Position in this list is the page index, and the adapter returns these same instances. The
     * order must match menuIdByPage so that page 3 is the profile host.
     */
    private val navItems = listOf(
        NavHostLayoutFragment.newInstance(
            R.layout.content_base_chats_host,
            R.id.nav_host_chats_host
        ),
        NavHostLayoutFragment.newInstance(R.layout.content_base_room, R.id.nav_host_room),
        NavHostLayoutFragment.newInstance(
            R.layout.content_base_transactions,
            R.id.nav_host_transactions
        ),
        NavHostLayoutFragment.newInstance(
            R.layout.content_base_profile_host,
            R.id.nav_host_profile_host
        )
    )

    /**
     * Page index to bottom-bar item id; the navigation listeners search it in reverse to find the
     * page for a tapped item.
     */
    private val menuIdByPage: Map<Int, Int> = mapOf(
        0 to R.id.action_chat,
        1 to R.id.action_room,
        2 to R.id.action_transactions,
        3 to R.id.action_user_profile
    )
    /**
     * Receives each parsed page of Facebook friends.
     */
    private val hostViewModel by lazy { ViewModelProvider(this)[FriendsViewModel::class.java] }
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Language captured when the activity is built; the language observer compares the session's
     * current language with it to decide whether to recreate.
     */
    private val language = ServiceLocator.sessionComponent.language
    private val chatViewModel by lazy { ViewModelProvider(this)[ChatFragViewModel::class.java] }
    /**
     * Used both to send location updates and to publish the selected bottom-bar item.
     */
    private val scheduleViewModel by lazy { ViewModelProvider(this)[PresenceViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied before setContentView so that the layout's strings inflate in the session
        // language.
        LocaleWrapper().wrapWithLocale(this, ServiceLocator.sessionComponent.language)
        setContentView(R.layout.activity_host_main)
        ServiceLocator.sessionComponent.setFromNotification(null)

        // Loaded before initScreen because updateTabTitles, called from the language observer,
        // looks up the tab title index in this array.
        allCodes = resources.getStringArray(R.array.all_codes)

        // Coin listening starts only when the onboarding data has a user id.
        ServiceLocator.sessionComponent.onboardingData?.userData?.id?.let {
            CoinsRepository.listenForCoins(it)
        }

        // Asks again only when at least one of the three is missing. The answer arrives later in
        // onRequestPermissionsResult under request code 420, and initScreen runs without waiting
        // for it.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // grantResults comes back in this order: [0] phone state, [1] record audio, [2]
            // camera.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA
                ),
                420
            )
        }
        // Runs on every creation, including after the recreate() triggered by a language change.
        initScreen()
    }

    private fun initAppCore() {
        CallAudioController.listenPhoneState()
    }

    private var allCodes: Array<String>? = null

    /**
     * Runs the screen setup in order: the pager and bar listeners are set up first, then the
     * observers and the one-shot checks, and finally the intent-driven missed-call dialog and
     * new-user match.
     */
    fun initScreen() {
        initAppCore()
        clearPendingCallData()
        initTabsIfNeeded()
        // Records the current time as the session's last message notification timestamp.
        ServiceLocator.sessionComponent.lastMessageNoti = System.currentTimeMillis()
        observeLiveData()
        // When the session has no user data, the thrown exception is caught at once and the
        // userData field stays unassigned.
        try {
            ServiceLocator.sessionComponent.userData?.let {
                userData = it
            } ?: run {
                throw NullPointerException()
            }
        }catch (e: NullPointerException){
        }

        // Does nothing unless coarse location permission is granted.
        fetchLastLocation() // Fetch the last known location
        FirebaseAnalytics.getInstance(this)
        syncPendingToken()
        // The Facebook chain starts only when an access token is present.
        requestFacebookId(AccessToken.getCurrentAccessToken())
        checkForceUpdate()
        chatViewModel.listenFriendsChats()
        checkSoftBlock()
        getKeyBoardHeight()
        // The anonymous-message tab is removed only when a version config exists and has
        // isAnonScreen set to false; with no config the tab stays.
        ServiceLocator.sessionComponent.checkAppVersion?.let {
            if (!it.isAnonScreen) {
                mainActivity_bottomNavigation_navigation.menu.removeItem(R.id.action_anonMessage)
            }
        }
        // A default age-range filter is created only once per session; a filter that already
        // exists is kept.
        if (ServiceLocator.sessionComponent.feedFilterRequest == null) {
            ServiceLocator.sessionComponent.feedFilterRequest = (
                FeedFilterRequest(minAge = getDefaultMinAge(), maxAge = getDefaultMaxAge())
            )
        }
        if (intent.getBooleanExtra("is_missed", false)) {
            showMissedCallDialog()
        }
        // Runs only when the new_user extra is set and schedule onboarding data exists;
        // requestNewUserMatch clears that data, so a second pass finds none.
        if (intent != null && intent.getBooleanExtra("new_user", false)) {
            ServiceLocator.sessionComponent.getScheduleBoardingData()?.let {
                requestNewUserMatch(it)
            }
        }
    }

    private fun initTabsIfNeeded() {
        intent.getStringExtra("message_type")
        setupViewPager()
        // When the session flag is set, each page is selected in turn, which leaves the pager on
        // page 3 and the stack as [0, 1, 2, 3]. The flag is then cleared so this happens once.
        if (ServiceLocator.sessionComponent.backStack) {
            selectPage(0)
            selectPage(1)
            selectPage(2)
            selectPage(3)
            ServiceLocator.sessionComponent.setBackStack(false)
        }
    }

    private fun saveLocation(locationUpdateRequest: LocationUpdateRequest) {
        scheduleViewModel.updateLocation(locationUpdateRequest)
    }

    /**
     * Clears all of the app's notifications each time the screen resumes; exceptions here are
     * ignored.
     */
    private fun cancelNotifications() {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        try {
            notificationManager.cancelAll()
        } catch (ex: Exception) {
        }
    }

    /**
     * For request 420, a denial of any of the three permissions shows the video-call explanation.
     * For other request codes, a denied first result shows the storage explanation. An empty
     * result array, as happens when the request is interrupted, shows nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 420 && grantResults.isNotEmpty() && (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED || grantResults[2] != PackageManager.PERMISSION_GRANTED)
        ) {
            Toast.makeText(
                baseContext,
                getString(R.string.camera_for_video_call_permission_explanation),
                Toast.LENGTH_LONG
            ).show()
        } else if (requestCode == 420 && grantResults.isNotEmpty() && (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED)
        ) {
            Toast.makeText(
                baseContext,
                getString(R.string.audio_permission_explanation),
                Toast.LENGTH_LONG
            ).show()
        } else if (requestCode != 420 && grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(
                baseContext,
                getString(R.string.external_storage_permission_explaination),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * The receiver is normally already unregistered by onPause. Unregistering it twice throws,
     * which is why the exception is swallowed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            unregisterReceiver(apiResponseReceiver)
        } catch (ex: Exception) {
        }
    }

    /**
     * Pairs with the registration in onResume, so broadcast toasts only appear while the screen is
     * in the foreground.
     */
    override fun onPause() {
        super.onPause()
        helper.dismissDialog()
        try {
            unregisterReceiver(apiResponseReceiver)
        } catch (ex: Exception) {
        }
    }

    /**
     * Clears the audio-call flag, applies the locale again, disconnects the socket client, listens
     * for "API_RESPONSE_STATUS" broadcasts, refreshes the bar and clears notifications.
     */
    override fun onResume() {
        super.onResume()
        ServiceLocator.sessionComponent.setAudioCallActivity(false)
        LocaleWrapper().wrapWithLocale(this, ServiceLocator.sessionComponent.language)
        SocketClient.disconnect()
        registerReceiver(apiResponseReceiver, IntentFilter("API_RESPONSE_STATUS"))
        selectBottomNav(true)
        cancelNotifications()
    }

    /**
     * Returns true below API 23, where permissions are granted at install. On newer versions it
     * needs a non-null context holding a coarse location grant, so a null context yields false.
     */
    private fun hasLocationPermission(context: Context?): Boolean {
        // < M and non null && is provided
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context != null && ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Shows the broadcast's "api_response" text as a long toast on the UI thread; a missing extra
     * gives an empty toast.
     */
    private val apiResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            runOnUiThread {
                val alert = p1?.getStringExtra("api_response") ?: ""
                Toast.makeText(this@HostMainActivity, alert, Toast.LENGTH_LONG).show()
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun checkAppUpdate(checkVersionResponse: CheckVersionResponse) {
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            if (packageInfo.versionCode < (checkVersionResponse.softUpdate?.androidVersionCode ?: 0)) {
                val lang: String = ServiceLocator.sessionComponent.language
                when (lang) {
                    "vi" -> showSoftUpdateDialog(
                        checkVersionResponse.softUpdate?.texts?.headerText?.vietnamese.orEmpty(),
                        checkVersionResponse.softUpdate?.texts?.bodyText?.vietnamese.orEmpty()
                    )

                    "es" -> showSoftUpdateDialog(
                        checkVersionResponse.softUpdate?.texts?.headerText?.spanish.orEmpty(),
                        checkVersionResponse.softUpdate?.texts?.bodyText?.spanish.orEmpty()
                    )

                    else -> showSoftUpdateDialog(
                        checkVersionResponse.softUpdate?.texts?.headerText?.english.orEmpty(),
                        checkVersionResponse.softUpdate?.texts?.bodyText?.english.orEmpty()
                    )
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Prompts only for a positive, even event count when isRated is exactly false. Counts 2 and 4
     * prompt, 3 does not, and a null isRated never prompts. Accepting opens the settings screen on
     * the help and support page in feedback mode.
     */
    private fun showFeedbackPrompt() {
        if (ServiceLocator.sessionComponent.eventCount > 0 &&
            ServiceLocator.sessionComponent.eventCount % 2 == 0 &&
            ServiceLocator.sessionComponent.isRated == false
        ) {
            showRatingPopup {
                ServiceLocator.appComponent.logEvent("help_support", null)
                ServiceLocator.sessionComponent.setHelpSupportFragType("feedback")
                ServiceLocator.sessionComponent.settingsFragment = HelpSupportFrag::class.java.name
                startActivity(Intent(this@HostMainActivity, SettingsMenuActivity::class.java))
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun checkForceUpdate() {
        val config = ServiceLocator.sessionComponent.checkAppVersion
        if (config != null) {
            try {
                val pInfo = packageManager.getPackageInfo(packageName, 0)
                if (pInfo.versionCode < config.appVersion) {
                    showUpdateDialog()
                }
                checkAppUpdate(config)

            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Opens the blocked-user screen over this one when the onboarding block status equals the
     * soft-block message type, after recording the soft-block value in the session.
     */
    private fun checkSoftBlock() {
        val onBoardingData = ServiceLocator.sessionComponent.onboardingData
        val userData = onBoardingData?.userData
        val msg = userData?.blockStatus
        if (msg == MessageType.SOFT_BLOCK.msgType) {
            ServiceLocator.sessionComponent.blockType = BlockStatus.SOFT_BLOCK.value
            val intent = Intent(this@HostMainActivity, UserBlockedActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Asks the Graph API for the current user's id only, asynchronously. In the callback, a null
     * object or missing id ends the chain without a friends request.
     */
    private fun requestFacebookId(accessToken: AccessToken?) {
        accessToken?.let {
            val request = GraphRequest.newMeRequest(
                accessToken
            ) { `object`,
                  response ->
                try {
                    val id = `object`!!.getString("id")
                    requestFbFriends(accessToken, id, userData)
                } catch (e: JSONException) {
                } catch (e: NullPointerException) {
                }
            }
            // set parameters and execute the request
            val parameters = Bundle()
            parameters.putString("fields", "id")
            request.parameters = parameters
            request.executeAsync()
        }
    }

    /**
     * Requests the friends edge with id, name and large picture; only responses carrying a JSON
     * body are parsed.
     */
    private fun requestFbFriends(accessToken: AccessToken?, id: String, myData: SignupResponse) {
        val friendsRequest =
            GraphRequest.newGraphPathRequest(
                accessToken,
                "/${id}/friends"

            ) { response ->
                if (response.jsonObject != null) {
                    parseFriendsPage(response.jsonObject!!, myData)
                }
            }
        val parameters = Bundle()
        parameters.putString("fields", "id, name,picture.type(large)")
        friendsRequest.parameters = parameters
        friendsRequest.executeAsync()
    }

    /**
     * Builds a Friend for each entry in "data" and pushes each non-empty page to the view model
     * separately, so setFriends is called once per page. It then follows paging.next. On the last
     * page "paging" or "next" is absent, the lookup throws JSONException, and the catch ends the
     * paging.
     */
    private fun parseFriendsPage(response: JSONObject, meData: SignupResponse) {
        val friendList: ArrayList<Friend> = ArrayList()
        var friendData: JSONArray
        try {
            // A response without a "data" array ends parsing for this page and stops paging.
            friendData = response.get("data") as JSONArray
        } catch (ex: JSONException) {
            ex.printStackTrace()
            return
        }
        val len = friendData.length()
        for (i in 0 until len) {
            try {
                // An entry missing its id, picture.data.url or name throws and is skipped, and the
                // remaining entries are still read.
                val id = friendData.getJSONObject(i)["id"] as String
                val url =
                    friendData.getJSONObject(i).getJSONObject("picture").getJSONObject("data")
                        .get("url") as String
                val name = friendData.getJSONObject(i)["name"] as String
                val friend = Friend(id, url, name, null)
                friendList.add(friend)
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }
        }
        if (friendList.isNotEmpty()) {
            hostViewModel.setFriends(friendList)
        }
        val paging: JSONObject
        try {
            paging = response.getJSONObject("paging")
            val nextPage = paging.getString("next")
            if (nextPage != null) {
                getFbFriends(nextPage, meData)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Started on the IO dispatcher but fetches and parses inside the Main context, so the view
     * model update in parseFriendsPage happens on the main thread. Error and other results end the
     * paging silently.
     */
    private fun getFbFriends(nextPage: String, meData: SignupResponse) = CoroutineScope(Dispatchers.IO).launch {
        withContext(Dispatchers.Main) {
            when (val result: Result<ResponseBody> = ApiService.fetchPage(nextPage))  {
                is Result.Success -> {
                    val response: ResponseBody = result.data

                    try {
                        // The body is read once as a string and parsed as the next friends page,
                        // which continues the recursion.
                        val connection = JSONObject(response.string())
                        parseFriendsPage(connection, meData)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                is Result.Error -> {
                    val serverError = result.error
                    serverError?.let {
                    }
                }
                else -> {
                }
            }

        }
    }

    /**
     * The offscreen limit equals the page count, so all four navigation hosts stay alive and each
     * tab keeps its own navigation state when the user switches. The stack is seeded with page 0
     * only when empty, so calling this again does not add a duplicate.
     */
    private fun setupViewPager() {
        viewPagerhost_mainActivity_mainContainer.addOnPageChangeListener(this)
        viewPagerhost_mainActivity_mainContainer.adapter = HostPagerAdapter()
        viewPagerhost_mainActivity_mainContainer.offscreenPageLimit = navItems.size
        mainActivity_bottomNavigation_navigation.setOnNavigationItemSelectedListener(this)
        mainActivity_bottomNavigation_navigation.setOnNavigationItemReselectedListener(this)
        scheduleViewModel.selectedNavItem.value = R.id.action_chat
        if (backStack.empty()) {
            backStack.push(0)
        }
    }

    /**
     * Returns the shared navItems instances; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the
     * visible page's fragment is resumed.
     */
    inner class HostPagerAdapter : FragmentPagerAdapter(
        supportFragmentManager,
        FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
        override fun getItem(position: Int): Fragment {
            return navItems[position]
        }

        override fun getCount(): Int = navItems.size
    }


    /**
     * Jumps without animation and moves the index to the top of the stack. For example, [0, 1, 2]
     * with page 1 selected becomes [0, 2, 1].
     */
    private fun selectPage(index: Int) {
        viewPagerhost_mainActivity_mainContainer.setCurrentItem(index, false)
        if (backStack.contains(index)) {
            backStack.remove(index)
        }
        backStack.push(index)
    }

    /**
     * The current tab first tries to pop its own navigation stack. Failing that, the page stack is
     * popped and the pager shows the new top. Going from two entries to one also runs the feedback
     * prompt, so [0, 3] prompts and returns to page 0. With one entry left, the default back
     * behaviour applies.
     */
    override fun onBackPressed() {
        val currentPageIndex = viewPagerhost_mainActivity_mainContainer.currentItem
        val currentPage = navItems[currentPageIndex]

        if (currentPage.navigateUp()) return
        if (backStack.size > 1) {
            if (backStack.size == 2) showFeedbackPrompt()
            backStack.pop()
            viewPagerhost_mainActivity_mainContainer.setCurrentItem(backStack.peek(), false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    /**
     * Syncs the bar and view model only when the bar shows a different item; a page missing from
     * the map falls back to R.id.home. Landing on the chats page clears
     * NewFeedFrag.refreshPending.
     */
    override fun onPageSelected(position: Int) {
        val menuId = menuIdByPage[position] ?: R.id.home
        if (mainActivity_bottomNavigation_navigation.selectedItemId != menuId) {
            mainActivity_bottomNavigation_navigation.selectedItemId = menuId
            scheduleViewModel.selectedNavItem.value = menuId
        }

        if (menuId == menuIdByPage[0]) NewFeedFrag.refreshPending = false
    }

    /**
     * Tapping the current tab's item again resets that tab to its start destination; unknown items
     * are ignored.
     */
    override fun onNavigationItemReselected(item: MenuItem) {
        val index = menuIdByPage.entries.firstOrNull { it.value == item.itemId }?.key ?: return
        navItems[index].navigateToStart()
    }

    /**
     * Playback sessions are reset on every selection. When the pager is already on the page, as
     * after onPageSelected or a back press syncs the bar, the stack is left unchanged. Returning
     * true lets the bar mark the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        resetPlaybackSessions()
        val index = menuIdByPage.entries.firstOrNull { it.value == item.itemId }?.key ?: -1
        if (viewPagerhost_mainActivity_mainContainer.currentItem != index) {
            selectPage(index)
        }
        return true
    }

    /**
     * A successful result for request 101 retries the location fetch; every other result goes to
     * the Facebook callback manager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            fetchLastLocation()
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    @SuppressLint("MissingPermission")
    private fun fetchLastLocation() {
        if (hasLocationPermission(this)) {
            try {
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
                val locationTask = fusedLocationClient.lastLocation
                locationTask.addOnSuccessListener { location: Location? ->
                    location?.let {
                        reverseGeocodeLocation(location)
                    }
                }
            } catch (ex: SecurityException) {
            }
        }
    }

    // Perform reverse geocoding to convert latitude and longitude to address
    private fun reverseGeocodeLocation(location: Location) {
        // Saved coordinates are in [longitude, latitude] order, so index 1 is the latitude, and
        // missing values default to 0.0. The threshold is in miles, as computed by
        // distanceInMiles. Only the first geocoder result is used, and a non-numeric postal code
        // becomes null. Any exception drops the update.
        try {
            val latitude = location.latitude
            val longitude = location.longitude
            val geocoder = Geocoder(this, Locale.getDefault())

            // Only update when the new location is more than 100 away from the saved location
            val savedLatitude = ServiceLocator.sessionComponent.onboardingData?.userData?.location?.coordinates?.get(1) ?: 0.0
            val savedLongitude = ServiceLocator.sessionComponent.onboardingData?.userData?.location?.coordinates?.get(0) ?: 0.0
            val distance = distanceInMiles(savedLatitude, savedLongitude, latitude, longitude)
            if(distance > 100) {
                val addresses = geocoder.getFromLocation(latitude, longitude, 1)

                if (!addresses.isNullOrEmpty()) {
                    val cityName = addresses[0].locality
                    val countryCode = addresses[0].countryCode
                    val areaCode = addresses[0].postalCode
                    val postalCode = areaCode?.toIntOrNull()
                    // Coordinates are written longitude first, matching the order in which the
                    // saved location is read above.
                    val updateRequest = LocationUpdateRequest(
                        postalCode, cityName, countryCode,
                        Locations(
                            "Point",
                            listOf(
                                longitude,
                                latitude
                            )
                        )
                    )
                    saveLocation(updateRequest)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * A dialog that cannot be cancelled and closes only through its OK button. The transparent
     * window background lets the layout's own shape show.
     */
    private fun showMissedCallDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_call_missed)
        dialog.setCancelable(false)

        val okButton = dialog.findViewById<Button>(R.id.btn_missed_ok)
        okButton.setOnClickListener {
            dialog.dismiss()
        }

        val window = dialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
    }

    /**
     * Clears any chat friend or feed item left selected in the session when the screen is set up.
     */
    private fun clearPendingCallData() {
        ServiceLocator.sessionComponent.selectedChatFriend = null
        ServiceLocator.sessionComponent.selectedFeedData = null
    }

    /**
     * Two preference observers: a change of language recreates the activity when the session
     * language differs from the captured one, then retitles the tabs; new onboarding data
     * refreshes the host request status overlay.
     */
    private fun observeLiveData() {
        val lang = "language"
        StringPrefLiveData(ServiceLocator.sessionComponent.userPrefs, lang).observe(this) {
            if(it != null) {
                if (ServiceLocator.sessionComponent.language != language) {
                    recreate()
                }
                updateTabTitles(it)
            }
        }

        val liveData = MatchPrefLiveData(ServiceLocator.sessionComponent.userPrefs, "onboarding_data")
        liveData.observe(this) { data ->
            if (data != null) {
                data.userData?.let {
                    showRequestStatus(it)
                }
            }
        }
    }

    /**
     * Checks are case-sensitive substring matches, and "reg_approved" must be tested before
     * "approved" because the second also matches it. Only "reg_approved" sets isHost. A null
     * status counts as pending. Approved states leave isPendingDismissed unchanged, so after
     * Continue the overlay stays hidden. Rejected, blocked and pending states reset the flag, so
     * the overlay comes back.
     */
    private fun showRequestStatus(data: Data) {
        // Hidden first, so the overlay appears only when the final check finds it not dismissed.
        layout_pending_screen.also { it.visibility = View.GONE  }
        var statusValue = data.hostStatus ?: ""
        if (statusValue.contains("reg_approved",ignoreCase = false)) {
            ServiceLocator.sessionComponent.isHost = true
            showPendingMessage(R.drawable.image_approved, View.VISIBLE, "Congratulations", "Your request for the host account has been approved, you can start using it to earn.")
            button_request_continue.setOnClickListener {
                ServiceLocator.sessionComponent.isPendingDismissed = true
                layout_pending_screen.also { it.visibility = View.GONE  }
            }
        } else if (statusValue.contains("approved",ignoreCase = false)) {
            showPendingMessage(R.drawable.image_approved, View.VISIBLE, "Congratulations", "Your request for the host account has been approved, you can start using it to earn.")
            button_request_continue.setOnClickListener {
                ServiceLocator.sessionComponent.isPendingDismissed = true
                layout_pending_screen.also { it.visibility = View.GONE  }
            }
        } else if (statusValue.contains("rejected",ignoreCase = false)) {
            ServiceLocator.sessionComponent.isPendingDismissed = false
            showPendingMessage(R.drawable.image_rejected, View.GONE, "Request Rejected", "Unfortunately ,your request for the host account has been rejected.")
        } else if (statusValue.contains("blocked",ignoreCase = false)) {
            ServiceLocator.sessionComponent.isPendingDismissed = false
            showPendingMessage(R.drawable.image_blocked, View.GONE, "Blocked", "Sorry ,your request for the host account has been permanently blocked.")
        }  else {
            ServiceLocator.sessionComponent.isPendingDismissed = false
            showPendingMessage(R.drawable.image_pending, View.GONE, "Request Received", "We\u2019ve received your request and text you the joining link as soon as you are approved")
        }

        // Only show the status screen if it hasn't been dismissed
        if (!ServiceLocator.sessionComponent.isPendingDismissed) {
            layout_pending_screen.also { it.visibility = View.VISIBLE  }
        }
    }

    /**
     * Only the approved states pass VISIBLE for the continue button, so rejected, blocked and
     * pending screens offer no way to dismiss.
     */
    private fun showPendingMessage(image: Int, visibility: Int, heading: String, msg: String) {
        iv_under_maintenance.setImageResource(image)
        button_request_continue.also {
            it.visibility = visibility
        }
        tv_host_pending_heading.also {
            it.text = heading
        }
        tv_host_pending_description.also {
            it.text = msg
        }
    }

    /**
     * connect_text and profile_text are read at the same index as all_codes, so the three arrays
     * must stay aligned and equally long; when allCodes is null, index 0 is used.
     */
    private fun updateTabTitles(lang: String) {
        val tabs = resources.getStringArray(R.array.connect_text)
        val profileTitles = resources.getStringArray(R.array.profile_text)

        // Last matching language code wins; falls back to the first entry
        var index = 0
        allCodes?.forEachIndexed { position, code ->
            if (code == lang) index = position
        }

        mainActivity_bottomNavigation_navigation.menu.findItem(R.id.action_chat).title = tabs[index]
        mainActivity_bottomNavigation_navigation.menu.findItem(R.id.action_user_profile).title = profileTitles[index]
    }

    /**
     * Missing filter fields are sent as empty strings, with chat_type 1 and is_host true. Pending
     * schedule data is cleared before sending so the request is not repeated. The map goes through
     * chatViewModel.giftCoins, and a successful ScheduleApiResponse stores its schedule_call_data
     * in the session.
     */
    private fun requestNewUserMatch(filter: ScheduleFilter) {
        val update = mapOf(
            "is_active" to true,
            "call_time" to (filter.time ?: ""),
            "gender" to (filter.gender ?: ""),
            "matchGender" to (filter.matchGender ?: ""),
            "chat_type" to 1,
            "is_host" to true
        )
        ServiceLocator.sessionComponent.setScheduleBoardingData(null)
        chatViewModel.giftCoins(update)?.observe(this, Observer { result ->
            result.response?.let {
                val apiResponse = it as ScheduleApiResponse
                if (apiResponse.success) {
                    ServiceLocator.sessionComponent.scheduleData = apiResponse.schedule_call_data
                }
            }
        })
    }

}
