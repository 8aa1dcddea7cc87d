/*
 * Shows four reply plans, fetches their prices through the Play Billing library, lets the user
 * pick one and starts the purchase flow for the chosen SKU. Purchase results arrive in
 * onPurchasesUpdated. A renewing purchase is sent to the server through BillingViewModel. When the
 * server confirms it, the profile is reloaded, a locally computed expiry is stored in the
 * session's onboarding data and MainActivity is restarted as a fresh task. The screen also shows
 * the current subscription's renew or end date, and a renewing subscription can be cancelled from
 * that text. The four plan layouts, price views, selector views and replySkus are matched by list
 * index, so their orders must agree.
 */
package com.velvitix.android.view.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.user.response.EditUserDetailsResponse
import app.onboarding.model.SubscriptionData2
import app.purchase.status.UpdatePurchaseStatusResponse
import app.viewmodel.BillingViewModel
import app.viewmodel.UserViewModel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.velvitix.android.R
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.isSubscriptionActive
import com.velvitix.android.utils_new.logAnalyticsEvent
import com.velvitix.android.utils_new.openPlayStore
import com.velvitix.android.utils_new.showPaymentFailureDialog
import com.velvitix.android.utils_new.showPaymentSuccessDialog
import com.velvitix.android.utils_new.showSnackbar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Registers itself as the PurchasesUpdatedListener of billingClient, so every purchase outcome
 * started by launchBillingFlow comes back through onPurchasesUpdated.
 */
class BillingActivity : BaseActivity(), PurchasesUpdatedListener {

    /**
     * Assigned in setupBillingClient during onCreate. launchBillingFlow is reachable only from the
     * continue listener, which showSkuPrices wires after the connection succeeds.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Scoped to this activity through ViewModelProvider, so repeated accesses return the same
     * instance.
     */
    private val billingViewModel: BillingViewModel by lazy {
        ViewModelProvider(this).get(BillingViewModel::class.java)
    }
    private val subscriptionViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    /**
     * Index 0 to 3 is one week, one month, three months and six months, the same order as
     * replySkus, priceViews and selectorViews.
     */
    private val planLayouts by lazy {
        listOf<ConstraintLayout>(
            findViewById<ConstraintLayout>(R.id.constraintLayout_billingActivity_oneWeek),
            findViewById<ConstraintLayout>(R.id.constraintLayout_billingActivity_oneMonth),
            findViewById<ConstraintLayout>(R.id.constraintLayout_billingActivity_threeMonth),
            findViewById<ConstraintLayout>(R.id.constraintLayout_billingActivity_sixMonth)
        )
    }
    private val priceViews by lazy {
        listOf<TextView>(
            findViewById<TextView>(R.id.textView_billingActivity_oneWeekPrice),
            findViewById<TextView>(R.id.textView_billingActivity_oneMonthPrice),
            findViewById<TextView>(R.id.textView_billingActivity_threeMonthPrice),
            findViewById<TextView>(R.id.textView_billingActivity_sixMonthPrice)
        )
    }
    private val selectorViews by lazy {
        listOf<TextView>(
            findViewById<TextView>(R.id.textView_billingActivity_oneWeekSelector),
            findViewById<TextView>(R.id.textView_billingActivity_oneMonthSelector),
            findViewById<TextView>(R.id.textView_billingActivity_threeMonthSelector),
            findViewById<TextView>(R.id.textView_billingActivity_sixMonthSelector)
        )
    }


    /**
     * Shown before server calls and dismissed when they answer, and also in onPause.
     */
    private val loadingHelper by lazy {
        LoadingDialog(this)
    }

    companion object{
        val oneMonthSubscription = "privately_reply_one_month"
        val threeMonthSubscription = "privately_reply_three_month"
        val sixMonthSubscription = "privately_reply_six_month"

        val oneWeekIAP = "reply_privately_one_week"
        val oneMonthIAP = "reply_privately_one_month"
        val threeMonthIAP = "reply_privately_three_month"
        val sixMonthIAP = "reply_privately_six_month"

        /**
         * The position of each SKU here picks its price view, its plan layout and its expiry
         * branch in savePlan, so reordering it changes all three.
         */
        val replySkus = listOf(oneWeekIAP, oneMonthIAP, threeMonthIAP, sixMonthIAP)
        val subscriptionSkus = listOf(oneMonthSubscription, threeMonthSubscription, sixMonthSubscription)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupBillingClient, because that method and the lazy view
        // lists call findViewById.
        setContentView(R.layout.activity_billing)
        logAnalyticsEvent("subscription_plan_view", null)
        setupBillingClient()
    }

