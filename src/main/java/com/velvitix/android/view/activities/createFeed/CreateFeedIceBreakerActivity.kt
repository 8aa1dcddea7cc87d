/*
 * Lets the user write and post a text feed built from an ice-breaker prompt, which arrives in the
 * intent as JSON along with a colour that tints the screen. Setup loads an interstitial ad for
 * users without an active subscription, shows the prompt, and toggles the post button on each text
 * change. A post tap shows the held ad first, and the ad callbacks then call submitIceBreaker;
 * with no ad held, the tap submits directly. Submission checks coins, a minimum length and
 * connectivity, then hands a CreateFeedsRequest to ApiBackgroundService and finishes. The
 * interstitialAd field is shared by the click handler and the ad callbacks, and its null state
 * decides which path a tap takes.
 */
package com.velvitix.android.view.activities.createFeed

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.velvitix.android.R
import com.velvitix.android.notification.ApiBackgroundService
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.PostType
import com.velvitix.android.utils_new.getPrimaryPreferenceValue
import com.velvitix.android.utils_new.hideKeyboard
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.isSubscriptionActive
import com.velvitix.android.utils_new.showCoinsOverPopup
import com.velvitix.android.utils_new.showKeyboard
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.showToast
import com.velvitix.android.utils_new.startApiService
import com.velvitix.android.view.activities.BaseActivity
import app.feed.create.request.CreateFeedsMediaData
import app.feed.create.request.CreateFeedsRequest
import app.icebreaker.IceBreakerText
import app.viewmodel.AudioViewModel
import kotlinx.android.synthetic.main.activity_create_feed_ice_breaker.*

class CreateFeedIceBreakerActivity : BaseActivity() {

    private val loadingDialog by lazy { LoadingDialog(this) }
    // This is used when the extra is absent. Color.parseColor reads this string in several places,
    // so the extra must hold a colour string it can parse.
    private val backgroundColor by lazy { intent.getStringExtra("icebreakercolor") ?: "#1D5EBC" }
    // This is read once when the activity object is constructed. The same value is shown on
    // screen, checked by showCoinsOverPopup and sent in the request.
    private val coinsCount = getPrimaryPreferenceValue()
    // Only a JsonSyntaxException is caught. Malformed JSON falls back to the placeholder below
    // instead of crashing.
    private val iceBreaker by lazy {
        try {
            Gson().fromJson(
                intent.getStringExtra("icebreakerdata"),
                IceBreakerText::class.java
            )
        } catch (e: JsonSyntaxException) {
            // The placeholder has empty strings and false, so the prompt text is empty and it
            // matches neither type check below.
            IceBreakerText("", "", false, "", "")
        }
    }
    // This is non-null only between a successful load and the ad being shown or failing to show.
    // The post tap uses that state to pick its path.
    private var interstitialAd: InterstitialAd? = null
    private val mAudioViewModel by lazy { ViewModelProvider(this).get(AudioViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_feed_ice_breaker)
        ServiceLocator.appComponent.logEvent("switch_to_create_feed", null)
        init()
    }

    private fun init() {
        // Reading the lazy property here forces the JSON parse before setupViews reads its fields.
        iceBreaker
        setupViews()
    }

