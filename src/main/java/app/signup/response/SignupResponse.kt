package app.signup.response

import app.auth.Authentication
import com.google.gson.annotations.SerializedName

/**
 * Data model of signup response
 */
data class SignupResponse(
    @SerializedName("authentication") val authentication: Authentication,
    @SerializedName("isNewUser") val isNewUser: Boolean,
    @SerializedName("success") val success: Boolean,
    @SerializedName("userDetails") val userDetails: UserDetails?,
    @SerializedName("message") val message: String?,
    @SerializedName("converted_user") var convertedUser: Boolean?
)
