/*
 * Sign-up request body carrying identity, login, locale and product details; emailId, playerId and
 * channelId may be null.
 */
package g.b.a.d.b.signup

import com.google.gson.annotations.SerializedName

/**
 * Property id is sent as user_id; only refId defaults and is var, so it may be set after
 * construction.
 */
data class SignupDeepLinkRequest(
        @SerializedName("emailId") val emailId: String?,
        @SerializedName("user_id") val id: String,
        @SerializedName("locale") val locale: String,
        @SerializedName("login_type") val loginType: String,
        @SerializedName("name") val name: String,
        @SerializedName("playerId") val playerId: String?,
        @SerializedName("channelId") val channelId: String?,
        @SerializedName("profile_pic") val profilePic: String,
        @SerializedName("user_type") val userType: String,
        @SerializedName("product") val product: String,
        @SerializedName("ref_id") var refId: String? = null
)
