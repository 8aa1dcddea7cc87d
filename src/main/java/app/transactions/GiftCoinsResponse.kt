/*
 * Adds a server message and a success flag to the coin balance response. Gson reads it through the
 * no-arg constructor, so absent keys leave null and false. Equality, hash and text use only these
 * two fields.
 */
package app.transactions

import app.model.CoinBalanceResponse
import com.google.gson.annotations.SerializedName

class GiftCoinsResponse : CoinBalanceResponse() {

    @SerializedName("message")
    val message: String? = null

    @SerializedName("success")
    val success: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is GiftCoinsResponse) {
            return message == other.message &&
                    success == other.success
        }
        return false
    }

    override fun hashCode(): Int {
        var result = message?.hashCode() ?: 0
        result = 31 * result + (if (success) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "GiftCoinsResponse(message=$message, success=$success)"
    }
}
