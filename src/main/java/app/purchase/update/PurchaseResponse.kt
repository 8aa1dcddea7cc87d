/*
 * Gson reply of success, an optional message and optional Data; a plain class, not a data class,
 * so equals compares references.
 */
package app.purchase.update

import com.google.gson.annotations.SerializedName

class PurchaseResponse @JvmOverloads constructor(
    @field:SerializedName("success")
    val success: Boolean,
    @field:SerializedName("message")
    val message: String?,
    @field:SerializedName("data")
    val data: Data?
) {
    /**
     * Nested Data: an integer total and an orderId that may be null.
     */
    data class Data @JvmOverloads constructor(
        @field:SerializedName("total")
        val total: Int,
        @field:SerializedName("orderId")
        val orderId: String?
    )
}
