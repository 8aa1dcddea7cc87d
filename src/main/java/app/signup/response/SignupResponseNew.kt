package app.signup.response

import app.auth.Authentication
import com.google.gson.annotations.SerializedName

/**
 * Data model of signup response
 */
data class SignupResponseNew(
    @SerializedName("authentication") var authentication: Authentication? = null,
    @SerializedName("isNewUser") var isNewUser: Boolean = false,
    @SerializedName("success") var success: Boolean = false,
    @SerializedName("userDetails") var userDetails: UserDetailsNew? = null,
    @SerializedName("message") var message: String? = null,
    @SerializedName("converted_user") var convertedUser: Boolean? = null,
    @SerializedName("error") var error: String? = null,
    @SerializedName("data") var data: UserDetailsNew? = null
)
