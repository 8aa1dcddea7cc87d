/*
 * Describes one transaction entry as parsed from the list in TransactionsResponse, with equality,
 * hash and text written by hand over all nine fields. additionalInfo is a PaymentInfo, which
 * defines no equals of its own. Two items from separate parses therefore compare equal only when
 * both have a null additionalInfo.
 */
package app.transactions

import com.google.gson.annotations.SerializedName

class TransactionsItem(
    @SerializedName("amount") val amount: Int,
    @SerializedName("action") val action: String,
    @SerializedName("additional_info") val additionalInfo: PaymentInfo?,
    @SerializedName("_id") val id: String,
    @SerializedName("time") val time: Long,
    @SerializedName("txn_info") val txnInfo: String,
    @SerializedName("txn_type") val txnType: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("duration") val duration: Int?,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is TransactionsItem) {

            return amount == other.amount &&
                action == other.action &&
                additionalInfo == other.additionalInfo &&
                id == other.id &&
                time == other.time &&
                txnInfo == other.txnInfo &&
                txnType == other.txnType &&
                userId == other.userId &&
                duration == other.duration
        }
        return false
    }

    override fun hashCode(): Int {
        var result = amount
        result = 31 * result + action.hashCode()
        result = 31 * result + (additionalInfo?.hashCode() ?: 0)
        result = 31 * result + id.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + txnInfo.hashCode()
        result = 31 * result + txnType.hashCode()
        result = 31 * result + userId.hashCode()
        // A null duration hashes like 0, so null and 0 give the same hash while equals still tells
        // them apart.
        result = 31 * result + (duration ?: 0)
        return result
    }

    /**
     * Prints the Kotlin property names rather than the JSON keys, for example id rather than _id
     * and txnType rather than txn_type.
     */
    override fun toString(): String {
        return "TransactionsItem(" +
                "amount=$amount, " +
                "action=$action, " +
                "additionalInfo=$additionalInfo, " +
                "id=$id, " +
                "time=$time, " +
                "txnInfo=$txnInfo, " +
                "txnType=$txnType, " +
                "userId=$userId, " +
                "duration=$duration" +
                ")"
    }
}
