/*
 * Presents coin plans as one-time packs and subscriptions, and drives their purchase through
 * Google Play Billing or, in India, optionally through a Razorpay order created by the server.
 * setupViews builds both plan lists from server-provided or default sku-to-coin maps sorted by
 * coin count, connects two billing clients and fills store prices into the list models once sku
 * details arrive. Play results come back through onPurchasesUpdated, which routes one-time skus to
 * consume-and-verify and auto-renewing ones to server acknowledgement, while Razorpay results come
 * back through onPaymentSuccess and onPaymentError. Each server-confirmed payment reloads the
 * profile and restarts MainActivity in a fresh task, and the shared session in ServiceLocator
 * supplies user and subscription data and is updated after a subscription purchase or
 * cancellation.
 */
package com.velvitix.android.view.activities.coins_block

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.BuildConfig
import com.velvitix.android.R
import app.feed.adapter.OneTimePlansAdapter
import app.feed.adapter.SubscriptionPlanAdapter
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse
import app.onboarding.model.SubscriptionData2
import app.onboarding.model.Data as UserData
import app.purchase.update.PurchaseResponse
import app.purchase.status.UpdatePurchaseStatusResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.getDisplayWidth
import com.velvitix.android.utils_new.isIndia
import com.velvitix.android.utils_new.isPhilippines
import com.velvitix.android.utils_new.isSubscriptionActive
import com.velvitix.android.utils_new.logAnalyticsEvent
import com.velvitix.android.utils_new.openPlayStore
import com.velvitix.android.utils_new.showPaymentFailureDialog
import com.velvitix.android.utils_new.showPaymentSuccessDialog
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.showToast
import com.velvitix.android.view.activities.MainActivity
import app.viewmodel.BillingViewModel
import app.viewmodel.UserViewModel
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import org.json.JSONObject

/**
 * Registered as the purchase listener on both billing clients and as the Razorpay result listener,
 * so every payment outcome returns to callbacks on this activity.
 */
