/*
 * Holds the optional frequency and paid strings nested in a transaction item.
 */
package app.transactions

import com.google.gson.annotations.SerializedName

class PaymentInfo(
    @SerializedName("frequency") private val frequency: String? = null,
    @SerializedName("paid") val paid: String? = null,
)
