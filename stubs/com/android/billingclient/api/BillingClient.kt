// Stand-in for Google Play Billing (com.android.billingclient.api, the 1.x API this app calls), written for this app:
// it makes no purchase. The connection sets up OK, product queries return no products, purchase queries return
// none, and launchBillingFlow answers ITEM_UNAVAILABLE. Callbacks are posted on the main looper.
// Only a test may make it report purchases, by adding them to BillingClient.testPurchases (empty by default).
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    object BillingResponse {
        const val OK = 0
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener)
    }

    fun startConnection(listener: BillingClientStateListener) {
        post { listener.onBillingSetupFinished(BillingResponse.OK) }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        post { listener.onSkuDetailsResponse(BillingResponse.OK, mutableListOf()) }
    }

    fun queryPurchases(skuType: String) = Purchase.PurchasesResult(BillingResponse.OK, testPurchases.toMutableList())

    /** Returns ITEM_UNAVAILABLE and tells the listener so, unless a test has put purchases in testPurchases. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        val purchases = testPurchases.toMutableList()
        val code = if (purchases.isEmpty()) BillingResponse.ITEM_UNAVAILABLE else BillingResponse.OK
        post { listener?.onPurchasesUpdated(code, purchases.ifEmpty { null }) }
        return code
    }

    fun consumeAsync(purchaseToken: String, listener: ConsumeResponseListener) {
        val owned = testPurchases.any { it.purchaseToken == purchaseToken }
        post { listener.onConsumeResponse(if (owned) BillingResponse.OK else BillingResponse.ITEM_NOT_OWNED, purchaseToken) }
    }

    companion object {
        /** For tests only, empty (off) by default: purchases that queryPurchases and launchBillingFlow then report. */
        @JvmField
        val testPurchases: MutableList<Purchase> = mutableListOf()

        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        private fun post(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post(block)
        }
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(responseCode: Int)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: MutableList<SkuDetails>?)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(responseCode: Int, purchaseToken: String?)
}

/** A purchase as Play describes it: JSON with productId, purchaseToken and autoRenewing, and its signature. */
class Purchase(private val originalJson: String, private val signature: String) {
    val sku: String get() = JSONObject(originalJson).optString("productId")
    val purchaseToken: String get() = JSONObject(originalJson).run { optString("token", optString("purchaseToken")) }
    val isAutoRenewing: Boolean get() = JSONObject(originalJson).optBoolean("autoRenewing")

    class PurchasesResult(val responseCode: Int, val purchasesList: MutableList<Purchase>?)
}

class SkuDetails(private val originalJson: String) {
    val sku: String get() = JSONObject(originalJson).optString("productId")
    val price: String get() = JSONObject(originalJson).optString("price")
}

class SkuDetailsParams private constructor() {
    class Builder internal constructor() {
        fun setSkusList(skusList: List<String>) = this
        fun setType(type: String) = this
        fun build() = SkuDetailsParams()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor() {
    class Builder internal constructor() {
        fun setSku(sku: String) = this
        fun setType(type: String) = this
        fun build() = BillingFlowParams()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
