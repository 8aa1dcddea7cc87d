/*
 * Deduction reply that adds a success flag, defaulting to false, to the inherited coin_balance.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class DeductChatCoinResponse(
    @SerializedName("success")
    var success: Boolean = false
) : CoinBalanceResponse()
