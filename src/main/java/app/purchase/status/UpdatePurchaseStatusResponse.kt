/*
 * Gson reply carrying two booleans, status and success, plus a message that may be null.
 */
package app.purchase.status

import com.google.gson.annotations.SerializedName

data class UpdatePurchaseStatusResponse @JvmOverloads constructor(
    @field:SerializedName("status")
    val status: Boolean,
    @field:SerializedName("message")
    val message: String?,
    @field:SerializedName("success")
    val success: Boolean
)