    private fun setupViews() {
        // Subscribers never load an ad, so interstitialAd stays null and every post tap submits
        // directly.
        if (isSubscriptionActive().not()) {
            loadInterstitialAd()
        }
        editText_createIceBreakerFrag_text.requestFocus()
        iceBreaker.text?.let {
            textView_createIceBreakerFrag_questionText.text = it
        }
        tv_post.setTextColor(Color.parseColor(backgroundColor))
        tv_post_coins_count.setTextColor(Color.parseColor(backgroundColor))
        tv_post_coins_count.text = coinsCount.toString()
        constraintLayout_createIceBreakerFrag_parent.setBackgroundColor(
            Color.parseColor(backgroundColor)
        )
        // A QUESTION post gets a tinted header and an answer hint. Every other type gets a
        // transparent header and no hint.
        if (iceBreaker.type == PostType.QUESTION.event) {
            constraintLayout_createFeedIceBreaker_headerContainer.setBackgroundColor(resources.getColor(R.color.black_trans_10))
            editText_createIceBreakerFrag_text.hint = getString(R.string.type_your_answer_here)
        } else {
            constraintLayout_createFeedIceBreaker_headerContainer.setBackgroundColor(resources.getColor(android.R.color.transparent))
            editText_createIceBreakerFrag_text.hint = ""
        }

        editText_createIceBreakerFrag_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // The safe calls skip the update if either synthetic view lookup returns null.
                layout_btn_post?.let { postButton ->
                    editText_createIceBreakerFrag_text?.let { editText ->
                        postButton.isEnabled = !editText.text.isNullOrBlank()
                    }
                }
            }
        })

        // When an ad is held, submission is deferred to its FullScreenContentCallback rather than
        // done here.
        layout_btn_post.setOnClickListener {
            if (interstitialAd != null) {
                interstitialAd?.show(this@CreateFeedIceBreakerActivity)
            } else {
                submitIceBreaker()
            }
        }

        imageView_createIceBreakerFrag_back.setOnClickListener {
            finish()
        }
    }

    private fun loadInterstitialAd() {
        // The dialog covers the screen while the ad loads, and both load callbacks dismiss it.
        loadingDialog.showDialog(true)
        this@CreateFeedIceBreakerActivity.showToast("InterstitialAd was added.")
        var adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this@CreateFeedIceBreakerActivity,
            getString(R.string.ad_unit_id_interstitial_ad),
            adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adError.message.let { loadError ->
                        this@CreateFeedIceBreakerActivity.showToast(
                            "InterstitialAd  error : ${adError.message}",
                            Toast.LENGTH_LONG
                        )
                    }
                    loadingDialog.dismissDialog()
                    interstitialAd = null
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    this@CreateFeedIceBreakerActivity.showToast(
                        "InterstitialAd was loaded."
                    )
                    loadingDialog.dismissDialog()
                    // Storing the ad makes the next post tap show it instead of submitting.
                    interstitialAd = ad
                    interstitialAd?.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                // If submission stops at a check, such as text that is too short,
                                // the activity stays open. The freshly loaded ad is then what the
                                // next tap shows.
                                submitIceBreaker()
                                loadInterstitialAd()
                            }

                            // When the ad cannot be shown, the post is submitted straight away so
                            // the tap isn't lost.
                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                interstitialAd = null
                                submitIceBreaker()
                            }

                            override fun onAdShowedFullScreenContent() {
                                // The field is cleared as soon as the ad is displayed, so a later
                                // tap doesn't try to reuse an ad that has already been shown.
                                interstitialAd = null
                                loadingDialog.dismissDialog()
                            }
                        }
                }
            })
    }

    private fun submitIceBreaker() {
        editText_createIceBreakerFrag_text?.let {
            hideKeyboard(it)
        }
        // Nothing after this runs unless showCoinsOverPopup returns true for the captured coin
        // count.
        if (showCoinsOverPopup(coinsCount)) {
            editText_createIceBreakerFrag_text.text?.let { enteredText ->
                if (enteredText.length > 9) {
                    // For ICEBREAKER, the trimmed prompt and the trimmed answer are joined with a
                    // space. For example, "Favourite food? " and " pizza" become "Favourite food?
                    // pizza". Other types send only the typed text.
                    val question = if (iceBreaker.type == PostType.ICEBREAKER.event) {
                        "${(iceBreaker.text ?: "").trim()} ${editText_createIceBreakerFrag_text.text?.trim()}"
                    } else {
                        editText_createIceBreakerFrag_text.text.toString().trim()
                    }
                    loadingDialog.showDialog(false)

                    val createFeedsRequest = CreateFeedsRequest(
                        iceBreaker.code,
                        question,
                        iceBreaker.type,
                        null,
                        CreateFeedsMediaData(
                            colorCode = backgroundColor
                        ),
                        coinsCount
                    )

                    if (isOnline()) {
                        // Disabling the button stops a second submit before finish takes effect.
                        layout_btn_post.isEnabled = false
                        // The request is handed over first and the service is then started for
                        // CREATE_FEED. This screen does not wait for the outcome.
                        ApiBackgroundService.setPendingCreateFeed(createFeedsRequest)
                        startApiService(
                            ApiBackgroundService.ApiEventType.CREATE_FEED
                        )
                        // The caller receives result code 201 together with this activity's own
                        // intent.
                        setResult(201, intent)
                        finish()
                    } else {
                        // When offline, nothing is sent, the screen stays open and the post button
                        // stays enabled for a retry.
                        constraintLayout_createIceBreakerFrag_parent.showSnackbar(
                            getString(R.string.no_internet_found_check_your_connection_or_try_again),
                            Snackbar.LENGTH_SHORT
                        )
                    }

                } else {
                    constraintLayout_createIceBreakerFrag_parent.showSnackbar("10 characters minimum", Snackbar.LENGTH_SHORT)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The keyboard is shown again on every resume, including a return from the ad.
        showKeyboard()
    }

    override fun onPause() {
        super.onPause()
        // Dismissing here stops the dialog from outliving the visible screen. The dismiss event is
        // logged on every pause, not only when the screen is closed.
        loadingDialog.dismissDialog()
        editText_createIceBreakerFrag_text?.let {
            hideKeyboard(it)
        }
        ServiceLocator.appComponent.logEvent("create_feed_dismiss", null)
        loadingDialog.dismissDialog()
    }

}
