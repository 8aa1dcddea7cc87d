/*
 * Holds the transaction list reply; data stays null when the key is absent.
 */
package app.transactions

import com.google.gson.annotations.SerializedName

class TransactionsResponse {
    @SerializedName("success")
    val success: Boolean = false

    @SerializedName("data")
    val data: List<TransactionsItem>? = null
}