    override fun onPause() {
        super.onPause()
        logAnalyticsEvent("subscription_plan_view_dismiss", null)
        // Closes a loading dialog that is still showing when the screen leaves the foreground.
        loadingHelper.dismissDialog()
    }

    /**
     * Does nothing when the session has no subscriptionData. The date is formatted as
     * day/month/year in the device locale. The !! on expiryTimeMillis throws if the expiry is
     * null.
     */
    private fun showActiveSubscription() {
        ServiceLocator.sessionComponent.subscriptionData?.let {
            val mills = it.expiryTimeMillis
            val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            // Only the auto-renewing branch makes the status text clickable for cancellation; a
            // subscription that merely ends shows its end date with no action.
            if (ServiceLocator.sessionComponent.subscriptionData?.autoRenewing == true) {
                findViewById<TextView>(R.id.textView_billingActivity_activesubs).text =
                    getString(R.string.your_sub_renews_on, dateFormat.format(Date(mills!!)))
                setupCancelButton()
            } else
                findViewById<TextView>(R.id.textView_billingActivity_activesubs).text =
                    getString(R.string.your_sub_ends_on, dateFormat.format(Date(mills!!)))
        }
    }

    // for BillingFlow
    private fun launchBillingFlow(it: String) {
        // The SKU is requested with the SUBS type. The purchase result is not returned here but
        // delivered asynchronously to onPurchasesUpdated.
        val skuDetailsParams = BillingFlowParams.newBuilder()
            .setType(BillingClient.SkuType.SUBS)
            .setSku(it)
            .build()
        billingClient.launchBillingFlow(this, skuDetailsParams)
    }

    /**
     * Handles the answer to the cancel request. On success, autoRenewing is set to false in the
     * session data and the status text is redrawn, so it can switch to the ends-on wording. A
     * snackbar shows the server message, or a generic error when the message is null.
     */
    private fun handleSubscriptionResponse(response: ApiResponse) {
        loadingHelper.dismissDialog()
        response.response?.let {
            it as EditUserDetailsResponse
            if (it.success) {
                val tempData =
                    ServiceLocator.sessionComponent.onboardingData
                // there is no auto-renew so:
                tempData?.userData?.subscriptionData?.autoRenewing = false
                // Writes the edited object back through the session setter instead of relying only
                // on the in-place change.
                ServiceLocator.sessionComponent.onboardingData = tempData
                showActiveSubscription()
            }
            findViewById<ConstraintLayout>(R.id.constraintLayout_billingActivity_parentContainer).showSnackbar(
                it.message ?: getString(R.string.internal_server_error),
                Snackbar.LENGTH_SHORT
            )
        }
        // Checked separately from response, so an ApiResponse that carries both a response and an
        // error shows two snackbars.
        response.error?.let {
            findViewById<ConstraintLayout>(R.id.constraintLayout_billingActivity_parentContainer).showSnackbar(
                it.message ?: getString(R.string.internal_server_error),
                Snackbar.LENGTH_SHORT
            )
        }
    }

