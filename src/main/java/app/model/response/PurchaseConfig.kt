package app.model.response

import com.google.gson.annotations.SerializedName

/**
 * The server's purchase settings in the version check; the plans screen reads the coin amounts
 * from it.
 */
data class PurchaseConfig(
    @SerializedName("coins_config")
    val coinsConfig: CoinsConfig?
)

/**
 * Coins given per store product id, for one-time packs and for subscriptions. A missing map keeps
 * the plans screen's own defaults.
 */
data class CoinsConfig(
    @SerializedName("one_time_coins")
    val oneTimeCoins: Map<String, Int>?,
    @SerializedName("subscription_coins")
    val subscriptionCoins: Map<String, Int>?
)
