/*
 * Gson request body with three required strings serialized under the keys "_id", "user_type" and
 * "product". It also has optional mutable refId, locale and checkUser fields that start as null.
 */
package app.login.check

import com.google.gson.annotations.SerializedName

data class CheckMobileLoginRequest(
    @SerializedName("_id")
    val playerId: String,
    @SerializedName("user_type")
    val userType: String,
    @SerializedName("product")
    val product: String,
    @SerializedName("ref_id")
    var refId: String? = null,
    @SerializedName("locale")
    var locale: String? = null,
    @SerializedName("check_user")
    var checkUser: Boolean? = null,

)
