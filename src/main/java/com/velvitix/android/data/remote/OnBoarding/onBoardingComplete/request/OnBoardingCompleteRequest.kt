/*
 * Holds the request body for completing onboarding, and Gson writes each property under the key
 * named in its SerializedName annotation. Only areaCode, city and country are nullable, and
 * location reuses the onboarding-status Location type.
 */
package com.velvitix.android.data.remote.OnBoarding.onBoardingComplete.request

import com.google.gson.annotations.SerializedName
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.Location

/**
 * Four property names differ from their JSON keys; for example, chatMateTrait is written as
 * chatmate_trait.
 */
data class OnBoardingCompleteRequest(
    @SerializedName("age")
    val age: Int,
    @SerializedName("areaCode")
    val areaCode: Int?,
    @SerializedName("city")
    val city: String?,
    @SerializedName("country")
    val country: String?,
    @SerializedName("gender")
    val gender: String,
    @SerializedName("location")
    val location: Location,
    @SerializedName("login_reason")
    val loginReason: String,
    @SerializedName("my_best_trait")
    val myBestTrait: String,
    @SerializedName("chatmate_trait")
    val chatMateTrait: String,

    @SerializedName("preferred_qna")
    val preferredQna: List<String>
)
