/*
 * Runs the app's main tabbed screen: a non-swipeable ViewPager of nav-host tab fragments kept in
 * step with a bottom navigation bar, where the session's app-version flags decide which tabs
 * exist. onCreate builds the tab list and a map from pager position to menu id, then
 * initMainScreen starts listeners, routes notification launches, picks the first page and shows
 * start-up dialogs. selectPage and onBackPressed share a stack of visited pager positions, so back
 * walks through earlier tabs before the activity closes. It also shows rewarded ads that credit
 * coins, links a Facebook account through Firebase sign-in, imports Facebook friends page by page,
 * and reports the device location when it moved far from the stored one. Most shared state is read
 * from and written to ServiceLocator.sessionComponent.
 */
package com.velvitix.android.view.activities

import android.Manifest
import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.AndroidRuntimeException
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth

import com.velvitix.android.R
import app.network.api.ApiService
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import com.velvitix.android.data.remote.follow.CommonResponse
import app.model.response.SoftUpdate
import app.feed.filter.FeedFilterRequest
import app.friends.model.Friend
import app.model.location.LocationUpdateRequest
import app.model.location.Locations
import app.model.friends.response.RemoveFriendsResponse
import app.signup.response.SignupResponse
import com.velvitix.android.network.Result
import app.feed.voicestory.SelfieStoryFragment
import com.velvitix.android.utils_new.CallAudioController
import com.velvitix.android.utils_new.CoinsRepository
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.NavHostLayoutFragment
import com.velvitix.android.utils_new.NonSwipeableViewPager
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.BlockStatus
import com.velvitix.android.utils_new.chatevents.GenderPreference
import com.velvitix.android.utils_new.chatevents.MessageType
import com.velvitix.android.utils_new.distanceInMiles
import com.velvitix.android.utils_new.getFilterItems
import com.velvitix.android.utils_new.getKeyBoardHeight
import com.velvitix.android.utils_new.getSelectableItems
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.livedata.StringPrefLiveData
import com.velvitix.android.utils_new.resetPlaybackSessions
import com.velvitix.android.utils_new.selectBottomNav
import com.velvitix.android.utils_new.setUpdatedCoins
import com.velvitix.android.utils_new.showClaimCoinsDialog
import com.velvitix.android.utils_new.showFacebookLinkDialog
import com.velvitix.android.utils_new.showFeedCreateDialog
import com.velvitix.android.utils_new.showRatingPopup
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.showSoftUpdateDialog
import com.velvitix.android.utils_new.showToast
import com.velvitix.android.utils_new.showUpdateDialog
import com.velvitix.android.utils_new.syncPendingToken

import com.velvitix.android.view.activities.anonMessage.MyMessageActivity
import com.velvitix.android.view.activities.profile.NotificationActivity
import com.velvitix.android.view.activities.settings.SettingsMenuActivity
import com.velvitix.android.view.activities.user_block.UserBlockedActivity
import com.velvitix.android.view.fragments.main.NewFeedFrag
import com.velvitix.android.view.fragments.settings.HelpSupportFrag
import app.viewmodel.ChatFragViewModel
import app.viewmodel.FriendsViewModel
import app.viewmodel.PresenceViewModel
import app.viewmodel.ProfileViewModel
import app.viewmodel.TransactionViewModel

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.util.Locale
import java.util.Stack

/**
 * Serves as its own pager listener and bottom-navigation listener, so page changes and menu taps
 * come back through onPageSelected and onNavigationItemSelected. Each side checks the current
 * selection before it changes the other, which stops the two from calling each other again and
 * again.
 */
