/*
 * Gson model of the onboarding status reply; the JSON key `userDetails` fills `userData`, and both
 * `userData` and `message` are nullable, so callers must handle them being absent.
 */
package com.velvitix.android.data.remote.OnBoarding.onBoardingStatus

import com.google.gson.annotations.SerializedName

data class OnBoardingResponse(
    @SerializedName("userDetails")
    val userData: Data?,
    @SerializedName("onboarding_status")
    var onboardingStatus: Boolean,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String?
)
