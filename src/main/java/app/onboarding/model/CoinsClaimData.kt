/*
 * Holds the daily coin-claim state from the onboarding response; Gson fills it by field, so any
 * absent Int or Long key reads as 0.
 */
package app.onboarding.model

import com.google.gson.annotations.SerializedName

data class CoinsClaimData(
    @SerializedName("_id")
    val _id: String?,
    @SerializedName("consecutive_count")
    val consecutiveCount: Int,
    @SerializedName("last_daily_claim_time")
    val lastDailyClaimTime: Long,
    @SerializedName("coins_claimable_at")
    val coinsClaimableAt: Long,
    @SerializedName("claim_time_diff")
    val claimTimeDiff: Long
)