    private fun setupBillingClient() {
        // Decides the status line before any billing connection, so it reflects only session
        // state.
        if (isSubscriptionActive()) {
            findViewById<TextView>(R.id.textView_billingActivity_activesubs).visibility =
                View.VISIBLE
            showActiveSubscription()
        } else {
            findViewById<TextView>(R.id.textView_billingActivity_activesubs).visibility =
                View.GONE
        }

        findViewById<AppCompatImageView>(R.id.imageview_billingActivity_back).setOnClickListener {
            finish()
        }

        billingClient = BillingClient.newBuilder(this)
            .setListener(this)
            .build()

        // The connection is asynchronous. Only the OK code loads prices; for any other code, or a
        // disconnect, the price views keep their layout text and the continue button stays
        // unwired.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                when (responseCode) {
                    BillingClient.BillingResponse.OK -> {
                        // query the reply plans for their prices
                        val skuDetailsParamsIAP =
                            SkuDetailsParams.newBuilder()
                                .setSkusList(replySkus)
                                .setType(BillingClient.SkuType.SUBS)
                                .build()
                        // Only a non-null details list is rendered; the callback runs off the
                        // caller's flow once the query completes.
                        billingClient.querySkuDetailsAsync(skuDetailsParamsIAP) { billingResult, skuDetailsList ->
                            if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                showSkuPrices(skuDetailsList)
                            }
                        }
                    }
                }
            }

            // No reconnect is attempted here.
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Observes the acknowledge call. A true status opens the success dialog, whose action reloads
     * the profile and then saves the plan; a false status or an error opens the failure dialog,
     * which finishes the activity on OK.
     */
    private fun verifyPurchase(purchases: Purchase) {
        billingViewModel.acknowledgePurchase(purchases)
            .observe(this, object : Observer<ApiResponse> {
                override fun onChanged(t: ApiResponse) {
                    t.response?.let {
                        loadingHelper.dismissDialog()
                        if ((it as UpdatePurchaseStatusResponse).status) {
                            this@BillingActivity.logAnalyticsEvent(
                                "subscription_success_from_server",
                                null
                            )
                            this@BillingActivity.showPaymentSuccessDialog(
                                paymentLink = {
                                    loadingHelper.showDialog(false)
                                    subscriptionViewModel.getProfile()
                                        .observe(
                                            this@BillingActivity,
                                            object : Observer<ApiResponse> {
                                                // Runs on any emission of getProfile, whatever resp
                                                // contains, and records the plan with the source
                                                // type "android".
                                                override fun onChanged(resp: ApiResponse?) {
                                                    savePlan(purchases.sku, "android")
                                                    loadingHelper.dismissDialog()
                                                    startActivity(
                                                        Intent(
                                                            this@BillingActivity,
                                                            MainActivity::class.java
                                                        ).apply {
                                                            // NEW_TASK with CLEAR_TASK removes this activity and
                                                            // everything below it, so Back from MainActivity
                                                            // cannot return to the billing screen.
                                                            flags =
                                                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                        }
                                                    )
                                                }

                                            })
                                }
                            )
                        } else {
                            this@BillingActivity.logAnalyticsEvent(
                                "payment_failure_from_server",
                                null
                            )
                            this@BillingActivity.showPaymentFailureDialog(
                                okClicked = {
                                    finish()
                                }
                            )
                        }
                    }
                    t.error?.let {
                        loadingHelper.dismissDialog()
                        this@BillingActivity.logAnalyticsEvent("payment_failure_from_server", null)
                        this@BillingActivity.showPaymentFailureDialog(
                            okClicked = {
                                finish()
                            }
                        )
                        // On an error the activity finishes right after opening the failure
                        // dialog, without waiting for its button.
                        finish()
                    }
                }
            })
    }

    /**
     * Turns the whole status TextView into the cancel trigger. After confirmation, a sourceType
     * equal to the literal compared below goes through the server via loadStatus; any other value,
     * including null, opens the Play Store instead.
     */
    private fun setupCancelButton() {
        findViewById<TextView>(R.id.textView_billingActivity_activesubs).setOnClickListener {
            showConfirmDialog(
                this,
                getString(R.string.cancel_subscription)
            ) {
                val onboardingData = ServiceLocator.sessionComponent.onboardingData
                val sourceType =
                    onboardingData?.userData?.subscriptionData?.sourceType
                if (sourceType == "stripe") {
                    loadingHelper.showDialog(true)
                    billingViewModel.loadStatus()
                        .observe(this, object : Observer<ApiResponse> {
                            override fun onChanged(response: ApiResponse) {
                                handleSubscriptionResponse(response)
                            }
                        })
                } else {
                    openPlayStore()
                }
            }
        }
    }

    /**
     * Matches each returned SkuDetails to replySkus by id and writes the price into the view at
     * the same index. For example, details for "reply_privately_three_month" fill index 2, the
     * three-month price view. Returned SKUs not in replySkus are ignored.
     */
    private fun showSkuPrices(skuDetailsList: List<SkuDetails>) {
        for (skuDetails in skuDetailsList) {
            for (sku in replySkus) {
                if (skuDetails.sku == sku) {
                    priceViews[replySkus.indexOf(sku)].text = skuDetails.price
                }
            }
        }

        // Each listener captures its own layout and converts it back to a position with indexOf.
        for (layout in planLayouts) {
            layout.setOnClickListener {
                logAnalyticsEvent("on_click_plan", null)
                updatePlanSelection(planLayouts.indexOf(layout))
            }
        }

        // Preselects the one-week layout only; its selector view is not marked until a plan is
        // clicked.
        planLayouts[0].isSelected = true

        findViewById<TextView>(R.id.textView_billingActivity_continue).setOnClickListener {
            // Because one layout is preselected and updatePlanSelection always selects exactly one
            // of 0..3, the snackbar branch is reached only if no layout is selected.
            val selectedLayout = planLayouts.filter { it.isSelected }
            if (selectedLayout.isNotEmpty()) {
                launchBillingFlow(replySkus[planLayouts.indexOf(selectedLayout[0])])
            } else
                findViewById<ConstraintLayout>(R.id.constraintLayout_billingActivity_parentContainer).showSnackbar(
                    getString(R.string.select_plan),
                    Snackbar.LENGTH_SHORT
                )
        }
    }


    /**
     * The 0..3 range assumes both lists hold exactly four views. A position outside that range
     * deselects every plan.
     */
    private fun updatePlanSelection(position: Int) {
        for (i in 0..3) {
            planLayouts[i].isSelected = i == position
            selectorViews[i].isSelected = i == position
        }
    }

    /**
     * onConfirm runs before the dialog is dismissed; the negative button only dismisses it.
     */
    private fun showConfirmDialog(
        context: Context,
        message: String,
        onConfirm: () -> Unit
    ) {
        val dialogView = AlertDialog.Builder(context)
        dialogView.setMessage(message)
        dialogView.setPositiveButton(context.getString(R.string.ok)) { dialog, _ ->
            onConfirm.invoke()
            dialog.dismiss()
        }
        dialogView.setNegativeButton(context.getString(R.string.cancel)) { dialog, _ ->
            dialog.dismiss()
        }
        dialogView.show()
    }

    /**
     * Stores an active plan whose expiry is now plus a fixed duration chosen by the SKU's position
     * in replySkus. If onboardingData or userData is null, nothing is built and the value is
     * written back unchanged.
     */
    private fun savePlan(
        sku: String,
        sourceType: String
    ) {
        val tempData =
            ServiceLocator.sessionComponent.onboardingData
        // One week is 7 × 24 × 3,600,000 ms = 604,800,000. One month is counted as 30 days: 30 ×
        // 86,400,000 = 2,592,000,000, which is above Int range, so the literal is a Long.
        tempData?.userData?.let {
            // in-app purchase
            it.subscriptionData = (
                if (sku == replySkus[0]) {
                    //  add one week into mil and save expire time
                    SubscriptionData2(
                        true,
                        sku,
                        System.currentTimeMillis() + 604800000,
                        sourceType
                    )
                } else if (sku == replySkus[1]) {
                    //  add one month into mil and save expire time
                    SubscriptionData2(
                        true,
                        sku,
                        System.currentTimeMillis() + 2592000000,
                        sourceType
                    )
                } else if (sku == replySkus[2]) {//  add 3 month into mil and save expire time
                    // 90 days × 86,400,000 ms = 7,776,000,000.
                    SubscriptionData2(
                        true,
                        sku,
                        System.currentTimeMillis() + 7776000000,
                        sourceType
                    )
                } else {//  add 6 month into mil and save expire time
                    // Any SKU that does not match the first three, including one outside
                    // replySkus, gets 180 days × 86,400,000 ms = 15,552,000,000.
                    SubscriptionData2(
                        true,
                        sku,
                        System.currentTimeMillis() + 15552000000,
                        sourceType
                    )
                }
            )
        }
        ServiceLocator.sessionComponent.onboardingData = tempData
    }

    /**
     * Only the first purchase in the list is logged and verified. Non-OK codes, including a user
     * cancel, log a failure and show the same toast as an empty OK result.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        when (responseCode) {
            BillingClient.BillingResponse.OK -> {
                if (purchases.isNullOrEmpty()) {
                    logAnalyticsEvent("subscription_payment_failure", null)
                    Toast.makeText(this, getString(R.string.purchase_not_success), Toast.LENGTH_SHORT)
                        .show()
                } else {
                    purchases[0].sku?.let {
                        logAnalyticsEvent(it, null)
                    }
                    logAnalyticsEvent("subscription_success_from_appstore", null)
                    logAnalyticsEvent("subscription_purchased", null)
                    // Server verification and the loading dialog happen only for an auto-renewing
                    // purchase; otherwise the events are logged and nothing else runs.
                    if (purchases[0].isAutoRenewing) {
                        // Avoids showing a dialog on a window that is already being torn down.
                        if (!isFinishing) {
                            loadingHelper.showDialog(false)
                        }
                        verifyPurchase(purchases[0])
                    }
                }
            }
            else -> {
                logAnalyticsEvent("subscription_payment_failure", null)
                Toast.makeText(this, getString(R.string.purchase_not_success), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

}
