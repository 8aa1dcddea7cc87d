/*
 * Lets the user compose a feed post in pager tabs and either posts it or rejects it with a
 * snackbar. onCreate picks a four-tab or two-tab layout and records which tab holds voice
 * recording. A post tap first shows a loaded interstitial ad, and submitFeed runs once the ad is
 * dismissed; with no ad loaded it runs at once. submitFeed either uploads the recorded audio and
 * then builds an audio post, or checks the feelings text kept in FeelingsFeedFragment's shared
 * fields. A valid post is stored in ApiBackgroundService, that service is started and the activity
 * finishes.
 */
package com.velvitix.android.view.activities.createFeed

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.viewpager.widget.ViewPager
import app.ui.pager.FragmentListAdapter
import app.feed.create.request.CreateFeedsMediaData
import app.feed.create.request.CreateFeedsRequest
import app.model.FeedFragment
import app.upload.image.UploadImageResponse
import app.camera.feeds.CameraFragment
import app.camera.feeds.FeelingsFeedFragment
import app.camera.feeds.IceBreakerFeedFragment
import app.camera.feeds.VoiceFeedFragment
import app.viewmodel.AudioViewModel
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.R
import com.velvitix.android.notification.ApiBackgroundService
import com.velvitix.android.utils_new.CallAudioController
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.getAudioDirectory
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.PostType
import com.velvitix.android.utils_new.getPrimaryPreferenceValue
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.isPhilippines
import com.velvitix.android.utils_new.isIndia
import com.velvitix.android.utils_new.isSubscriptionActive
import com.velvitix.android.utils_new.logMessage
import com.velvitix.android.utils_new.resetPlaybackSessions
import com.velvitix.android.utils_new.showCoinsOverPopup
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.showUnderstandDialog
import com.velvitix.android.utils_new.hideKeyboard
import com.velvitix.android.utils_new.startApiService
import com.velvitix.android.view.activities.BaseActivity
import kotlinx.android.synthetic.main.activity_create_feeds.*
import java.io.File
import java.io.IOException
import java.util.Random
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CreateFeedsActivity : BaseActivity() {

    /**
     * Non-null only from onAdLoaded until the ad is shown or fails to show. The post button's
     * click handler uses this to choose between showing the ad and calling submitFeed directly.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Holds the latest value pushed through recordedLiveData. submitFeed takes the audio path only
     * when this is true and the voice tab is selected.
     */
    private var recorded = false
    // Position of the voice tab in the pager
    private var recordingTabIndex = 0
    private var phoneStateListener: PhoneStateListener? = null
    private var telephonyManager: TelephonyManager? = null

    /**
     * Created on the first audio upload, not when the activity starts.
     */
    private val uploadService: AudioViewModel by lazy { AudioViewModel() }

    /**
     * One dialog is shared by ad loading and both submit paths, and onPause dismisses it.
     */
    private val loader: LoadingDialog by lazy { LoadingDialog(this) }


    /**
     * Fixed when the activity instance is built, so submitFeed always looks for the same file
     * name, audio_<timestamp>.m4a, in getAudioDirectory().
     */
    val timestamp = System.currentTimeMillis().toString()
    /**
     * Public so other code can push recording state. The observer in onCreate copies each value
     * into recorded and shows or hides the post button to match.
     */
    val recordedLiveData = MutableLiveData<Boolean>()
    /**
     * Read once when the activity is constructed. The same value is the post price, the number
     * shown in the coin counter, and the amount passed to showCoinsOverPopup.
     */
    private val postCoins: Int = getPrimaryPreferenceValue()

    /**
     * Palette used only for audio posts; postAudioFeed picks one entry per post.
     */
    private val colors = arrayOf(
        "#1D5EBC",
        "#39CE8E",
        "#FF518B",
        "#E85A57",
        "#FFB45A",
        "#28B8CC"
    )

    /**
     * mediaUrl is the uploaded media URL and duration is in milliseconds. The colour is picked uniformly
     * from the six entries, and prompt and topic are always "#happy".
     */
    private fun postAudioFeed(mediaUrl: String, duration: Int) {
        // A new Random on each call. nextInt(6) returns 0 to 5, so for example index 3 selects the
        // fourth colour.
        val random = Random()
        val randomIndex = random.nextInt(colors.size)

        val feed = CreateFeedsRequest(
            code = "#happy",
            feedText = mediaUrl,
            feedType = PostType.AUDIO.event,
            hashtag = "#happy",
            mediaData = CreateFeedsMediaData(
                colorCode = colors[randomIndex],
                duration = duration,
            ),
            price = postCoins
        )

        // The button is disabled before the pending feed is stored. The feed must be stored before
        // the service starts, so that the CREATE_FEED event has a request to send after this
        // activity finishes.
        if (isOnline()) {
            layout_btn_post.isEnabled = false
            ApiBackgroundService.setPendingCreateFeed(feed)
            startApiService(ApiBackgroundService.ApiEventType.CREATE_FEED)
            finish()
        } else {
            // Offline, the activity stays open and nothing is queued, so the user can tap post
            // again.
            val coordinatorLayout = coordinatorLayout_createFeedParentFrag_parent
            coordinatorLayout.showSnackbar(
                message = getString(R.string.no_internet_found_check_your_connection_or_try_again),
                snackbarLength = Snackbar.LENGTH_SHORT
            )
        }
    }

    /**
     * Set to false when the voice tab is selected and true for any other tab.
     */
    val pageSwitchLiveData = MutableLiveData<Boolean>()

    /**
     * Shows a cancelable loader, loads the banner ad and requests an interstitial. The loader is
     * closed in both load callbacks.
     */
    private fun loadInterstitialAd() {
        loader.showDialog(cancelable = true)
        findViewById<AdView>(R.id.createFeedsActivity_adView).loadAd(AdRequest.Builder().build())

        InterstitialAd.load(this,
            getString(R.string.ad_unit_id_interstitial_ad),
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                // Clearing the reference makes the next post tap call submitFeed directly.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adError.message
                    logMessage(this@CreateFeedsActivity,
                        "InterstitialAd  error : ${adError.message}",
                        Toast.LENGTH_LONG)
                    loader.dismissDialog()
                    interstitialAd = null
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    logMessage(context = this@CreateFeedsActivity,
                        message = "InterstitialAd was loaded.")
                    loader.dismissDialog()
                    interstitialAd = ad
                    // The reference is cleared when the ad shows or fails, so each loaded ad is
                    // shown at most once. After the user dismisses an ad, the feed is submitted
                    // and the next interstitial starts loading.
                    interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            interstitialAd = null
                        }
                        override fun onAdDismissedFullScreenContent() {
                            submitFeed()
                            loadInterstitialAd()
                        }

                        override fun onAdShowedFullScreenContent() {
                            interstitialAd = null
                        }
                    }
                }
            })
    }


    /**
     * Runs only when showCoinsOverPopup(postCoins) returns true. The selected tab then picks the
     * branch: the voice tab with a recording uploads audio, and every other case goes through
     * feelings validation.
     */
    private fun submitFeed() {
        if (showCoinsOverPopup(postCoins)) {
            val pos = tabLayout_createFeedParentFrag_tab.selectedTabPosition
            // In the two-tab layout recordingTabIndex is 0, so tab 0 with recorded true takes the
            // audio path. In the four-tab layout it is tab 2.
            if (pos == recordingTabIndex && recorded) {
                layout_btn_post.isEnabled = false

                val filename = "audio_${timestamp}.m4a"
                val parentFolder: File? = getAudioDirectory()

                // When getAudioDirectory() returns null, no upload or snackbar happens.
                parentFolder?.let {
                    val file = File(parentFolder, filename)
                    // The recording is sent as multipart part "file", alongside a form field also
                    // named "file".
                    val requestFile = RequestBody.create("audio/x-m4a".toMediaTypeOrNull(), file)

                    val audioBody = MultipartBody.Part.createFormData("file", filename, requestFile)
                    val description = RequestBody.create(MultipartBody.FORM, "file")

                    // The MediaPlayer is used only to read the clip length in milliseconds and is
                    // released right away. A prepare failure is shown to the user as a toast with
                    // the exception text.
                    val mp = MediaPlayer()
                    mp.setDataSource(file.absolutePath)
                    try {
                        mp.prepare()
                    } catch (e: IOException) {
                        Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show()
                    }

                    val duration = mp.duration
                    mp.release()

                    // Clips shorter than one second are rejected. For example, 850 ms shows the
                    // minimum-length snackbar and re-enables the button, while 1500 ms goes on to
                    // upload.
                    if (duration < 1000) {
                        val coordinatorLayout = coordinatorLayout_createFeedParentFrag_parent
                        val errorMsg = getString(R.string.minimum_one_sec)
                        coordinatorLayout.showSnackbar(
                            message = errorMsg,
                            snackbarLength = Snackbar.LENGTH_SHORT
                        )
                        layout_btn_post.isEnabled = true

                    } else {

                        loader.showDialog(cancelable = false)
                        // The button stays disabled until the upload observer fires, so a second
                        // tap is not possible meanwhile.

                        uploadService.uploadAudio("http://uploads.example/upload_audio",
                            description,
                            audioBody).observe(this) {
                            // Each emitted result closes the loader and re-enables the button.
                            // posted becomes true only when the response reports success and
                            // carries a url. That url and the measured duration then go to
                            // postAudioFeed; otherwise the failure snackbar is shown.
                            loader.dismissDialog()
                            layout_btn_post.isEnabled = true
                            var posted = false
                            it.response?.let { response ->
                                val uploadResponse = response as UploadImageResponse
                                if (uploadResponse.success) {
                                    response.toString()
                                    uploadResponse.url?.let {
                                        posted = true
                                        postAudioFeed(it, duration)
                                    }
                                }
                            }
                            if (!posted) {
                                coordinatorLayout_createFeedParentFrag_parent.showSnackbar(
                                    message = "Upload failed, please try again",
                                    snackbarLength = Snackbar.LENGTH_SHORT
                                )
                            }
                            it.error
                        }
                    }
                }
            } else {
                if (FeelingsFeedFragment.selectedIndex != null && FeelingsFeedFragment.selectedColor != null) {
                    if (!FeelingsFeedFragment.storiesText.isNullOrEmpty()) {
                        if (!FeelingsFeedFragment.storiesText.isNullOrBlank()) {
                            if (FeelingsFeedFragment.storiesText?.length ?: 0 >9) {
                                loader.showDialog(cancelable = false)

                                // Both code and hashtag are "#" followed by the feelings entry at
                                // selectedIndex in the session's feelings response. feedText is
                                // the trimmed story text.
                                val feed = CreateFeedsRequest(
                                    code = "#${ServiceLocator.sessionComponent.getFeelingsResponse()?.data?.feelings?.get(FeelingsFeedFragment.selectedIndex ?: 0)}",
                                    feedText = FeelingsFeedFragment.storiesText?.trim()?.toString() ?: "",
                                    feedType = PostType.FEELING.event,
                                    hashtag = "#${ServiceLocator.sessionComponent.getFeelingsResponse()?.data?.feelings?.get(FeelingsFeedFragment.selectedIndex ?: 0)}",
                                    mediaData = CreateFeedsMediaData(
                                        colorCode = FeelingsFeedFragment.selectedColor ?: "#FFB45A",
                                    ),
                                    price = postCoins
                                )

                                // Same hand-off as in postAudioFeed: the button is disabled, the
                                // request is stored, CREATE_FEED is started and the activity
                                // finishes.
                                if (isOnline()) {
                                    layout_btn_post.isEnabled = false
                                    ApiBackgroundService.setPendingCreateFeed(feed)
                                    startApiService(ApiBackgroundService.ApiEventType.CREATE_FEED)
                                    finish()
                                } else {
                                    val coordinatorLayout = coordinatorLayout_createFeedParentFrag_parent
                                    coordinatorLayout.showSnackbar(
                                        message = getString(R.string.no_internet_found_check_your_connection_or_try_again),
                                        snackbarLength = Snackbar.LENGTH_SHORT
                                    )
                                }
                            } else {
                                val coordinatorLayout = coordinatorLayout_createFeedParentFrag_parent
                                coordinatorLayout.showSnackbar(
                                    message = "10 characters minimum",
                                    snackbarLength = Snackbar.LENGTH_SHORT
                                )
                            }
                        } else {
                            val coordinatorLayout = coordinatorLayout_createFeedParentFrag_parent
                            coordinatorLayout.showSnackbar(
                                message = getString(R.string.select_feelings),
                                snackbarLength = Snackbar.LENGTH_SHORT
                            )

                        }
                    } else {
                        val coordinatorLayout = coordinatorLayout_createFeedParentFrag_parent
                        coordinatorLayout.showSnackbar(
                            message = getString(R.string.select_feelings),
                            snackbarLength = Snackbar.LENGTH_SHORT
                        )
                    }
                } else {
                    val coordinatorLayout = coordinatorLayout_createFeedParentFrag_parent
                    val errorMsg = getString(R.string.select_feelings)
                    coordinatorLayout.showSnackbar(
                        message = errorMsg,
                        snackbarLength = Snackbar.LENGTH_SHORT)
                }
            }
        }
    }

    /**
     * Registers the call-state listener and observes callActiveLiveData. When a call becomes
     * active, the pager moves off the voice tab: to item 1 when the voice tab is 0, and to item 0
     * otherwise.
     */
    private fun listenForCalls() {
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)

        CallAudioController.callActiveLiveData.observe(this, {
            if (it) {
                viewPager_createFeedParentFrag_viewPager.setCurrentItem(if (recordingTabIndex == 0) 1 else 0)
            }
        })
    }

    /**
     * A child result with request 200 and result 201 is passed back to this activity's caller as
     * 201 before finishing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 200 && resultCode == 201) {
            setResult(201, Intent())
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_feeds)

        // With an active subscription no ad is loaded, interstitialAd stays null, and each post
        // tap calls submitFeed directly.
        if (!(isSubscriptionActive())) {
            loadInterstitialAd()
        }

        // pages has four tabs with voice at index 2, and pagesSwapped has two tabs with voice at
        // index 0. onCreate builds both lists, and the branch below gives only one of them to the
        // pager.
        val pages =
            arrayListOf(FeedFragment(IceBreakerFeedFragment(), getString(R.string.iceBreakers)),
                FeedFragment(FeelingsFeedFragment(), getString(R.string.feelings)),
                FeedFragment(VoiceFeedFragment(), getString(R.string.voice)),
                FeedFragment(CameraFragment(), getString(R.string.selfie)))

        val pagesSwapped = arrayListOf(FeedFragment(VoiceFeedFragment(), getString(R.string.voice)),
            FeedFragment(CameraFragment(), getString(R.string.selfie)))

        // Clears any feed left pending from an earlier screen and resets playback before the new
        // pager starts.
        ApiBackgroundService.setPendingCreateFeed(null)
        resetPlaybackSessions()

        tv_post_coins_count.text = postCoins.toString()
        ServiceLocator.appComponent.logEvent("switch_to_create_feed", null)
        ServiceLocator.appEventsLogger.logEvent("switch_to_create_feed")

        // For isIndia() or isPhilippines(), the four-tab list is used and the pager opens on the
        // feelings tab. Otherwise the two-tab list is used. recordingTabIndex must match the list,
        // because submitFeed, onPageSelected and listenForCalls all compare tab positions against
        // it.
        if (isIndia() || isPhilippines()) {
            recordingTabIndex = 2
            viewPager_createFeedParentFrag_viewPager.adapter =
                FragmentListAdapter(this, supportFragmentManager, pages)
            viewPager_createFeedParentFrag_viewPager.currentItem = 1
        } else {
            recordingTabIndex = 0
            viewPager_createFeedParentFrag_viewPager.adapter =
                FragmentListAdapter(this, supportFragmentManager, pagesSwapped)
        }

        tabLayout_createFeedParentFrag_tab.setupWithViewPager(viewPager_createFeedParentFrag_viewPager)

        // Each value from recordedLiveData updates both the recorded flag and the post button's
        // visibility.
        recordedLiveData.observe(this, androidx.lifecycle.Observer {
            recorded = it
            if (recorded) {
                layout_btn_post.visibility = View.VISIBLE
            } else {
                layout_btn_post.visibility = View.GONE
            }
        })

        viewPager_createFeedParentFrag_viewPager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // In the two-tab layout any page change hides the post button. In the four-tab layout
            // it is visible only on the feelings tab (position 1). The recordedLiveData observer
            // can still show it later.
            override fun onPageSelected(position: Int) {
                when (recordingTabIndex) {
                    0 -> {
                        layout_btn_post.visibility = View.GONE
                    }

                    else -> {
                        layout_btn_post.visibility = when (position) {
                            0 -> {
                                View.GONE
                            }

                            1 -> {
                                View.VISIBLE
                            }

                            else -> {
                                View.GONE
                            }
                        }
                    }
                }

                // Selecting the voice tab starts call monitoring and publishes false; any other
                // tab publishes true.
                if (position == recordingTabIndex) {
                    listenForCalls()
                    pageSwitchLiveData.value = false
                } else {
                    pageSwitchLiveData.value = true
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        imageView_createFeedParentFrag_back.setOnClickListener {
            finish()
        }

        // The understand dialog appears only while the session's popupIceBreaker flag is false.
        if (!ServiceLocator.sessionComponent.popupIceBreaker) {
            showUnderstandDialog()
        }

        // With a loaded ad, the tap only shows the ad, and submitFeed runs later from the ad's
        // dismissal callback.
        layout_btn_post.setOnClickListener {
            if (interstitialAd != null) interstitialAd?.show(this) else {
                submitFeed()
            }
        }

        // The button starts visible whatever tab the pager opens on. Later page changes and
        // recordedLiveData values can hide it.
        layout_btn_post.visibility = View.VISIBLE
    }

    /**
     * The feelings selection index lives in FeelingsFeedFragment's shared fields and would outlive
     * this activity, so it is cleared here. The colour and text fields are not reset.
     */
    override fun onDestroy() {
        super.onDestroy()
        FeelingsFeedFragment.selectedIndex = null
    }

    /**
     * Pausing closes any open loader, logs the dismiss event and hides the keyboard when the
     * parent layout exists.
     */
    override fun onPause() {
        super.onPause()
        loader.dismissDialog()
        ServiceLocator.appComponent.logEvent("create_feed_dismiss", null)
        val layout = coordinatorLayout_createFeedParentFrag_parent
        layout?.let {
            hideKeyboard(it)
        }
        loader.dismissDialog()
    }
}
