/*
 * Bare success flag and optional message returned after completing onboarding.
 */
package app.onboarding.response

import com.google.gson.annotations.SerializedName

data class OnBoardingCompleteResponse(
    @SerializedName("message")
    val message: String?,
    @SerializedName("success")
    val success: Boolean
)
