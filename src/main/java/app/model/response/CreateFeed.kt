/*
 * Per-gender Int pair from the FEMALE and MALE keys, read under CoinCharges.createFeed.
 */
package app.model.response

import com.google.gson.annotations.SerializedName

data class CreateFeed(
    @SerializedName("FEMALE")
    val female: Int,
    @SerializedName("MALE")
    val male: Int
)
