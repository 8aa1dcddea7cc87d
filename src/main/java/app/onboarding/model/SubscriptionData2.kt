/*
 * Holds subscription state that Gson maps from mixed-case keys, with value equality, hash and text
 * written by hand. autoRenewing is a public var and takes part in equals and hashCode. Flipping it
 * on an object already stored as a hash key breaks later lookups of that object.
 */
package app.onboarding.model

import com.google.gson.annotations.SerializedName

class SubscriptionData2(
    @SerializedName("autoRenewing") var autoRenewing: Boolean,
    @SerializedName("currentPlan") private val currentPlan: String,
    @SerializedName("expiryTimeMillis") private var expiryTimeMillis: Long,
    @SerializedName("source_type") val sourceType: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is SubscriptionData2) {
            return autoRenewing == other.autoRenewing &&
                    currentPlan == other.currentPlan &&
                    expiryTimeMillis == other.expiryTimeMillis &&
                    sourceType == other.sourceType
        }
        return false
    }

    override fun hashCode(): Int {
        // The Boolean seeds the hash as 1 or 0, and then each remaining field is folded in with
        // factor 31.
        var result = if (autoRenewing) 1 else 0
        result = 31 * result + currentPlan.hashCode()
        result = 31 * result + expiryTimeMillis.hashCode()
        result = 31 * result + sourceType.hashCode()
        return result
    }

    override fun toString(): String {
        return "SubscriptionData(autoRenewing=$autoRenewing, currentPlan=$currentPlan, expiryTimeMillis=$expiryTimeMillis, sourceType=$sourceType)"
    }
}
