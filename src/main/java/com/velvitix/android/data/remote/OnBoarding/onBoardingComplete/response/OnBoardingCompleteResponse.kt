/*
 * Reads the onboarding-completion reply: a required success flag plus an optional message.
 */
package com.velvitix.android.data.remote.OnBoarding.onBoardingComplete.response

import com.google.gson.annotations.SerializedName

data class OnBoardingCompleteResponse(
    @SerializedName("message")
    val message: String?,

    @SerializedName("success")
    val success: Boolean
)
