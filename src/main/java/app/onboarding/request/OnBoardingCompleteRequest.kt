/*
 * Body sent to complete onboarding. Age, gender and location are non-null and must always be
 * supplied. Unlike Data's lists, login_reason, my_best_trait and chatmate_trait go out as single
 * strings and preferred_qna as a string list. Gson by default omits null fields from the JSON.
 */
package app.onboarding.request

import app.onboarding.model.Location
import com.google.gson.annotations.SerializedName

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
    val loginReason: String?,
    @SerializedName("my_best_trait")
    val myBestTrait: String?,
    @SerializedName("chatmate_trait")
    val chatMateTrait: String?,
    @SerializedName("preferred_qna")
    val preferredQna: List<String>?
)
