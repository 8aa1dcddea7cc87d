/*
 * Holds one user record from the onboarding status response. Gson fills each property from the
 * JSON key named in its @SerializedName annotation. Nested objects, such as the trait and interest
 * lists of KeySelectedValue and the Location, are read from the same JSON object. Properties
 * declared var can be changed on the parsed object after reading.
 */
package com.velvitix.android.data.remote.OnBoarding.onBoardingStatus

import com.google.gson.annotations.SerializedName

/**
 * Nullable properties may be null after parsing, so callers must check them. preferredQna maps
 * each string key to its own list of PreferredQnAObject entries.
 */
data class Data(
    @SerializedName("age")
    var age: Int?,
    @SerializedName("areaCode")
    var areaCode: Int?,
    @SerializedName("chatmate_trait")
    val chatmateTrait: List<KeySelectedValue>,
    @SerializedName("city")
    var city: String?,
    @SerializedName("country")
    var country: String?,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("gender")
    var gender: String?,
    @SerializedName("_id")
    val id: String,
    @SerializedName("images")
    val images: List<String>,
    @SerializedName("interests")
    val interests: List<KeySelectedValue>,
    @SerializedName("locale")
    var locale: String,
    @SerializedName("location")
    var location: Location?,
    @SerializedName("login_reason")
    val loginReason: List<LoginReason>,
    @SerializedName("my_best_trait")
    val myBestTrait: List<KeySelectedValue>,
    @SerializedName("my_philosophy")
    val myPhilosophy: List<MyPhilosophy>,
    @SerializedName("name")
    val name: String,
    @SerializedName("preferred_qna")
    var preferredQna: HashMap<String, List<PreferredQnAObject>>,
    @SerializedName("profile_pic")
    val profilePic: String,
    @SerializedName("subscriptionData")
    var subscriptionData: SubscriptionData?,
    @SerializedName("user_type")
    val userType: String,
    @SerializedName("yob")
    val yob: Int?,

    @SerializedName("emailId")
    val emailId:String?,
    @SerializedName("phoneNumber")
    val phoneNumber:String?,
    @SerializedName("block_status")
    var blockStatus: String?

)
