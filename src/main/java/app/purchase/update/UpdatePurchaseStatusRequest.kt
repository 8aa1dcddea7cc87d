/*
 * Gson envelope pairing Authentication with the purchase Body; unlike DeleteChatRequest it also
 * extends BaseRequest.
 */
package app.purchase.update

import app.BaseRequest
import app.auth.Authentication
import com.google.gson.annotations.SerializedName

data class UpdatePurchaseStatusRequest @JvmOverloads constructor(
    @field:SerializedName("authentication")
    val authentication: Authentication,
    @field:SerializedName("body")
    val body: Body
) : BaseRequest()
