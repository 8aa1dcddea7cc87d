/*
 * Gson body of data, playerId and source strings, all declared non-null, nested in
 * UpdatePurchaseStatusRequest.
 */
package app.purchase.update

import com.google.gson.annotations.SerializedName

data class Body @JvmOverloads constructor(
    @field:SerializedName("data")
    val data: String,
    @field:SerializedName("playerId")
    val playerId: String,
    @field:SerializedName("source")
    val source: String
)