class MainActivity : BaseActivity(),
    ViewPager.OnPageChangeListener,
    BottomNavigationView.OnNavigationItemReselectedListener,
    BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Lazy blocking loader. It is shown while the coin claim or the Facebook link request runs,
     * and it is dismissed in their callbacks and again in onPause.
     */
    private val progressHelper: LoadingDialog by lazy { LoadingDialog(this) } //dialog
    /**
     * Pager position of the chat tab, worked out in onCreate from indexToMenuId. It stays 0 when
     * the chat tab is hidden.
     */
    internal var chatIndex = 0
    /**
     * Pager position of the room tab. It is set the same way as chatIndex and is the fallback page
     * for most notification types.
     */
    private var roomIndex = 0
    /**
     * Pager position of the alert tab. initMainScreen opens this page first when the alert tab is
     * enabled.
     */
    private var alertIndex = 0
    /**
     * Gets every onActivityResult call whose request code this activity does not handle itself,
     * which is how Facebook login results reach the callback registered in loginWithFacebook.
     */
    private val callbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }
    private val firebaseAuth: FirebaseAuth by lazy { FirebaseAuth.getInstance() }
    /**
     * Despite its name this holds a TransactionViewModel, used only for the coin payment request
     * in claimCoinReward.
     */
    private val feedViewModel by lazy { ViewModelProvider(this).get(TransactionViewModel::class.java) }
    private val friendsViewModel by lazy {
        ViewModelProvider(this).get(FriendsViewModel::class.java)
    }
    /**
     * Language captured when the activity is constructed. observeLanguage compares it with the
     * current session language to tell whether the user changed it since then.
     */
    private val language = ServiceLocator.sessionComponent.language
    internal val chatViewModel by lazy { ViewModelProvider(this).get(ChatFragViewModel::class.java) }
    private val prefsViewModel by lazy { ViewModelProvider(this).get(ProfileViewModel::class.java) }

    /**
     * Language codes loaded in onCreate. A code's position selects the matching entry in the title
     * arrays read by setBottomNavTitles.
     */
    private var allCodes: Array<String>? = null
    private val navViewModel by lazy { ViewModelProvider(this).get(PresenceViewModel::class.java) }
    /**
     * Set in initMainScreen only when the session has user data. fetchFacebookProfile checks
     * isInitialized before reading it, because it may stay unset.
     */
    private lateinit var userData: SignupResponse
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Read only by the FEED branch of handleLaunchIntent.
     */
    private var isFirstVisit = true

    // stack to maintain backstack
    private val backStack = Stack<Int>()

    // fragments
    private val fragments = ArrayList<NavHostLayoutFragment>()

    /**
     * Each tab is a NavHostLayoutFragment that inflates its own layout and nav host. These
     * instances are created once per activity, and onCreate finds them by identity when it removes
     * hidden tabs.
     */
    private val feedsTab = NavHostLayoutFragment.newInstance(
        layoutId = R.layout.content_base_feeds, navHostId = R.id.nav_host_feeds
    )

    private val chatsTab = NavHostLayoutFragment.newInstance(
        layoutId = R.layout.content_base_chats, navHostId = R.id.nav_host_chats
    )

    private val roomTab = NavHostLayoutFragment.newInstance(
        layoutId = R.layout.content_base_room, navHostId = R.id.nav_host_room
    )

    private val profileTab = NavHostLayoutFragment.newInstance(
        layoutId = R.layout.content_base_profile, navHostId = R.id.nav_host_profile
    )
    /**
     * Profile variant used in place of profileTab when showStoryTab is false. Only one of the two
     * profile tabs is ever added.
     */
    private val profileIndiaTab = NavHostLayoutFragment.newInstance(
        layoutId = R.layout.content_base_profile_india,
        navHostId = R.id.nav_host_profile_ind
    )
    private val alertTab = NavHostLayoutFragment.newInstance(
        layoutId = R.layout.content_base_alert, navHostId = R.id.nav_host_alert
    )

    // store indexes for pages to handle removal
    private val pageIndexes = mutableMapOf<Int, Int>(
        0 to R.id.action_feed,
        1 to R.id.action_chat,
        2 to R.id.action_room,
        3 to R.id.action_user_profile,
        4 to R.id.action_alert
    )

    // reverse lookup: page position to menu item id
    private val indexToMenuId = HashMap<Int, Int>()

    /**
     * Registered in onResume for "API_RESPONSE_STATUS" broadcasts and unregistered in onPause, so
     * its toasts appear only while the screen is in the foreground.
     */
    private val apiResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            runOnUiThread {
                // A broadcast without the "api_response" extra shows an empty toast.
                val responseMessage = intent?.getStringExtra("api_response") ?: ""
                // Update UI with the API response
                Toast.makeText(this@MainActivity, responseMessage, Toast.LENGTH_LONG).show()
            }
        }
    }
    /**
     * Holds the loaded rewarded ad. It is null before loading finishes, after a failure and once
     * the ad has been shown, and showCoinsRewardAd treats null as "not ready".
     */
    private var rewardedAd: RewardedAd? = null
    internal var rewardGranted = false
    /**
     * Order matters here: the locale is applied before the layout is inflated, and the tab list
     * and index maps are complete before initMainScreen selects pages through them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the session language before setContentView, so views inflated next pick up the
        // chosen locale.
        LocaleWrapper().wrapWithLocale(this, ServiceLocator.sessionComponent.language)
        setContentView(R.layout.activity_main)

        val navView = findViewById<BottomNavigationView>(R.id.mainActivity_bottomNavigation_navigation)
        val navMenu = navView.menu

        // add all tabs
        fragments.clear()
        // All five tabs are added in menu order first. Hidden ones are removed below, so the pager
        // positions of later tabs shift down.
        fragments.add(feedsTab)
        fragments.add(chatsTab)
        fragments.add(roomTab)
        // A null checkAppVersion is not equal to false, so with no version data the regular
        // profile tab is used and no tab is hidden.
        if (ServiceLocator.sessionComponent.checkAppVersion?.showStoryTab == false) {
            fragments.add(profileIndiaTab)
        } else {
            fragments.add(profileTab)
        }
        fragments.add(alertTab)

        // remove feed if not allowed
        if (ServiceLocator.sessionComponent.checkAppVersion?.showStoryTab == false) {
            // Looks the tab up by identity because earlier removals may have shifted it.
            // pageIndexes keeps the original menu positions as keys, so only its surviving entries
            // show which tabs remain.
            val feedIndex = fragments.indexOf(feedsTab)
            fragments.removeAt(feedIndex)
            // Menu item positions are fixed and match the pageIndexes keys: 0 feed, 1 chat, 2
            // room, 3 profile, 4 alert.
            navMenu.getItem(0).isVisible = false
            pageIndexes.remove(0)
        }

        // remove chats if not allowed
        if (ServiceLocator.sessionComponent.checkAppVersion?.showChatTab == false) {
            val chatIndex = fragments.indexOf(chatsTab)
            fragments.removeAt(chatIndex)
            navMenu.getItem(1).isVisible = false
            pageIndexes.remove(1)
        }

        // remove room if not allowed
        if (ServiceLocator.sessionComponent.checkAppVersion?.showRoomTab == false) {
            val roomIndex = fragments.indexOf(roomTab)
            fragments.removeAt(roomIndex)
            navMenu.getItem(2).isVisible = false
            pageIndexes.remove(2)
        }

        // remove profile tab if not allowed
        if (ServiceLocator.sessionComponent.checkAppVersion?.showProfileTab == false) {
            // Removes by object for both profile variants because only one of them was added.
            // Removing the absent one just returns false.
            fragments.remove(profileTab)
            fragments.remove(profileIndiaTab)
            navMenu.getItem(3).isVisible = false
            pageIndexes.remove(3)
        }

        if (ServiceLocator.sessionComponent.checkAppVersion?.showAlertTab == false) {
            val alertIndex = fragments.indexOf(alertTab)
            fragments.removeAt(alertIndex)
            navMenu.getItem(4).isVisible = false
            pageIndexes.remove(4)
        }
        // build reverse index map
        pageIndexes.entries.foldIndexed(fragments) { index, _, entry ->
            indexToMenuId[index] = entry.value
            // foldIndexed is used only for its running index: the n-th surviving pageIndexes
            // entry, in insertion order, becomes pager position n. With chats hidden this gives 0
            // feed, 1 room, 2 profile, 3 alert. The accumulator is returned unchanged.
            return@foldIndexed fragments
        }


        try {
            // Finds the pager position whose menu id is the chat action. first() throws when the
            // chat tab is hidden, and the empty catch leaves chatIndex at 0.
            val chatsTab = indexToMenuId.filter { R.id.action_chat == it.value }
            chatIndex = chatsTab.keys.first()
        } catch (e: Exception) {
        }

        try {
            // Same lookup for the room tab. A hidden room tab leaves roomIndex at 0.
            val roomsTab = indexToMenuId.filter { R.id.action_room == it.value }
            roomIndex = roomsTab.keys.first()
        } catch (e: Exception) {
        }

        try {
            // Same lookup for the alert tab. A hidden alert tab leaves alertIndex at 0.
            val alertTab = indexToMenuId.filter { R.id.action_alert == it.value }
            alertIndex = alertTab.keys.first()
        } catch (e: Exception) {
        }

        // Clears any match id left by an earlier notification, so the check in onResume acts only
        // on one stored after this point.
        ServiceLocator.sessionComponent.setFromNotification(null)
        // Loaded before initMainScreen, because the language observer it starts calls
        // setBottomNavTitles, which reads these codes.
        allCodes = resources.getStringArray(R.array.all_codes)

        // The coin listener starts only when the onboarding data holds a user id.
        ServiceLocator.sessionComponent.onboardingData?.userData?.id?.let {
            CoinsRepository.listenForCoins(it)
        }
        //request audio, phone state and camera permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
        ) {
            // Asks for all three permissions at once if any one is missing. The results come back
            // in this array's order (phone state, audio, camera) under request code 420, which
            // onRequestPermissionsResult matches.
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA
                ), 420
            )
        }
        // The screen is set up before the first ad load starts. The claim dialog opened by
        // initMainScreen finds an ad only if loading has finished by the time its action runs.
        initMainScreen()
        loadRewardedAd()
    }


    //method to fetch reward ad
    private fun loadRewardedAd() {
        // Loading is asynchronous. The outcome arrives in the callbacks below, which set or clear
        // rewardedAd.
        val adRequest: AdRequest = AdRequest.Builder().build()
        RewardedAd.load(this, getString(R.string.ad_unit_id_rewarded_ad), adRequest,
            object : RewardedAdLoadCallback() {
                // A failed load leaves rewardedAd null. The next attempt happens when
                // showCoinsRewardAd finds no ad, or when a later show ends.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adError.message
                    rewardedAd = null
                }

                // Installs full-screen callbacks on each new ad so that showing it always leads to
                // the next load.
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardedAd?.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            // Clears the reference as soon as the ad is on screen, so the same ad
                            // object is never shown twice.
                            override fun onAdShowedFullScreenContent() {
                                // Ad displayed
                                rewardedAd = null
                            }

                            // A failed show drops the ad and starts a fresh load right away.
                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                // Ad failed to display.
                                rewardedAd = null
                                loadRewardedAd()
                            }

                            // The next ad loads after the user closes this one, ready for the next
                            // claim.
                            override fun onAdDismissedFullScreenContent() {
                                // Ad dismissed, reload the ad
                                loadRewardedAd()
                            }
                        }
                }
            })
    }

    /**
     * The claim dialog's action logs the check-in event and then shows the ad. The reward callback
     * credits coins through claimCoinReward and plays the coin animation. With no ad loaded, the
     * user gets a toast and a new load starts.
     */
    private fun showCoinsRewardAd() {
        showClaimCoinsDialog {
            ServiceLocator.appComponent.logEvent("coins_check_in", null)
            // The lambda runs only when the ad SDK reports an earned reward. Closing the ad early
            // does not credit coins.
            rewardedAd?.show(this) { rewardItem ->
                val rewardAmount = rewardItem.amount
                val rewardType = rewardItem.type
                claimCoinReward(rewardAmount, rewardType)
                lottie_animation.visibility = View.VISIBLE
                // The animation view hides itself when playback ends, so it only covers the screen
                // while it plays.
                lottie_animation.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(p0: Animator) {}
                    override fun onAnimationEnd(p0: Animator) {
                        lottie_animation.visibility = View.GONE
                    }

                    override fun onAnimationCancel(p0: Animator) {}
                    override fun onAnimationRepeat(p0: Animator) {}
                })
            } ?: run {
                // Reached when rewardedAd is null, either because it is still loading or because
                // loading failed.
                showToast("The ad wasn't ready yet. Please try again later..")
                loadRewardedAd()
            }
        }
    }

    // claim api
    private fun claimCoinReward(rewardAmount: Int, rewardType: String) {
        // Before the request, the next claim time is moved three minutes ahead and stored in the
        // session. For example, now = 1,000,000 ms gives 1,180,000 ms. Nothing changes when there
        // is no stored claim data.
        val dialogClaimCoins = ServiceLocator.sessionComponent.coinsClaimData
        dialogClaimCoins?.run {
            coinsClaimableAt =
                System.currentTimeMillis() + ((3) * 60 * 1000)
            ServiceLocator.sessionComponent.coinsClaimData = this
            val dialogClaimCoinsNew = ServiceLocator.sessionComponent.coinsClaimData
            "dialogClaimCoins: ${dialogClaimCoinsNew?.coinsClaimableAt} and dialogClaimCoinsNew: ${System.currentTimeMillis() + ((3) * 60 * 1000)}"
        }

        // The loader stays up until the payment response or error arrives in the observer below.
        progressHelper.showDialog(false)
        // A missing user id is sent as an empty string. The amount and type come straight from the
        // ad SDK's reward item.
        val params = mutableMapOf(
            "user_id" to (ServiceLocator.sessionComponent
                .onboardingData?.userData?.id ?: ""), "reward_amount" to rewardAmount,
            "reward_type" to rewardType
        )
        // The response and the error are checked separately, so one emission can lead to either a
        // success toast or a snackbar.
        feedViewModel.requestPayment(params).observe(this, Observer { result ->
            progressHelper.dismissDialog()
            result.response?.let {
                // The cast assumes the payment call returns CommonResponse. Any other type would
                // throw ClassCastException here.
                val commonResponse = it as CommonResponse
                if (commonResponse.isSuccess) {
                    // Only a success flag from the server shows the coin toast. Otherwise the
                    // server's message, or a default text, appears in a snackbar.
                    showCoinsAddedToast(rewardAmount)
                } else {
                    coins_screen_parent.showSnackbar(
                        commonResponse.message ?: getString(R.string.not_able_to_claim_try_again),
                        Snackbar.LENGTH_LONG
                    )
                }
            }

            result.error?.let {
                coins_screen_parent.showSnackbar(
                    getString(R.string.oops_something_went_wrong),
                    Snackbar.LENGTH_LONG
                )
            }
        })
    }

    /**
     * onPause normally unregisters the receiver first. Unregistering a receiver that is not
     * registered throws IllegalArgumentException, and the catch absorbs it.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            unregisterReceiver(apiResponseReceiver)
        } catch (exception: Exception) {
        }
    }

    /**
     * Last step of the link chain loginWithFacebook → handleFacebookLogin → firebaseSignIn → here.
     * The server links the Facebook id and email to the user, and the result decides between
     * restarting the screen and showing an error.
     */
    private fun connectFacebookAccount(userId: String, email: String?) {
        friendsViewModel.linkFacebookAccount(userId, email).observe(this, Observer { apiResponse ->
            apiResponse?.response?.let {
                progressHelper.dismissDialog()
                // The server reply is read as RemoveFriendsResponse, and only its success flag and
                // message are used.
                val apiResponse = it as RemoveFriendsResponse
                if (apiResponse.success) {
                    ServiceLocator.appComponent.logEvent("fb_connect_success", null)
                    // Starts a fresh MainActivity in a cleared task, so the whole screen rebuilds
                    // and reloads the session after a successful link.
                    val intent = Intent(this, MainActivity::class.java)
                        .apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK }
                    startActivity(intent)
                } else {
                    ServiceLocator.appComponent.logEvent("fb_connect_failed", null)
                    coordinatorLayout_mainActivity_parent.showSnackbar(
                        (apiResponse.message ?: getString(R.string.authentication_failed)),
                        Snackbar.LENGTH_SHORT
                    )
                }
            }

            // A transport or API error logs the failure, closes the loader and shows the error
            // message, or a default text when there is none.
            apiResponse?.error?.let {
                ServiceLocator.appComponent.logEvent("fb_connect_failed", null)
                progressHelper.dismissDialog()
                coordinatorLayout_mainActivity_parent.showSnackbar(
                    (it.message ?: getString(R.string.authentication_failed)),
                    Snackbar.LENGTH_SHORT
                )
            }
        })
    }

    /**
     * Initialise the main activity with default screen
     */
    fun initMainScreen() {
        // show reward ads dialog on app lunch
        if (!ServiceLocator.sessionComponent.popupIntroRewordAds) {
            // The intro popup shows on every start until its button is tapped once, which stores
            // the flag checked here.
            showRewardDialog()
        }

        // Starts the phone-state listening used for call audio.
        initAppConfig()
        clearPendingChat()
        // handleLaunchIntent sets up the pager on every path except the sign-in redirect. For chat
        // notifications with a match id, the setup runs in a dispatched coroutine instead of right
        // away.
        handleLaunchIntent()
        // Stamps the current time as the last message notification time in the session.
        ServiceLocator.sessionComponent.lastMessageNoti = System.currentTimeMillis()
        observeLanguage()
        // When the session has no user data, userData stays uninitialised and the Facebook friend
        // import is skipped.
        ServiceLocator.sessionComponent.userData?.let {
            userData = it
        }
        // Does nothing without location permission. Otherwise it may send a location update later
        // from a background geocode.
        requestLastLocation()
        FirebaseAnalytics.getInstance(this)
        syncPendingToken()
        restoreFacebookSession()
        // Runs the forced-update check, then the soft-update check.
        checkForceUpdate()
        // Listen chat friend updates
        chatViewModel.listenFriendsChats()
        // These listeners stay in the chat view model, which is scoped to this activity.
        chatViewModel.listenTimelogs()
        chatViewModel.listenBookmarkMessages()
        chatViewModel.listenUserSubscription()
        chatViewModel.listenReportData()
        checkSoftBlock()
        getKeyBoardHeight()
        // Throttled sync of chat friend match ids with the server.
        syncChatFriendList()

        // A default feed filter is built once, when none is stored yet, from the selectable and
        // filter item lists.
        if (ServiceLocator.sessionComponent.feedFilterRequest == null) {
            ServiceLocator.sessionComponent
                .feedFilterRequest = (
                    FeedFilterRequest(
                        loginReasonList = getSelectableItems(), myBestTraitList = getFilterItems()
                    )
                )
        }

        // Start-page priority: alert, then room, then chat, otherwise position 0. The menu item is
        // checked directly, and selectPage moves the pager and records the page on the back stack.
        if (ServiceLocator.sessionComponent.checkAppVersion?.showAlertTab == true) {
            mainActivity_bottomNavigation_navigation.menu.findItem(R.id.action_alert).isChecked = true
            selectPage(alertIndex)
        } else if (ServiceLocator.sessionComponent.checkAppVersion?.showRoomTab == true) {
            mainActivity_bottomNavigation_navigation.menu.findItem(R.id.action_room).isChecked = true
            // Compares the count of visible tabs with the room position before selecting it.
            // Otherwise the first page is used.
            if (indexToMenuId.size >= roomIndex) {
                selectPage(roomIndex)
            } else selectPage(0)
        } else if (ServiceLocator.sessionComponent.checkAppVersion?.showChatTab == true) {
            mainActivity_bottomNavigation_navigation.menu.findItem(R.id.action_chat).isChecked = true
            if (indexToMenuId.size >= chatIndex) {
                selectPage(chatIndex)
            } else selectPage(0)
        } else {
            // Position 0 of the menu is the feed item even when it is hidden. The pager page 0 is
            // whichever tab survived first.
            val navMenu = mainActivity_bottomNavigation_navigation.menu.getItem(0)
            navMenu.isChecked = true
            selectPage(0)
        }


        // A launch flagged "is_missed" shows the missed-call dialog instead of the coin prompt.
        // The coin prompt also needs a network connection.
        if ((isOnline() && !intent.getBooleanExtra("is_missed", false))) promptRewardAd()
        else if (intent.getBooleanExtra("is_missed", false)) showMissedCallDialog()
        // The maintenance overlay is visible only when the version data explicitly says so. A null
        // flag hides it.
        if (ServiceLocator.sessionComponent.checkAppVersion?.underMaintenance == true) {
            layout_under_maintenance.visibility = View.VISIBLE
        } else layout_under_maintenance.visibility = View.GONE

        // welcome gift coins dialog
        intent?.apply {
            // The welcome gift dialog appears only for launches flagged as a new user with a
            // positive sign-up bonus. A bonus of 50 is shown as " +50 Coins".
            val newUser = this.getBooleanExtra("new_user", false)
            val signUpBonus =
                ServiceLocator.sessionComponent.onboardingData?.userData?.sign_up_bonus ?: 0
            if (newUser && signUpBonus > 0) {
                // A transparent window background lets the dialog layout draw its own shape. It
                // can be dismissed by back, by tapping outside or by its button.
                val dialog = Dialog(this@MainActivity)
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setCancelable(true)
                dialog.setContentView(R.layout.dialog_welcome_gift)
                dialog.findViewById<TextView>(R.id.tv_coins_gift_count).text =
                    " +${signUpBonus} Coins"
                dialog.findViewById<Button>(R.id.btn_invite).setOnClickListener { v: View? ->
                    dialog.cancel()
                }
                dialog.show()
            }
        }
    }

    /**
     * Reward Add dialog
     */
    private fun showRewardDialog() {
        // Full-screen dialog that cannot be cancelled by back or by tapping outside, so the thanks
        // button is the only way out. That button also stores the acknowledgement.
        val dialog = Dialog(this)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_pop_up_reword_ads)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val label = dialog.findViewById<TextView>(R.id.tv_reword_coin)
        // Shows the user's current coin data in the dialog label.
        label.setUpdatedCoins(ServiceLocator.sessionComponent.userCoinsData)
        try {
            // requestWindowFeature throws AndroidRuntimeException once content has been set, which
            // is already the case here. The catch keeps the dialog working without the feature.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        } catch (e: AndroidRuntimeException) {

        }
        dialog.findViewById<Button>(R.id.btn_thanks).setOnClickListener { v: View? ->
            // The intro is shown until it is acknowledged once (initMainScreen checks the flag).
            ServiceLocator.sessionComponent.setPopupIntroRewordAds(true)
            dialog.cancel()
        }
        dialog.window?.setWindowAnimations(R.style.ScheduleCallDialog)
        // Skips showing when the activity is already finishing, because a dialog cannot attach to
        // a window that is going away.
        if (!isFinishing) {
            dialog.show()
        }
    }

    /**
     * Entry point used by initMainScreen. It goes straight to the claim dialog and ad flow.
     */
    private fun promptRewardAd() {
        showCoinsRewardAd()
    }

    /**
     * Builds a custom toast with the amount highlighted through an HTML font tag. An amount of 10
     * reads "10 coins are added to your wallet" with 10 in colour.
     */
    private fun showCoinsAddedToast(amount: Int) {
        val inflater = this.layoutInflater
        val layout = inflater.inflate(
            R.layout.dialog_add_coin, this.findViewById(R.id.layout_toast_coins)
        )
        val message = "<font color=\"#FFCD00\">$amount</font> coins are added to your wallet"
        val text = layout.findViewById<TextView>(R.id.tv_received_gift_coin)
        text.text = Html.fromHtml(message)

        // Uses the application context and a custom view, centred vertically, shown for the long
        // duration.
        val toast = Toast(this.applicationContext)
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
    }

    /**
     * All initialized tasks those are required at start of the app
     */
    private fun initAppConfig() {
        // Starts the phone-state listening used by the call audio controller.
        CallAudioController.listenPhoneState()
    }

    /**
     * Clear pending chat
     */
    private fun clearPendingChat() {
        // Drops any chat friend or feed item left selected from before, so screens opened later
        // don't reuse them.
        ServiceLocator.sessionComponent.selectedChatFriend = null
        ServiceLocator.sessionComponent.selectedFeedData = null
    }

    /**
     * Handle launch intent to decide which screen to show
     */
    @SuppressLint("WrongConstant")
    private fun handleLaunchIntent() {
        // A "message_type" extra marks a launch from a notification. It is routed only when the
        // session back-stack flag is off. With the flag on, or with no message type, the pager is
        // set up and pages restored instead.
        val messageType = this.intent.getStringExtra("message_type")
        if (messageType != null && !ServiceLocator.sessionComponent.backStack) {
            ServiceLocator.appComponent.logEvent("noti_clicked", null)
            val isUserOnboarded =
                ServiceLocator.sessionComponent.onboardingData?.onboardingStatus
            // Routing needs both user data and a true onboarding status. Otherwise the user goes
            // to sign-in and this activity finishes, without any pager setup.
            if (ServiceLocator.sessionComponent.userData != null && isUserOnboarded != null && isUserOnboarded) {
                when (messageType) {
                    // Chat notifications with a match id open the chat tab, with setup dispatched
                    // to the main thread. Without a match id they open the room tab.
                    MessageType.CHAT.msgType -> {
                        val matchId: String? = this.intent.getStringExtra("matchId")
                        if (matchId != null) {
                            CoroutineScope(Dispatchers.IO).launch {
                                withContext(Dispatchers.Main) {
                                    setupViewPager()
                                    selectPage(chatIndex)
                                }
                            }
                        } else {
                            setupViewPager()
                            selectPage(roomIndex)
                        }
                    }
                    // Feed notifications open position 0, which is the feed tab only when it is
                    // visible.
                    MessageType.FEED.msgType -> {
                        setupViewPager()
                        if (isFirstVisit) {
                            selectPage(0)
                        }
                    }
                    // Direct-message notifications open the pager on its default page and start
                    // the message screen on top of it.
                    MessageType.DM.msgType -> {
                        setupViewPager()
                        val intent = Intent(this, MyMessageActivity::class.java)
                        startActivity(intent)
                    }
                    // Soft-block notifications store the block type before opening the
                    // blocked-user screen, which reads it from the session.
                    MessageType.SOFT_BLOCK.msgType -> {
                        setupViewPager()
                        selectPage(roomIndex)
                        ServiceLocator.sessionComponent.blockType = BlockStatus.SOFT_BLOCK.value
                        val intent = Intent(this, UserBlockedActivity::class.java)
                        startActivity(intent)
                    }
                    MessageType.AUDIO_CALL.msgType -> {
                        setupViewPager()
                        selectPage(chatIndex)
                    }
                    // Matches the whole message type string or any of its "/"-separated parts. For
                    // a value "a/b", the types "a/b", "a" and "b" all match.
                    MessageType.NOTIFICATIONS_SET.msgType, in MessageType.NOTIFICATIONS_SET.msgType.split("/") -> {
                        setupViewPager()
                        selectPage(roomIndex)
                        val intent = Intent(this, NotificationActivity::class.java)
                        startActivity(intent)
                    }
                    MessageType.ROOM_CREATE.msgType -> {
                        setupViewPager()
                        selectPage(roomIndex)
                    }
                    else -> {
                        setupViewPager()
                        selectPage(roomIndex)
                    }
                }
            } else {
                // Users who are not signed in or not fully onboarded are sent to sign-in, and this
                // screen closes.
                startActivity(Intent(this, SignInActivity::class.java))
                finish()
            }
        } else {
            // setup view page
            setupViewPager()
            // Selects every page in turn so each one is pushed onto the back stack. The last tab
            // ends up current, so with five tabs the stack ends 0,1,2,3,4 and page 4 shows. The
            // flag is then cleared so this happens once.
            if (ServiceLocator.sessionComponent.backStack) {
                fragments.forEachIndexed { index, _ -> selectPage(index) }
                ServiceLocator.sessionComponent.setBackStack(false)
            }
        }

        chatViewModel.apply {
            //initiate listeners after a delay
            Handler().postDelayed({
                // The no-argument Handler posts on this thread's looper (the main thread here), so
                // the message listeners for all chat friends attach 6000 ms after launch.
                addMessageListenerToAllChatFriends()
            }, 6000)
        }
    }

    /**
     * Every third check, sends the match ids of all chat friends to the server;
     * otherwise only increments the stored check counter
     */
    private fun syncChatFriendList() {
        // chatDeleteCheck counts start-ups, and -1 turns the sync off. oldChatApiHit is a
        // timestamp that must already have passed before any sync runs.
        val chatCount = ServiceLocator.sessionComponent.chatDeleteCheck
        val oldChatApiHit = ServiceLocator.sessionComponent.oldChatApiHit
        chatCount.toString()
        if (chatCount != -1 && oldChatApiHit < System.currentTimeMillis()) {
            // Only counts divisible by 3 trigger a server sync (0, 3, 6, ...). Any other count
            // just moves up by one, so a count of 4 becomes 5.
            if (chatCount % 3 == 0) {
                chatViewModel.getChatFriendsList().observe(this,
                    Observer<List<ChatFriendsModel>> { chatFriendsList ->
                        if (chatFriendsList != null && chatFriendsList.isNotEmpty()) {
                            ServiceLocator.sessionComponent
                                .chatDeleteCheck = chatCount + 1
                            val splittedChatList: MutableList<Map<String, Any>> = mutableListOf()
                            chatFriendsList.forEach {
                                val idMatchTest = "${it.matchId} ${it.channelId}"
                                var userId =
                                    ServiceLocator.sessionComponent.onboardingData?.userData?.id
                                        ?: ""

                                // Each entry pairs the friend's match id with the user's own id as
                                // user_id and the friend's channel id as user_id2. The user id is
                                // an empty string when unknown.
                                splittedChatList.add(
                                    mutableMapOf(
                                        "match_id" to (it.matchId),
                                        "user_id" to userId,
                                        "user_id2" to (it.channelId)
                                    )
                                )
                            }

                            val params = mutableMapOf(
                                "node_list" to splittedChatList
                            )
                            // The observer is empty. Observing is needed only so the
                            // LiveData-backed request runs.
                            chatViewModel.sendChatRequest(params).observe(this,
                                Observer { }
                            )
                        } else {
                            ServiceLocator.sessionComponent.chatDeleteCheck = -1
                        }
                    })
            } else {
                ServiceLocator.sessionComponent
                    .chatDeleteCheck = chatCount + 1
            }
        }
    }

    /**
     * Initialize and setup view pager
     */
    internal fun setupViewPager() {
        // register pager listener
        findViewById<NonSwipeableViewPager>(R.id.viewPager_mainActivity_mainContainer)?.addOnPageChangeListener(this)
        // set fragments
        findViewById<NonSwipeableViewPager>(R.id.viewPager_mainActivity_mainContainer).adapter = MainPagerAdapter()

        // The offscreen limit equals the tab count, so every tab fragment stays alive and each
        // keeps its own navigation stack while other tabs are shown.
        findViewById<NonSwipeableViewPager>(R.id.viewPager_mainActivity_mainContainer).offscreenPageLimit = fragments.size
        // Add nav
        mainActivity_bottomNavigation_navigation.setOnNavigationItemSelectedListener(this)
        // allow reselect
        mainActivity_bottomNavigation_navigation.setOnNavigationItemReselectedListener(this)
        // Marks the chat item as the selected nav item in the shared presence view model whenever
        // the pager is set up.
        navViewModel.selectedNavItem.value = R.id.action_chat
        // default page
        if (backStack.empty()) {
            // Seeds the back stack with position 0 only when it is empty, so repeated setup calls
            // don't add duplicates.
            backStack.push(0)
        }
    }

    /**
     * Select page
     */
    internal fun selectPage(index: Int) {
        // Switches pages without animation. The pager then calls onPageSelected, which syncs the
        // nav bar. The index moves to the top of the stack without duplicates: stack [0,2] and
        // selectPage(0) give [2,0].
        val navHost =findViewById<NonSwipeableViewPager>(R.id.viewPager_mainActivity_mainContainer)
        navHost.setCurrentItem(index, false)
        backStack.apply {
            if (contains(index)) {
                remove(index)
            }
            push(index)
        }

    }

    /**
     * Observe the Text Language on each pages
     */
    private fun observeLanguage() {
        // Watches the "language" preference. When the session language differs from the one
        // captured at construction, user feeds are fetched again and the activity recreates. The
        // nav titles are reset on every non-null value.
        StringPrefLiveData(
            ServiceLocator.sessionComponent.userPrefs, "language",
        ).observe(this, Observer { text ->
            if (text != null) {
                if (ServiceLocator.sessionComponent.language != language) {
                    prefsViewModel.fetchUserFeeds("")
                    this.recreate()
                }
                setBottomNavTitles(text)
            }
        })
    }

    /**
     * Before Android M, permissions are granted at install, so only newer versions check the
     * coarse-location grant. A null context counts as not granted there.
     */
    private fun hasLocationPermission(context: Context?): Boolean {
        return (Build.VERSION.SDK_INT) < Build.VERSION_CODES.M || context != null && ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    @SuppressLint("MissingPermission")
    private fun requestLastLocation() {
        // Works only with coarse permission. The last known location can be null, and then nothing
        // is sent.
        if (hasLocationPermission(this)) {
            try {
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
                fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                    location?.let {
                        reverseGeocodeLocation(it)
                    }
                }
            } catch (e: SecurityException) {
            }
        }
    }

    private fun reverseGeocodeLocation(location: Location) {
        // Geocoding runs on the IO dispatcher because Geocoder.getFromLocation blocks. Any
        // failure, including a missing geocoder backend, is swallowed.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val latitude = location.latitude
                val longitude = location.longitude
                val geocoder = Geocoder(this@MainActivity, Locale.getDefault())
                // Stored coordinates are read as [longitude, latitude], the same order this method
                // sends in Locations. A missing value becomes 0.0.
                val lat = ServiceLocator.sessionComponent.onboardingData?.userData?.location?.coordinates?.get(
                    1
                ) ?: 0.0
                val long = ServiceLocator.sessionComponent.onboardingData?.userData?.location?.coordinates?.get(
                    0
                ) ?: 0.0
                // The location is sent only after moving more than 100 miles from the stored
                // point. With no stored coordinates the reference is 0.0, 0.0, which most real
                // locations exceed.
                if (distanceInMiles(lat, long, latitude, longitude) > 100) {
                    val addresses = geocoder.getFromLocation(latitude, longitude, 1)
                    if (!addresses.isNullOrEmpty()) {
                        val city = addresses[0].locality
                        val countryCode = addresses[0].countryCode
                        // Postal codes that are not plain numbers, such as ones with letters,
                        // become null.
                        val postCode = addresses[0].postalCode?.toIntOrNull()
                        // Switches back to the main thread before handing the request to the view
                        // model.
                        withContext(Dispatchers.Main) {
                            sendLocation(
                                LocationUpdateRequest(
                                    postCode, city, countryCode, Locations(
                                        "Point", listOf(longitude, latitude)
                                    )
                                )
                            )
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Handle backpress, So that  we can finish( ) activity and
     * we can navigate to the top of the stack
     */
    override fun onBackPressed() {
        // The current tab first handles back inside its own nav graph. Only when it has nothing to
        // pop does the tab back stack come into play.
        val pager =
            findViewById<NonSwipeableViewPager>(R.id.viewPager_mainActivity_mainContainer)
        fragments[pager.currentItem].also {
            if (!it.navigateUp()) {
                if (backStack.size > 1) {
                    // The help-and-support or rating prompt is considered on the step from two
                    // stack entries down to one.
                    if (backStack.size == 2) {
                        showHelpSupportPrompt()
                    }
                    // remove current tab
                    backStack.pop()
                    // After removing the current tab, the previous entry becomes current. Stack
                    // [0,3] becomes [0] and page 0 shows, and onPageSelected syncs the nav bar.
                    findViewById<NonSwipeableViewPager>(R.id.viewPager_mainActivity_mainContainer).setCurrentItem(
                        backStack.peek(), false
                    )
                } else {
                    // With one entry left, back logs an exit event and lets the activity close.
                    ServiceLocator.appEventsLogger.logEvent("app_exits")
                    super.onBackPressed()
                }
            }
        }
    }

    /**
     * Dismisses the loader so it doesn't outlive the screen, and stops receiving API broadcasts
     * while in the background.
     */
    override fun onPause() {
        super.onPause()
        progressHelper.dismissDialog()
        try {
            unregisterReceiver(apiResponseReceiver)
        } catch (exception: Exception) {
        }
    }

    /**
     * Runs on every return to the screen: it refreshes the unread badge, resets the call flag,
     * opens a chat stored by a notification and then clears it so it opens once, ends call audio
     * and reapplies the locale.
     */
    override fun onResume() {
        super.onResume()
        updateChatBadge()
        ServiceLocator.sessionComponent.setAudioCallActivity(false)
        ServiceLocator.sessionComponent.getFromNotification()?.let {
            openChatFromMatch(it)
            ServiceLocator.sessionComponent.setFromNotification(null)
        }
        CallAudioController.endCallAudio()
        LocaleWrapper().wrapWithLocale(this, ServiceLocator.sessionComponent.language)
        // Paired with the unregister in onPause, so the receiver is registered at most once at a
        // time.
        registerReceiver(apiResponseReceiver, IntentFilter("API_RESPONSE_STATUS"))
        selectBottomNav(true)
        // Clears every notification this app has posted once the main screen is visible.
        cancelNotifications()
    }

    private fun cancelNotifications() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        try {
            notificationManager.cancelAll()
        } catch (exception: Exception) {
        }
    }

    /**
     * Needs the user's player id. The observed unread count hides the badge at 0 and otherwise
     * shows the number. With maxCharacterCount 3, counts above 99 show as "99+".
     */
    private fun updateChatBadge() {
        ServiceLocator.sessionComponent.userData?.userDetails?.playerId?.let {
            chatViewModel.getUnreadCount(it).observe(this, Observer { count ->
                count?.let { selectedNavItem ->
                    if (selectedNavItem == 0) {
                        mainActivity_bottomNavigation_navigation.removeBadge(R.id.action_chat)
                    } else {
                        val badge = mainActivity_bottomNavigation_navigation.getOrCreateBadge(R.id.action_chat)
                        badge.badgeGravity = BadgeDrawable.TOP_END
                        badge.backgroundColor = resources.getColor(R.color.colorAccent)
                        badge.number = selectedNavItem
                        badge.maxCharacterCount = 3
                    }
                }
            })
        }
    }

    /**
     * With a match id, the chat tab is selected and the friend looked up. A friend that is found
     * gets a message listener, becomes the selected chat in the session and opens in
     * ChatParentActivity. A friend that is not found shows a toast. A null id opens the room tab
     * instead.
     */
    private fun openChatFromMatch(matchId: String?) {
        if (matchId != null) {
            selectPage(chatIndex)
            chatViewModel.getChatFriend(matchId).observe(this, Observer<ChatFriendsModel?>{ friend ->
                    if (friend != null) {
                        chatViewModel.addMessageListenerOnFireStore(friend)
                    }
                    if (friend != null) {
                        ServiceLocator.sessionComponent.selectedChatFriend = friend
                        ServiceLocator.sessionComponent.selectedFeedData = null
                        val intent = Intent(this, ChatParentActivity::class.java)
                        startActivity(intent)
                    } else {
                        showToast(
                            getString(R.string.sorry_chat_not_found),
                            Toast.LENGTH_LONG
                        )
                    }
                })
        }
        // no match id
        else {
            selectPage(roomIndex)
        }
    }

    /**
     * A build whose version code is below the required appVersion shows the forced-update dialog.
     * The soft-update check below runs either way.
     */
    private fun checkForceUpdate() {
        ServiceLocator.sessionComponent.checkAppVersion?.let { checkData ->
            try {
                val pInfo = packageManager.getPackageInfo(packageName, 0)
                if (pInfo.versionCode < checkData.appVersion) {
                    showUpdateDialog(
                    )
                }
                // check for soft update
                checkData.softUpdate?.let { checkAppVersionUpdate(it) }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A soft update applies when the build version code is below androidVersionCode. The dialog
     * text follows the session language, "vi" or "es", and otherwise uses English. Missing texts
     * become empty strings.
     */
    private fun checkAppVersionUpdate(softUpdate: SoftUpdate) {
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            if (pInfo.versionCode < (softUpdate.androidVersionCode)) {
                when (ServiceLocator.sessionComponent.language) {
                    "vi" -> showSoftUpdateDialog(
                        softUpdate.texts?.headerText?.vietnamese.orEmpty(),
                        softUpdate.texts?.bodyText?.vietnamese.orEmpty()
                    )

                    "es" -> showSoftUpdateDialog(
                        softUpdate.texts?.headerText?.spanish.orEmpty(),
                        softUpdate.texts?.bodyText?.spanish.orEmpty()
                    )

                    else -> showSoftUpdateDialog(
                        softUpdate.texts?.headerText?.english.orEmpty(),
                        softUpdate.texts?.bodyText?.english.orEmpty()
                    )
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * The rating popup appears only when eventCount is positive and even and the user has not
     * rated. Counts 2 and 4 show it; 1 and 3 don't. Its action opens the feedback help screen in
     * the settings menu.
     */
    private fun showHelpSupportPrompt() {
        val eventCount = ServiceLocator.sessionComponent.eventCount
        if (eventCount > 0) {
            if (ServiceLocator.sessionComponent.eventCount % 2 == 0) {
                if (ServiceLocator.sessionComponent.isRated == false) {
                    showRatingPopup {
                        ServiceLocator.appComponent.logEvent("help_support", null)
                        ServiceLocator.sessionComponent.setHelpSupportFragType("feedback")
                        ServiceLocator.sessionComponent.settingsFragment = (
                            HelpSupportFrag::class.java.name
                        )
                        startActivity(Intent(this, SettingsMenuActivity::class.java))
                    }
                }
            }
        }
    }

    /**
     * Starts the friend import only when a Facebook access token is still stored from an earlier
     * login.
     */
    private fun restoreFacebookSession() {
        val accessToken = AccessToken.getCurrentAccessToken()
        if (accessToken != null) {
            fetchFacebookProfile(accessToken)
        }
    }

    /*
    * Check for Soft Block
    * */
    private fun checkSoftBlock() {
        // A soft block stored in the onboarding data sends the user straight to the blocked-user
        // screen, with the block type saved first for that screen to read.
        val blockStatus =
            ServiceLocator.sessionComponent.onboardingData?.userData?.blockStatus
        if (blockStatus == MessageType.SOFT_BLOCK.msgType) {
            ServiceLocator.sessionComponent.blockType = BlockStatus.SOFT_BLOCK.value
            startActivity(Intent(this, UserBlockedActivity::class.java))
        }
    }

    /**
     * Asks only for the profile id. Friends are requested only when an id comes back and userData
     * was initialised, and parse errors are ignored.
     */
    private fun fetchFacebookProfile(accessToken: AccessToken) {
        val request =
            GraphRequest.newMeRequest(accessToken) { jsonObject: JSONObject?, _: GraphResponse? ->
                try {
                    val facebookProfileId = jsonObject?.getString("id")
                    facebookProfileId?.takeIf { ::userData.isInitialized }?.let {
                        requestFacebookFriends(accessToken, it,userData)
                    }
                } catch (e: JSONException) {
                } catch (e: NullPointerException) {
                }
            }
        val parameters = Bundle()
        parameters.putString("fields", "id")
        request.parameters = parameters
        request.executeAsync()
    }

    /**
     * Requests the friends edge of the given profile with id, name and large picture, then parses
     * the first page. Later pages follow through fetchFbFriends.
     */
    private fun requestFacebookFriends(accessToken: AccessToken, profileId: String, userData: SignupResponse) {
        GraphRequest.newGraphPathRequest(
            accessToken, "/$profileId/friends"
        ) { response ->
            if (response.jsonObject != null) {
                parseFriendsPage(response.jsonObject!!,userData)
            }
        }.also { graphRequest: GraphRequest? ->
            val parameters = Bundle()
            parameters.putString("fields", "id, name,picture.type(large)")
            graphRequest!!.parameters = parameters
            graphRequest.executeAsync()
        }
    }

    /**
     * Fetches a page by its full "next" URL and parses it again, which carries on the page-by-page
     * chain. Errors and status-code results end the chain quietly.
     */
    private fun fetchFbFriends(url: String, userData: SignupResponse) = CoroutineScope(Dispatchers.IO).launch {
        withContext(Dispatchers.Main) {
            when (val response = ApiService.fetchPage(url)) {
                is Result.Success<*> -> {

                    // The body of a successful page is read as an OkHttp ResponseBody. string()
                    // consumes it, so it can be read only once.
                    val responseBody = response.data as ResponseBody
                    try {
                        val json = JSONObject(responseBody.string())
                        parseFriendsPage(json, userData)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                is Result.Error -> {
                    response.error?.let {
                    }
                }
                is Result.StatusCode -> {}
            }
        }
    }

    /**
     * Parses one page of friends and passes the parsed list to the view model, then follows
     * paging.next. On the last page there is no "next", so getString throws JSONException, which
     * is caught and ends the chain.
     */
    private fun parseFriendsPage(jsonObject: JSONObject, userData: SignupResponse) {
        val parsedFriendsList: MutableList<Friend> = ArrayList()
        try {
            // Parse the first page
            val dataArray = jsonObject.get("data") as JSONArray?
            if(dataArray == null) return
            // Each friend needs an id, picture.data.url and name. An entry missing any of these
            // throws JSONException and is skipped without stopping the loop.
            for (i in 0 until dataArray.length()) {
                try {
                    val id = dataArray.getJSONObject(i).get("id") as String
                    val friendPictureUrl =
                        (dataArray.getJSONObject(i).getJSONObject("picture").getJSONObject("data")
                            .get("url") as String)
                    val friendName = dataArray.getJSONObject(i).get("name") as String
                    val parsedFriend = Friend(
                        id = id, image = friendPictureUrl, name = friendName, type = null
                    )
                    parsedFriendsList.add(parsedFriend)
                } catch (e: JSONException) {
                }
            }
            // An empty page is not passed on. Each non-empty page goes to setFriends on its own.
            if (parsedFriendsList.isNotEmpty()) {
                friendsViewModel.setFriends(parsedFriendsList)
            }

            // Parse the next page
            val next = jsonObject.getJSONObject("paging").getString("next")
            // Calls fetchFbFriends with the next page URL, which parses that page the same way.
            if (next != null) {
                fetchFbFriends(next,userData)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * After the user agrees in the link dialog, this starts login for email, public profile and
     * friends permissions and registers the callback. The result returns through onActivityResult,
     * which passes it to callbackManager.
     */
    fun loginWithFacebook() {
        showFacebookLinkDialog {
            LoginManager.getInstance()
                .logInWithReadPermissions(this, listOf("email", "public_profile", "user_friends"))
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)
            LoginManager.getInstance()
                .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                    // The loader shown here stays up through the Graph request, the Firebase
                    // sign-in and the link call, and each of those closes it on failure.
                    override fun onSuccess(loginResult: LoginResult) {
                        progressHelper.showDialog(false)
                        val accessToken = loginResult.accessToken
                        handleFacebookLogin(accessToken)
                    }

                    override fun onCancel() {
                        Toast.makeText(
                            this@MainActivity, getString(R.string.signup_cancelled),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onError(exception: FacebookException) {
                        Toast.makeText(
                            this@MainActivity, getString(R.string.authentication_failed),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })
        }
    }

    /**
     * Reads email, which may be absent and then becomes null, and the id, which is required. A
     * null response object or missing id ends in the catch blocks, which close the loader and show
     * an authentication error.
     */
    fun handleFacebookLogin(accessToken: AccessToken) {
        val request =
            GraphRequest.newMeRequest(accessToken) { jsonObject: JSONObject?, _: GraphResponse? ->
                try {
                    val email: String? = if (jsonObject!!.has("email")) {
                        jsonObject.getString("email")
                    } else null
                    val facebookProfileId = jsonObject.getString("id")
                    if (facebookProfileId != null) {
                        firebaseSignIn(accessToken, facebookProfileId, email)
                    }
                } catch (e: JSONException) {
                    progressHelper.dismissDialog()
                    coordinatorLayout_mainActivity_parent.showSnackbar(
                        getString(R.string.authentication_failed),
                        Snackbar.LENGTH_SHORT
                    )
                } catch (e: NullPointerException) {
                    progressHelper.dismissDialog()
                    coordinatorLayout_mainActivity_parent.showSnackbar(
                        getString(R.string.authentication_failed),
                        Snackbar.LENGTH_SHORT
                    )
                }
            }
        val parameters = Bundle()
        parameters.putString("fields", "id,name,picture.type(large),email")
        request.parameters = parameters
        request.executeAsync()
    }

    /**
     * Signs in to Firebase with a credential built from the Facebook token. Only a successful
     * sign-in moves on to linking the account on the server.
     */
    private fun firebaseSignIn(token: AccessToken, facebookId: String, email: String?) {
        val credential = FacebookAuthProvider.getCredential(token.token)
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(object : OnCompleteListener<AuthResult> {
            override fun onComplete(task: Task<AuthResult>) {
                if (task.isSuccessful) {
                    connectFacebookAccount(facebookId, email)
                } else {
                    progressHelper.dismissDialog()
                    coordinatorLayout_mainActivity_parent.showSnackbar(
                        task.exception?.message
                            ?: getString(R.string.authentication_failed), Snackbar.LENGTH_SHORT
                    )
                }
            }
        })
    }

    /**
     * Set Bottombar bottom Navigation titles of languages
     */
    private fun setBottomNavTitles(text: String) {
        // The title arrays are parallel to all_codes. The last code equal to the language picks
        // the index, and an unknown code falls back to 0. If "es" is at position 2, the titles
        // become stories[2], chats[2] and profiles[2].
        val stories = resources.getStringArray(R.array.stories_text)
        val chats = resources.getStringArray(R.array.chats_text)
        val profiles = resources.getStringArray(R.array.profile_text)
        val i = allCodes?.indexOfLast { text == it }?.takeIf { it >= 0 } ?: 0
        mainActivity_bottomNavigation_navigation.getMenu().findItem(R.id.action_feed).setTitle(stories[i])
        mainActivity_bottomNavigation_navigation.menu.findItem(R.id.action_chat).setTitle(chats[i])
        mainActivity_bottomNavigation_navigation.menu.findItem(R.id.action_user_profile).setTitle(profiles[i])
    }

    /**
     * Passes the request to the presence view model, which sends it.
     */
    private fun sendLocation(locationUpdateRequest: LocationUpdateRequest) {
        navViewModel.updateLocation(locationUpdateRequest)
    }

    /**
     * Missed-call dialog that cannot be cancelled by back. Only its OK button dismisses it.
     */
    private fun showMissedCallDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_call_missed)
        dialog.setCancelable(false)
        dialog.findViewById<Button>(R.id.btn_missed_ok).setOnClickListener {
            dialog.dismiss()
        }
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
    }

    /**
     * Stops media playback and any story timer before switching tabs. The tapped menu id is mapped
     * back to its pager position, and a lookup that fails is ignored. Returning true shows the
     * item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        resetPlaybackSessions()
        SelfieStoryFragment.currentTimer()?.cancel()
        // get nav index and switch to page
        try {
            val pageIndexList = indexToMenuId.filter { item.itemId == it.value }
            val pageIndex = pageIndexList.keys.first()
            val pager =
                findViewById<NonSwipeableViewPager>(R.id.viewPager_mainActivity_mainContainer)
            // The check avoids a second selectPage when onPageSelected has already set this item,
            // for example after back navigation.
            if (pager.currentItem != pageIndex) {
                selectPage(pageIndex)
            }
        } catch (e: Exception) {
        }
        return true
    }

    /**
     * Tapping the current tab again sends that tab's nav host back to its start destination. An
     * unknown menu id is ignored.
     */
    override fun onNavigationItemReselected(item: MenuItem) {
        // get nav index and perform the reselect action
        try {
            val pageIndexList = indexToMenuId.filterValues { item.itemId == it }
            pageIndexList.keys.first().let { pageIndex ->
                fragments[pageIndex].navigateToStart()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Not used. Needed only to satisfy the page-change listener interface.
     */
    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Not used. Page syncing happens in onPageSelected.
     */
    override fun onPageScrolled(
        position: Int, positionOffset: Float, positionOffsetPixels: Int
    ) {
    }

    /**
     * Keeps the nav bar in step with the pager. A position missing from the map falls back to
     * R.id.home. Setting selectedItemId calls onNavigationItemSelected, which finds the pager
     * already on that page and does nothing.
     */
    override fun onPageSelected(position: Int) {
        // if selected page item is not same on BottomBar, change the position
        val navId = indexToMenuId[position] ?: R.id.home
        if (mainActivity_bottomNavigation_navigation.selectedItemId != navId) {
            mainActivity_bottomNavigation_navigation.selectedItemId = navId
            navViewModel.selectedNavItem.value = navId
        }
        // Clears the feed's pending-refresh flag when the selected item is the one at pager
        // position 0. That is the feed only while the feed tab is visible.
        indexToMenuId[0]?.let {
            if (navId == it) {
                NewFeedFrag.refreshPending = false
            }
        }
    }

    /**
     * Handles results of launched activities and passes the rest to the Facebook callback manager
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 100 opens the chat screen on RESULT_OK, or the blocked-user screen when the
        // result code is 100, with the block type taken from "block_status" and hard block as
        // default. Request 101 refreshes the location, and request 200 with result 201 checks the
        // feed filter. Anything else goes to the Facebook callback manager.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                startActivity(
                    Intent(
                        this, ChatParentActivity::class.java
                    )
                )
            } else if (resultCode == 100) {
                val blockType = data?.getStringExtra("block_status") ?: BlockStatus.HARD_BLOCK.value
                ServiceLocator.sessionComponent.blockType = blockType
                startActivity(Intent(this, UserBlockedActivity::class.java))
            }
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            requestLastLocation()
        } else if ((requestCode == 200) && resultCode == 201) {
            // For a male user whose filter shows only females, or a female user whose filter shows
            // only males, the feed-create dialog appears. Users with other genders or other
            // filters see nothing.
            val isMale = ServiceLocator.sessionComponent.onboardingData?.userData?.gender.equals(GenderPreference.MALE.event)
            if (isMale) {
                if (ServiceLocator.sessionComponent.feedFilterRequest?.male == false && ServiceLocator.sessionComponent.feedFilterRequest?.female == true) {
                    showFeedCreateDialog()
                }
            } else {
                val isFemale = ServiceLocator.sessionComponent.onboardingData?.userData?.gender.equals(GenderPreference.FEMALE.event)
                if (isFemale) {
                    if (ServiceLocator.sessionComponent.feedFilterRequest?.female == false && ServiceLocator.sessionComponent.feedFilterRequest?.male == true) {
                        showFeedCreateDialog()
                    }

                }
            }

        } else callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The grant results follow the request order phone state, audio, camera. If phone state and
     * audio are granted but the camera is denied, the camera explanation shows. If either of the
     * first two is denied, the audio explanation shows. For other request codes, a denied first
     * permission shows the storage explanation.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (
            requestCode == 420 && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] != PackageManager.PERMISSION_GRANTED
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
     * ViewPager [PagerAdapter]
     */
    inner class MainPagerAdapter : FragmentStatePagerAdapter(this@MainActivity
        .supportFragmentManager) {

        /**
         * The count follows the filtered tab list, so hidden tabs have no page.
         */
        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Returns the same prebuilt tab instance for a position each time instead of creating a
         * new fragment.
         */
        override fun getItem(p0: Int): Fragment {
            return fragments[p0]
        }
    }
}
