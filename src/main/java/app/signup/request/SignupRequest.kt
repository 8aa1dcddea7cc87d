package app.signup.request

import com.google.gson.annotations.SerializedName

/**
 * Request data model for signup
 */
data class SignupRequest(
    @SerializedName("emailId") val emailId: String?,
    @SerializedName("_id") val id: String,
    @SerializedName("locale") val locale: String,
    @SerializedName("login_type") val loginType: String,
    @SerializedName("name") val name: String,
    @SerializedName("profile_pic") val profilePic: String,
    @SerializedName("user_type") val userType: String,
    @SerializedName("product") val product: String,
    @SerializedName("ref_id") var refId: String? = null,
    @SerializedName("check_user") var checkUser: Boolean? = null
)