class PlansAndSubscriptionActivity : AppCompatActivity(), PurchasesUpdatedListener,
	PaymentResultWithDataListener {

	// Client used for one-time purchases
	private var billingClient: BillingClient? = null

	// Client used for subscriptions and for loading sku details
	private lateinit var mBillingClient: BillingClient

	/**
	 * Most recent payment-options sheet, kept so that opening a new sheet can cancel the old one
	 * first.
	 */
	private var bottomSheetDialog: BottomSheetDialog? = null

	/**
	 * Guard against handling the same one-time purchase twice; verifyOneTimePurchase sets it when
	 * verification starts, and it is cleared only when a new one-time billing flow is launched.
	 */
	private var oneTimePurchaseInProgress = false
	/**
	 * Same guard for subscriptions: set in onSubscriptionPurchased and cleared by
	 * launchSubscriptionBillingFlow.
	 */
	private var subscriptionInProgress = false

	/**
	 * Default subscription sku-to-coins table, used when the app-version config carries no
	 * subscription coins; setupViews replaces it with a copy sorted by coin count.
	 */
	private var subsCoinsMap: Map<String, Int> = mutableMapOf(
		"reply_privately_one_week" to 1000,
		"reply_privately_one_month" to 2000,
		"reply_privately_three_month" to 5000,
		"reply_privately_six_month" to 10000
	)

	/**
	 * Subscription sku IDs in display order, filled in setupViews before the SUBS details query
	 * that reads them.
	 */
	private var subsSkuIds: ArrayList<String> = ArrayList()

	/**
	 * One-time sku IDs in display order, filled in setupViews before the INAPP details query; also
	 * checked when consuming already owned purchases.
	 */
	private var oneTimeSkuIds: ArrayList<String> = ArrayList()

	/**
	 * Default one-time sku-to-coins table; its keys also decide in onPurchasesUpdated whether a
	 * Play purchase is treated as a one-time pack.
	 */
	private var oneTimeCoinsMap: Map<String, Int> = mutableMapOf(
		"one_time_purchase_1" to 100,
		"one_time_purchase_2" to 250,
		"one_time_purchase_3" to 400,
		"purchase_1_time" to 1000
	)

	/**
	 * Row models for the one-time grid; each starts with the price text "-- --" until sku details
	 * supply the store price.
	 */
	private val oneTimeItems = ArrayList<OneTimeModel>()

	/**
	 * Row models for the subscription list, in the same order as subsSkuIds, with an active flag
	 * set by markCurrentPlan.
	 */
	private val subsItems = ArrayList<SubscriptionModel>()

	private var oneTimeAdapter: OneTimePlansAdapter? = null

	private var subsAdapter: SubscriptionPlanAdapter? = null

	private val progressHelper by lazy { LoadingDialog(this) }

	/**
	 * Activity-scoped view model used for the server calls: order creation, purchase verification,
	 * consumption, acknowledgement and the subscription status call.
	 */
	private val paymentViewModel by lazy {
		ViewModelProvider(this)[BillingViewModel::class.java]
	}

	/**
	 * Used here only to reload the profile after a successful payment.
	 */
	private val subscriptionViewModel by lazy {
		ViewModelProvider(this)[UserViewModel::class.java]
	}

	/**
	 * Asks for confirmation, then cancels according to where the subscription came from: a
	 * "stripe" source is handled through the server, while any other source, including a missing
	 * one, sends the user to the Play Store.
	 */
	private fun cancelSubscription() {
		showConfirmDialog(this, getString(R.string.cancel_subscription)) {
			val data =
				ServiceLocator.sessionComponent.onboardingData?.userData
					?.subscriptionData
			val sourceType = data?.sourceType
			if (sourceType == "stripe") {
				progressHelper.showDialog(true)
				// The result lands in handleSubscriptionResponse, which also dismisses the loading
				// dialog shown just above.
				paymentViewModel.loadStatus().observe(this) { paymentStatusResponse ->
					handleSubscriptionResponse(paymentStatusResponse)
				}
			} else {
				openPlayStore()
			}
		}
	}

	/**
	 * Flags the subscription row whose sku equals the session's current plan as active and redraws
	 * the list; it only sets the flag, never clears it. With no session subscription data the list
	 * is redrawn unchanged.
	 */
	private fun markCurrentPlan() {
		val value = ServiceLocator.sessionComponent.subscriptionData
		value?.let {
			subsItems.forEachIndexed { index, skuModel ->
				if (skuModel.getSkuValue() == value.currentPlan)
					subsItems[index].setActive(true)
			}
		}
		if (subsAdapter != null)
			subsAdapter?.notifyDataSetChanged()
	}

	/**
	 * Routes a tapped one-time plan: users in India pick Play or Razorpay in a sheet, with the
	 * coins turned into a label (400 gives "Get 400 Coins"); everyone else goes straight to Play
	 * billing.
	 */
	private fun onPlanSelected(
		skuDetails: String, coins: String
	) {
		if (isIndia())
			showPaymentOptionsSheet(skuDetails, "Get $coins Coins")
		else
			startInAppPurchase(skuDetails)
	}

	/**
	 * Starts a Play subscription purchase on mBillingClient; the outcome arrives in
	 * onPurchasesUpdated.
	 */
	private fun launchSubscriptionBillingFlow(sku: String) {
		// Reset so that the next purchase result can pass the guard in onSubscriptionPurchased.
		subscriptionInProgress = false
		val billingFlowParams = BillingFlowParams
			.newBuilder()
			.setType(BillingClient.SkuType.SUBS)
			.setSku(sku)
			.build()
		mBillingClient.launchBillingFlow(this, billingFlowParams)
	}

	/**
	 * Handles the server reply to the cancellation request. On success the session copy is marked
	 * as not auto-renewing and the plan list is refreshed; the server message, or a generic error
	 * text, is shown as a snackbar whether or not the call succeeded.
	 */
	private fun handleSubscriptionResponse(apiResponseStatus: ApiResponse) {
		progressHelper.dismissDialog()
		apiResponseStatus.response
			?.let { response ->
				val conversionData = response as EditUserDetailsResponse
				if (conversionData.success) {
					val onboardingData =
						ServiceLocator.sessionComponent.onboardingData
					// Changes the session object in place, then assigns it back so that the
					// session component stores the change.
					onboardingData?.userData?.subscriptionData?.autoRenewing = false
					ServiceLocator.sessionComponent
						.onboardingData = onboardingData
					markCurrentPlan()
				}
				findViewById<ConstraintLayout>(R.id.parent_subscription_activity).showSnackbar(
					conversionData.message
						?: getString(R.string.internal_server_error),
					Snackbar.LENGTH_SHORT
				)
			}
		// A transport-level failure shows its own message instead, with the same fallback.
		apiResponseStatus.error
			?.let { error ->
				findViewById<ConstraintLayout>(R.id.parent_subscription_activity).showSnackbar(
					error.message ?: getString(R.string.internal_server_error),
					Snackbar.LENGTH_SHORT
				)
			}
	}

	/**
	 * Builds the whole screen and must run after setContentView: region card, plan lists, legal
	 * links and current-plan marking, then two billing connections whose setup callbacks load
	 * prices.
	 */
	private fun setupViews() {
		// The card with id layout_gCash shows only for users in the Philippines; tapping it opens
		// this app's Play Store page.
		if (isPhilippines()) findViewById<CardView>(
			R.id.layout_gCash
		).visibility = View.VISIBLE
		else findViewById<CardView>(
			R.id.layout_gCash
		).visibility = View.GONE
		findViewById<CardView>(R.id.layout_gCash)
			.setOnClickListener {
				val intent =
					Intent(Intent.ACTION_VIEW).apply {
						data =
							Uri.parse(
								"https://play.google.com/store/apps/details?id=" + applicationContext.packageName
							)
					}
				startActivity(intent)
			}
		ServiceLocator.appComponent.logEvent("switch_to_subscriptions", null)
		// Width of each one-time card, half the display after a fixed margin: a 1080 px display
		// and a 40 px dimension give (1080 - 40) / 2 = 520 px.
		val width =
			(getDisplayWidth() - resources.getDimension(R.dimen._20sdp)) / 2
		// Two rows that scroll sideways.
		findViewById<RecyclerView>(R.id.rv_one_time_plans).layoutManager =
			GridLayoutManager(this, 2, RecyclerView.HORIZONTAL, false)
		findViewById<RecyclerView>(R.id.rv_subs_plans).layoutManager =
			LinearLayoutManager(this)
		// Server config replaces a default only when every link in the chain is non-null.
		oneTimeCoinsMap = ServiceLocator.sessionComponent
			.checkAppVersion?.purchaseConfig?.coinsConfig?.oneTimeCoins
			?: oneTimeCoinsMap
		subsCoinsMap = ServiceLocator.sessionComponent
			.checkAppVersion?.purchaseConfig?.coinsConfig?.subscriptionCoins
			?: subsCoinsMap
		// Sorting first fixes the order of both sku ID lists and row models, fewest coins first.
		oneTimeCoinsMap = sortCoinsMap(oneTimeCoinsMap)
		subsCoinsMap = sortCoinsMap(subsCoinsMap)
		// Keys become sku IDs for the billing query and values become the coin label; prices stay
		// "-- --" until details arrive.
		oneTimeCoinsMap.forEach { (sku, coinsForSku) ->
			oneTimeSkuIds.add(sku)
			oneTimeItems.add(
				OneTimeModel(sku, "-- --", coinsForSku.toString())
			)
		}
		subsCoinsMap.forEach { (sku, coinsForSku) ->
			subsSkuIds.add(sku)
			subsItems.add(
				SubscriptionModel(sku, "-- --", coinsForSku.toString(), false)
			)
		}
		oneTimeAdapter = OneTimePlansAdapter(
			this,
			width.toInt(), oneTimeItems
		) { sku: String, coins: String ->
			onPlanSelected(sku, coins)
		}
		findViewById<RecyclerView>(R.id.rv_one_time_plans).adapter =
			oneTimeAdapter
		// Subscription rows get two callbacks, one to cancel and one to buy the tapped sku.
		subsAdapter = SubscriptionPlanAdapter(
			this,
			subsItems,
			fun() {
				cancelSubscription()
			},
			fun(sku: String) { launchSubscriptionBillingFlow(sku) }
		)
		findViewById<RecyclerView>(R.id.rv_subs_plans).adapter = subsAdapter
		// Legal text with two bold links built from string resources; LinkMovementMethod below
		// makes the anchors tappable.
		val html = (
			getString(R.string.you_agree_t_and_c) +
				"<br><b><a href=" +
				getString(R.string.velvitix_terms_conditions) +
				" style='color:black'>" +
				getString(R.string.terms_and_conditions) +
				"</a></b>" +
				" &amp; " +
				"<b><a href=" +
				getString(R.string.velvitix_privacy_policy) +
				" style='color:black'>" +
				getString(R.string.privacy_policy) +
				"</a></b>"
			)
		// The flags overload of Html.fromHtml exists from API 24 on; older devices use the
		// single-argument form.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
			findViewById<TextView>(
				R.id.tv_terms_and_conditions
			).text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
		else findViewById<TextView>(
			R.id.tv_terms_and_conditions
		).text = Html.fromHtml(html)
		findViewById<TextView>(R.id.tv_terms_and_conditions).movementMethod =
			LinkMovementMethod.getInstance()
		// The current plan is highlighted only for an active subscription that still auto-renews.
		if (isSubscriptionActive()) {
			val subscriptionData =
				ServiceLocator.sessionComponent.subscriptionData
			if (subscriptionData != null && subscriptionData.autoRenewing) markCurrentPlan()
		}
		findViewById<Toolbar>(R.id.toolbar_plans_subscription).setNavigationOnClickListener { onBackPressed() }
		// One-time client: once setup reports OK, it requests INAPP details for oneTimeSkuIds and
		// passes a non-empty result to handleInAppDetails.
		billingClient =
			BillingClient
				.newBuilder(this)
				.setListener(this)
				.build()
		billingClient
			?.startConnection(
				object : BillingClientStateListener {
					override fun onBillingSetupFinished(responseCode: Int) {
						if (responseCode == BillingClient.BillingResponse.OK) {
							val params = SkuDetailsParams.newBuilder()
								.setSkusList(oneTimeSkuIds)
								.setType(BillingClient.SkuType.INAPP)
								.build()
							mBillingClient.querySkuDetailsAsync(
								params
							) { _, skuDetailsList ->
									if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null && skuDetailsList.isNotEmpty()) {
										handleInAppDetails(skuDetailsList)
									}
								}
						}
					}

					override fun onBillingServiceDisconnected() {
					}
				}
			)
		// Subscription client: the same pattern with SUBS details for subsSkuIds, fed to
		// handleSubsDetails. Both clients report purchases to onPurchasesUpdated.
		mBillingClient =
			BillingClient
				.newBuilder(this)
				.setListener(this)
				.build()
		mBillingClient
			.startConnection(
				object : BillingClientStateListener {
					override fun onBillingSetupFinished(responseCode: Int) {
						if (responseCode == BillingClient.BillingResponse.OK) {
							val params = SkuDetailsParams.newBuilder()
								.setSkusList(subsSkuIds)
								.setType(BillingClient.SkuType.SUBS)
								.build()
							mBillingClient.querySkuDetailsAsync(
								params
							) { _, skuDetailsList ->
									if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null && skuDetailsList.isNotEmpty()) {
										handleSubsDetails(skuDetailsList)
									}
								}
						}
					}

					override fun onBillingServiceDisconnected() {
					}
				}
			)
	}

	/**
	 * Sends a one-time Play purchase to the server for consumption and verification. A true status
	 * logs the purchase, shows the success dialog, reloads the profile and restarts MainActivity
	 * as a new task that clears the old one; a false status or an error shows the failure dialog,
	 * which finishes the activity.
	 */
	private fun verifyOneTimePurchase(purchase: Purchase) {
		// Only the first call after each launched flow registers an observer.
		if (!oneTimePurchaseInProgress) {
			oneTimePurchaseInProgress = true
			paymentViewModel.consumePurchase(purchase).observe(this) { paymentResponse ->
				(paymentResponse.response)?.let { response ->
					progressHelper.dismissDialog()
					val paymentStatus = response as UpdatePurchaseStatusResponse
					if (paymentStatus.status) {
						ServiceLocator.appComponent.logEvent("one_time_purchased", null)
						ServiceLocator.appEventsLogger.logEvent("one_time_purchased")
						showPaymentSuccessDialog {
							// on success
							progressHelper.showDialog(false)
							subscriptionViewModel.getProfile().observe(this) {
								progressHelper.dismissDialog()
								val intent = Intent(this, MainActivity::class.java)
								intent.flags =
									Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
								startActivity(
									intent
								)
							}
						}
					} else {
						logAnalyticsEvent("payment_failure_from_server", null)
						showPaymentFailureDialog {
							finish()
						}
					}
				}
				if (paymentResponse.error != null) {
					progressHelper.dismissDialog()
					logAnalyticsEvent("payment_failure_from_server", null)
					showPaymentFailureDialog {
						finish()
					}
					finish()
				}
			}
		}
	}

	/**
	 * Launches a Play in-app purchase of the sku on billingClient and re-arms the one-time guard;
	 * the result arrives in onPurchasesUpdated.
	 */
	private fun startInAppPurchase(sku: String) {
		oneTimePurchaseInProgress = false
		val billingFlowParams = BillingFlowParams
			.newBuilder()
			.setType(BillingClient.SkuType.INAPP)
			.setSku(sku)
			.build()
		billingClient?.launchBillingFlow(
			this,
			billingFlowParams
		)
	}

	/**
	 * Runs once the INAPP details arrive. It first consumes any owned purchase of a listed
	 * one-time sku, because Play will not sell an unconsumed in-app item again, then copies each
	 * store price into the matching row and redraws the grid. Skus with no details keep "-- --".
	 */
	private fun handleInAppDetails(skuDetailList: List<SkuDetails>) {
		val purchasedSkus = billingClient?.queryPurchases(BillingClient.SkuType.INAPP)
		purchasedSkus?.let { result ->
			if (!result.purchasesList.isNullOrEmpty()) {
				result.purchasesList?.forEach {
					if (oneTimeSkuIds.contains(it.sku)) {
						consumePurchase(it.purchaseToken)
					}
				}
			}
		}
		skuDetailList.forEach { skuDetail ->
			oneTimeItems.forEachIndexed { index, skuModel ->
				if (skuModel.getSkuValue() == skuDetail.sku)
					oneTimeItems[index].setPrice(skuDetail.price)
			}
		}
		if (oneTimeAdapter != null)
			oneTimeAdapter?.notifyDataSetChanged()
	}

	/**
	 * Copies store prices into matching subscription rows and redraws the list; a row whose sku
	 * got no details keeps "-- --".
	 */
	private fun handleSubsDetails(skuDetailList: List<SkuDetails>) {
		skuDetailList.forEach { skuDetail ->
			subsItems.forEachIndexed { index, skuModel ->
				if (skuModel.getSkuValue() == skuDetail.sku)
					subsItems[index].setPrice(skuDetail.price)
			}
		}
		if (subsAdapter != null)
			subsAdapter?.notifyDataSetChanged()
	}

	/**
	 * Offers Play Store or Razorpay for one sku in a bottom sheet. Any earlier sheet is cancelled
	 * first. The sheet opens fully expanded with zero peek height and cannot be dragged, and each
	 * option closes it after starting its flow.
	 */
	private fun showPaymentOptionsSheet(
		sku: String, description: String
	) {
		bottomSheetDialog?.cancel()
		val bottomSheetView =
			layoutInflater.inflate(R.layout.bottom_dialog_payment_options, null)
		val bottomSheetDialog = BottomSheetDialog(this)
		this.bottomSheetDialog = bottomSheetDialog
		bottomSheetDialog.let { sheet ->
			sheet.setContentView(bottomSheetView)

			sheet.behavior.isDraggable = false
			sheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
			sheet.behavior.peekHeight = 0
			// Both option cards must exist in the inflated layout; the !! throws if one is
			// missing.
			sheet.findViewById<CardView>(R.id.layout_play_store)!!
				.setOnClickListener {
					startInAppPurchase(sku)
					sheet.cancel()
				}
			sheet.findViewById<CardView>(R.id.layout_razor_pay)!!
				.setOnClickListener {
					requestOrderId(sku, description)
					sheet.cancel()
				}
			sheet.show()
		}
	}

	/**
	 * Consumes through billingClient, with results passed to ConsumeResponseLogger.
	 */
	private fun consumePurchase(token: String) {
		billingClient?.consumeAsync(token, ConsumeResponseLogger)
	}

	/**
	 * OK runs the action and then closes the dialog; Cancel only closes it.
	 */
	private fun showConfirmDialog(
		context: Context, message: String, onPositiveClicked: (() -> Unit)
	) {
		val builder = AlertDialog.Builder(context)
		builder.setMessage(message)
		builder.setPositiveButton(
			context.getString(R.string.ok)
		) { dialog, _ ->
			onPositiveClicked()
			dialog.dismiss()
		}
		builder.setNegativeButton(
			context.getString(R.string.cancel)
		) { dialog, _ -> dialog.dismiss() }
		builder.show()
	}

	/**
	 * Returns the entries ordered by coin count, lowest first: {a=400, b=100, c=250} becomes
	 * {b=100, c=250, a=400}. The result is a LinkedHashMap, so iteration keeps that order despite
	 * the declared HashMap type, and because sortWith is stable, equal counts keep their input
	 * order.
	 */
	private fun sortCoinsMap(input: Map<String, Int>): HashMap<String, Int> {
		// Convert map to list of entries
		val list: MutableList<Map.Entry<String, Int>> =
			ArrayList(input.entries)

		// Sort entries based on value
		list.sortWith { record1, record2 -> record1.value.compareTo(record2.value) }

		// Add sorted values to a new map
		val sorted = LinkedHashMap<String, Int>()
		for ((key, value) in list) {
			sorted[key] = value
		}

		// Return map which is sorted
		return sorted
	}

	/**
	 * Asks the server to create a Razorpay order for the user and sku, then opens checkout with
	 * the returned order id. The user id falls back to an empty string without onboarding data; a
	 * false success or a transport error shows its message in a toast, with a generic fallback.
	 */
	private fun requestOrderId(
		sku: String, description: String
	) {
		showToast(getString(R.string.initiallizing_payments), Toast.LENGTH_LONG)
		progressHelper.showDialog(false)
		paymentViewModel.sendRequest(
			mapOf(
				"user_id" to (
					(
						ServiceLocator.sessionComponent
							.onboardingData
							?.userData
							?.id
						) ?: ""
					),
				"plan_id" to sku
			)
		)
			.observe(this) { purchaseResponse ->
				progressHelper.dismissDialog()
				purchaseResponse.response?.let { response ->
					val orderResponse = response as PurchaseResponse
					if (orderResponse.success)
						// With success but no data nothing further happens; a missing order id is
						// passed on as an empty string.
						orderResponse.data?.let { purchaseInitiate ->
							openRazorpayCheckout(
								description, purchaseInitiate.orderId ?: ""
							)
						}
					else
						showToast(
							orderResponse.message
								?: getString(R.string.oops_something_went_wrong),
							Toast.LENGTH_LONG
						)
				}
				purchaseResponse.error
					?.let { error ->
						showToast(
							error.message ?: getString(R.string.oops_something_went_wrong),
							Toast.LENGTH_LONG
						)
					}
			}
	}

	/**
	 * Opens Razorpay checkout with the given label and order id. The build flavor picks one of two
	 * display names and theme colours, and email and phone are prefilled from the session. An
	 * exception while building or opening is shown in a toast and printed; otherwise the result
	 * arrives in onPaymentSuccess or onPaymentError.
	 */
	private fun openRazorpayCheckout(
		description: String, order_id: String
	) {
		val checkout =
			Checkout()
				.apply { setKeyID("RAZORPAY_KEY_ID") }
				.apply { setImage(R.mipmap.ic_launcher) }
		try {
			val options = JSONObject().apply {
				put(
					"name",
					"${
					if (BuildConfig.FLAVOR == "velvitix") "Lumenly" else "Orbitly"
					} Razor Pay"
				)
				put("description", description)
				put(
					"theme.color",
					if (BuildConfig.FLAVOR == "velvitix") "#EF476F" else "#5E5EF2"
				)
				put("order_id", order_id)
				put(
					"prefill.email",
					ServiceLocator.sessionComponent
						.onboardingData
						?.userData
						?.emailId
				)
				put(
					"prefill.contact",
					ServiceLocator.sessionComponent
						.onboardingData
						?.userData
						?.phoneNumber
				)
			}
			checkout.open(this, options)
		} catch (e: Exception) {
			Toast.makeText(
				this,
				"Error in payment: ${e.message}",
				Toast.LENGTH_LONG
			).show()
			e.printStackTrace()
		}
	}

	/**
	 * Writes a new active subscription with the given source into the session, with expiry counted
	 * from now. One week is 604,800,000 ms, a month is taken as 30 days (2,592,000,000 ms), and
	 * three and six months as 90 and 180 days. A sku matching none of these keeps the previous
	 * subscription data.
	 */
	private fun updateSubscriptionLocally(sku: String, sourceType: String) {
		ServiceLocator.sessionComponent.onboardingData.apply {
			val userData: UserData? = this?.userData
			userData?.apply {
				subscriptionData = (
					when {
						// The 1000L keeps every product in Long, since 30 days in milliseconds
						// already exceeds the Int range.
						sku.contains("one_week") -> SubscriptionData2(
							true, sku,
							System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 7), sourceType
						)

						sku.contains("one_month") -> SubscriptionData2(
							true, sku,
							System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 30), sourceType
						)

						sku.contains("three_month") -> SubscriptionData2(
							true, sku,
							System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 30 * 3), sourceType
						)

						sku.contains("six_month") -> SubscriptionData2(
							true, sku,
							System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 30 * 6), sourceType
						)

						else -> subscriptionData
					}
				)
			}
		}.also { ServiceLocator.sessionComponent.onboardingData = it }
	}

	/**
	 * Receives Play purchase results from both clients and reads only the first purchase. A sku
	 * that is a key of oneTimeCoinsMap is consumed and verified; otherwise an auto-renewing
	 * purchase is acknowledged as a subscription, and anything else is only logged. An empty list
	 * or any non-OK code logs a failure and shows a toast.
	 */
	override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
		when (responseCode) {
			BillingClient.BillingResponse.OK -> {
				if (purchases == null || purchases.size == 0) {
					logAnalyticsEvent("subscription_payment_failure", null)
					Toast.makeText(
						this,
						getString(R.string.purchase_not_success),
						Toast.LENGTH_SHORT
					)
						.show()
				} else {
					// The sku itself is logged as an event name.
					purchases[0].sku?.let {
						logAnalyticsEvent(it, null)
					}
					logAnalyticsEvent("subscription_success_from_appstore", null)
					logAnalyticsEvent("subscription_purchased", null)
					when {
						oneTimeCoinsMap.containsKey(
							purchases[0].sku
						) -> {
							if (!isFinishing)
								progressHelper.showDialog(false)
							consumePurchase(purchases[0].purchaseToken)
							verifyOneTimePurchase(purchases[0])
						}

						purchases[0].isAutoRenewing -> {
							if (!isFinishing)
								progressHelper.showDialog(false)
							onSubscriptionPurchased(purchases[0])
						}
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

	/**
	 * Sends an auto-renewing Play purchase to the server for acknowledgement, guarded like
	 * verifyOneTimePurchase. On success the profile is reloaded, the session is updated with the
	 * sku and source "android", and MainActivity restarts in a fresh task; otherwise the failure
	 * dialog finishes the activity.
	 */
	private fun onSubscriptionPurchased(purchase: Purchase) {
		if (!subscriptionInProgress) {
			subscriptionInProgress = true
			paymentViewModel.acknowledgePurchase(purchase).observe(this) { paymentResponse ->
				paymentResponse.response?.let { response ->
					progressHelper.dismissDialog()
					val paymentStatus = response as UpdatePurchaseStatusResponse
					if (paymentStatus.status) {
						logAnalyticsEvent("subscription_success_from_server", null)
						ServiceLocator.appEventsLogger.logEvent("subscription_success_from_server")
						showPaymentSuccessDialog {
							progressHelper.showDialog(false)
							subscriptionViewModel.getProfile().observe(this) {
								updateSubscriptionLocally(purchase.sku, "android")
								progressHelper.dismissDialog()
								val intent = Intent(this, MainActivity::class.java)
								intent.flags =
									Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
								startActivity(intent)
							}
						}
					} else {
						logAnalyticsEvent("payment_failure_from_server", null)
						showPaymentFailureDialog {
							finish()
						}
					}
				}
				if (paymentResponse.error != null) {
					progressHelper.dismissDialog()
					logAnalyticsEvent("payment_failure_from_server", null)
					showPaymentFailureDialog { finish() }
					finish()
				}
			}
		}
	}

	/**
	 * The layout must be set before setupViews, which looks up its views by id.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_plans_subscribtion)
		setupViews()
	}

	/**
	 * A single listener object shared by every consumeAsync call.
	 */
	private object ConsumeResponseLogger : ConsumeResponseListener {
		override fun onConsumeResponse(
			responseCode: Int,
			token: String?
		) {
			responseCode.toString()
		}
	}

	/**
	 * Razorpay failure: shows the response text or a generic message, then clears the stored
	 * checkout user data.
	 */
	override fun onPaymentError(code: Int, response: String?, data: PaymentData?) {
		showToast(response ?: getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG)
		response.toString()
		Checkout.clearUserData(this)
	}

	/**
	 * Razorpay success: the order id, payment id and signature go to the server for verification,
	 * and only a server success runs the same path as a Play one-time purchase (dialog, profile
	 * reload, MainActivity in a fresh task). Checkout user data is cleared right after the request
	 * starts, not after its result.
	 */
	override fun onPaymentSuccess(razorpayPaymentID: String?, paymentData: PaymentData) {
		paymentData.let {
			"success $it"
			progressHelper.showDialog(false)
			paymentViewModel
				.verifyPurchase(
					mutableMapOf<String, Any>(
						"razorpay_order_id" to it.getOrderId(),
						"razorpay_payment_id" to it.getPaymentId(),
						"razorpay_signature" to it.getSignature()
					)
				)
				.observe(this) { paymentResponse ->
					progressHelper.dismissDialog()
					paymentResponse.response?.let { response ->
						progressHelper.dismissDialog()
						if ((response as UpdatePurchaseStatusResponse).success) {
							ServiceLocator.appComponent.logEvent("one_time_purchased", null)
							ServiceLocator.appEventsLogger.logEvent("one_time_purchased")
							showPaymentSuccessDialog {
								// on success
								progressHelper.showDialog(false)
								subscriptionViewModel.getProfile().observe(this) {
									progressHelper.dismissDialog()
									val intent = Intent(this, MainActivity::class.java)
									intent.flags =
										Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
									startActivity(
										intent
									)
								}
							}
						} else {
							logAnalyticsEvent("payment_failure_from_server", null)
							showPaymentFailureDialog {
								finish()
							}
						}
					}
					paymentResponse.error
						?.let {
							progressHelper.dismissDialog()
							logAnalyticsEvent("payment_failure_from_server", null)
							showPaymentFailureDialog {
								finish()
							}
						}
				}
		}
		Checkout.clearUserData(this)
	}

	/**
	 * Row model for a subscription plan; price and active flag change after creation, so the
	 * adapter has to be notified after the setters run.
	 */
	data class SubscriptionModel(
		private val skuValue: String,
		private var skuPrice: String?,
		private val coinsForSku: String,
		private var isReadable: Boolean,
		private var isActive: Boolean = false
	) {

		fun getCoins(): String = coinsForSku

		fun isActive(): Boolean = isActive

		fun isReadable(): Boolean = isReadable

		fun getPrice(): String? = skuPrice

		fun getSkuValue(): String = skuValue

		fun setActive(active: Boolean) {
			isActive = active
		}

		fun setReadable(readable: Boolean) {
			isReadable = readable
		}

		fun setPrice(price: String?) {
			skuPrice = price
		}
	}

	/**
	 * Row model for a one-time coin pack; only the price changes after creation, once sku details
	 * arrive.
	 */
	data class OneTimeModel(
		private val skuValue: String,
		private var skuPrice: String?,
		private val coinsForSku: String
	) {

		fun getCoins(): String = coinsForSku

		fun getPrice(): String? = skuPrice

		fun getSkuValue(): String = skuValue

		fun setPrice(price: String?) {
			skuPrice = price
		}
	}
}
