/*
 * Shows the user's coin balance and offers ways to get more: buying a plan, sharing an invite
 * link, or watching a rewarded ad. onCreate wires the buttons, keeps the balance text in sync with
 * stored preferences and, for non-subscribers only, loads a banner and a rewarded ad. The ready ad
 * lives in the rewardedAd field: a load sets it, showing or failing to show clears it, and
 * dismissing or failing to show starts the next load. When the ad grants its reward, claimReward
 * pushes the local claim time three minutes ahead and posts the reward to the server, then reports
 * the result.
 */
package com.velvitix.android.view.activities.coins_block

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.R
import com.velvitix.android.data.remote.follow.CommonResponse
import transactions.ui.TransactionsFragment
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.livedata.UserCoinsPrefLiveData
import com.velvitix.android.utils_new.isSubscriptionActive
import com.velvitix.android.utils_new.loadFragmentAddBackStack
import com.velvitix.android.utils_new.setUpdatedCoins
import com.velvitix.android.utils_new.showClaimCoinsDialog
import com.velvitix.android.utils_new.showShareBottomSheet
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.showToast
import com.velvitix.android.view.activities.BaseActivity
import app.viewmodel.TransactionViewModel

class WalletActivity : BaseActivity() {

    private val viewModel: TransactionViewModel by lazy {
        ViewModelProvider(this)[TransactionViewModel::class.java]
    }
    /**
     * Null means no ad is ready to show; it is set only in onAdLoaded, and both claim buttons
     * check it before showing.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * Created on first use and shared by the ad-loading and reward-claiming flows, each of which
     * dismisses it when done.
     */
    private val progressDialog: LoadingDialog by lazy {
        LoadingDialog(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        // Subscribers never load a rewarded ad, so rewardedAd stays null and the daily-claim
        // button can only show the "not ready" toast.
        if (!isSubscriptionActive())
            setupAds()

        ServiceLocator.appComponent.logEvent("switch_to_wallet", null)

        val tvCoins = findViewById<TextView>(R.id.tv_coin_balance_count)
        // Paints the balance held in the session right away, before the preference observer
        // delivers anything.
        tvCoins.setUpdatedCoins(ServiceLocator.sessionComponent.userCoinsData)

        // Bound to this activity's lifecycle; redraws the balance whenever the stored coin data
        // changes, such as after a successful claim.
        UserCoinsPrefLiveData(ServiceLocator.sessionComponent.userPrefs, "user_coins_data").observe(this) {
            val updatedCoins = findViewById<TextView>(R.id.tv_coin_balance_count)
            updatedCoins.setUpdatedCoins(it)
        }

        findViewById<AppCompatImageButton>(R.id.btn_back).setOnClickListener { onBackPressed() }
        findViewById<AppCompatButton>(R.id.btn_my_transactions).setOnClickListener {
            supportFragmentManager.loadFragmentAddBackStack(R.id.container_transactions, TransactionsFragment())
        }

        findViewById<AppCompatButton>(R.id.btn_claim_daily_fee_coins).setOnClickListener {
            tryShowRewardedAd()
        }

        findViewById<AppCompatButton>(R.id.btn_buy_coins).setOnClickListener { startActivity(Intent(this, PlansAndSubscriptionActivity::class.java)) }
        findViewById<AppCompatButton>(R.id.btn_earn_more_coins).setOnClickListener { showShareBottomSheet(this, this, Uri.EMPTY, "Did you hear about this new social app Velvitix? It's super different than all others 😍\nTry it: ${ServiceLocator.sessionComponent.onboardingData?.userData?.inviteUrl}", true) }

        val btnRewarded = findViewById<AppCompatButton>(R.id.btn_claim_daily_fee_coins)

        // A true flag moves the guideline to 0.45 and shows the claim button; false, or a null
        // version check, moves it to 0.55 and removes the button from layout.
        if (ServiceLocator.sessionComponent.checkAppVersion?.showDailyClaim == true) {
            findViewById<Guideline>(R.id.gd_line_40).setGuidelinePercent(0.45f)
            btnRewarded.visibility = View.VISIBLE
        } else {
            findViewById<Guideline>(R.id.gd_line_40).setGuidelinePercent(0.55f)
            btnRewarded.visibility = View.GONE
        }
    }


    private fun tryShowRewardedAd() {
        // The ad is shown only after the user confirms in the claim dialog; the reward lambda runs
        // only when the ad reports the reward as earned.
        showClaimCoinsDialog {
            if (rewardedAd != null) {
                rewardedAd?.show(this) { rewardItem ->
                    val rewardAmount = rewardItem.amount
                    val rewardType = rewardItem.type
                    claimReward(rewardAmount, rewardType)
                }
            } else {
                showToast("The ad wasn't ready yet. Please try again later..")
            }
        }
    }

    private fun setupAds() {
        val adView: AdView = findViewById(R.id.walletActivity_adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        loadRewardedAd()
        // A second entry point to the same reward flow, without the confirmation dialog; it is
        // wired only when ads are set up.
        findViewById<AppCompatButton>(R.id.btn_rewarded).setOnClickListener {
            if (rewardedAd != null) {
                rewardedAd?.let { ad ->
                    ad.show(this) { rewardItem ->
                        val rewardAmount = rewardItem.amount
                        val rewardType = rewardItem.type
                        "User earned the reward. rewardAmount:$rewardAmount rewardType:$rewardType"

                        claimReward(rewardAmount, rewardType)
                    }
                }
            } else {
                showToast("The ad wasn't ready yet. Please try again later..")
            }
        }
    }


    @Suppress("DEPRECATION")
    private fun loadRewardedAd() {
        // Shown during the load; every load and show callback below dismisses it.
        progressDialog.showDialog(true)
        RewardedAd.load(this, getString(R.string.ad_unit_id_rewarded_ad), AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(mRewardedAd: RewardedAd) {
                progressDialog.dismissDialog()
                rewardedAd = mRewardedAd
                // Callbacks for the full-screen ad keep one ad in reserve: after the user closes
                // it, the next one starts loading.
                rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        loadRewardedAd()
                        progressDialog.dismissDialog()
                    }

                    // Clears the unusable ad and tries to load a fresh one.
                    override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                        rewardedAd = null
                        progressDialog.dismissDialog()
                        loadRewardedAd()
                    }

                    // Cleared as soon as it appears so the same ad object is never shown twice.
                    override fun onAdShowedFullScreenContent() {
                        rewardedAd = null
                        progressDialog.dismissDialog()
                    }
                }

            }

            // No retry is started here, so rewardedAd stays null and both claim buttons fall back
            // to the toast.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                adError.message
                progressDialog.dismissDialog()
                rewardedAd = null
            }
        })
    }

    @Suppress("DEPRECATION")
    private fun showCoinsAddedToast(rewardAmount: Int) {
        val inflater = layoutInflater
        val layout = inflater.inflate(R.layout.dialog_add_coin, findViewById<ViewGroup>(R.id.layout_toast_coins))
        // Only the number is wrapped in a font tag, so for 25 the text reads "25 coins are added
        // to your wallet" with just "25" colored.
        val coinsAdded = "<font color=\"#FFCD00\">$rewardAmount</font> coins are added to your wallet"
        val text = layout.findViewById<TextView>(R.id.tv_received_gift_coin)
        text.text = Html.fromHtml(coinsAdded)
        // A custom-view toast; assigning toast.view is deprecated, hence the suppression on this
        // method.
        val toast = Toast(applicationContext)
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
    }

    private fun claimReward(
            rewardAmount: Int,
            rewardType: String,
    ) {
        //if coins claim data is not null then move its claimable time 3 min ahead
        val dialogClaimCoins = ServiceLocator.sessionComponent.coinsClaimData
        // Skipped when there is no claim data; otherwise, with a current time of 1,000,000 ms,
        // coinsClaimableAt becomes 1,180,000, and the object is assigned back so the session
        // property's setter sees the change.
        dialogClaimCoins?.apply {
            coinsClaimableAt =
                System.currentTimeMillis() + 180000L
            ServiceLocator.sessionComponent.coinsClaimData = this
            "dialogClaimCoins: ${ServiceLocator.sessionComponent.coinsClaimData?.coinsClaimableAt} and dialogClaimCoinsNew: ${System.currentTimeMillis() + 180000L}"
        }


        progressDialog.showDialog(false)

        // The user id comes from onboarding data and may be null if that data is absent.
        val body = mapOf(
                "user_id" to ServiceLocator.sessionComponent.onboardingData?.userData?.id,
                "reward_amount" to rewardAmount,
                "reward_type" to rewardType
        )
        // Each emission from the request closes the loading dialog before the result is examined.
        viewModel.requestPayment(body as Map<String, Any>).observe(this) {
            progressDialog.dismissDialog()
            it.run {
                (response as CommonResponse?)?.run {
                    if (isSuccess) {
                        showCoinsAddedToast(rewardAmount)
                    } else {
                        findViewById<ConstraintLayout>(R.id.coins_screen_parent).showSnackbar(
                                message ?: getString(R.string.not_able_to_claim_try_again),
                                Snackbar.LENGTH_LONG
                        )
                    }
                }
                // A reported error gets its own generic snackbar, checked independently of the
                // response above.
                error?.run {
                    findViewById<ConstraintLayout>(R.id.coins_screen_parent).showSnackbar(getString(R.string.oops_something_went_wrong), Snackbar.LENGTH_LONG)
                }
            }
        }
    }
}
