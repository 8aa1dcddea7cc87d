/*
 * Holds coin-claim timing values that Gson maps from snake_case keys, with value equality, hash
 * and text written by hand. coinsClaimableAt is the only mutable field and it feeds equals and
 * hashCode. Changing it while the object is in a hash set or used as a map key leaves the object
 * in the wrong bucket.
 */
package app.coins.claim

import com.google.gson.annotations.SerializedName

class CoinsClaimData(
    @SerializedName("consecutive_count") val consecutiveCount: Int,
    @SerializedName("last_daily_claim_time") private val lastDailyClaimTime: Long,
    @SerializedName("coins_claimable_at") var coinsClaimableAt: Long,
    @SerializedName("claim_time_diff") val claimTimeDiff: Long
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is CoinsClaimData) {
            return consecutiveCount == other.consecutiveCount &&
                    lastDailyClaimTime == other.lastDailyClaimTime &&
                    coinsClaimableAt == other.coinsClaimableAt &&
                    claimTimeDiff == other.claimTimeDiff
        }
        return false
    }

    /**
     * Starts from the count and folds in each Long with factor 31, so a count of 2 with all three
     * longs at zero gives 59582.
     */
    override fun hashCode(): Int {
        var result = consecutiveCount
        result = 31 * result + lastDailyClaimTime.hashCode()
        result = 31 * result + coinsClaimableAt.hashCode()
        result = 31 * result + claimTimeDiff.hashCode()
        return result
    }

    override fun toString(): String {
        return "CoinsClaimData(consecutiveCount=$consecutiveCount, lastDailyClaimTime=$lastDailyClaimTime, coinsClaimableAt=$coinsClaimableAt, claimTimeDiff=$claimTimeDiff)"
    }
}
