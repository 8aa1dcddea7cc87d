/*
 * Holds a user's profile as Gson parses it from JSON. Each constructor property is bound to the
 * JSON key in its SerializedName annotation, and that key can differ from the Kotlin name: "_id"
 * fills id and "login_reason" fills loginReason. Nested values such as location, subscriptionData,
 * interests and the trait lists are parsed into their own classes from the same package or the
 * onboarding package.
 */
package com.velvitix.android.data.remote.UserDetails

import com.google.gson.annotations.SerializedName
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.PreferredQnAObject

/**
 * Properties declared var (aboutMe, city, location, preferredQna, updatedAt and others) can be
 * reassigned after parsing, while val properties keep the parsed value. Gson sets fields by
 * reflection instead of calling this constructor, so a key missing from the JSON can leave a
 * property null even when its type is not nullable. preferredQna maps each string key to a list of
 * PreferredQnAObject entries.
 */
data class Data(
    @SerializedName("about_me")
    var aboutMe: String?,
    @SerializedName("age")
    val age: Int?,
    @SerializedName("areaCode")
    var areaCode: Int?,
    @SerializedName("chatmate_trait")
    val chatmateTrait: List<ChatmateTrait>,
    @SerializedName("city")
    var city: String?,
    @SerializedName("country")
    var country: String?,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("emailId")
    var emailId: String,
    @SerializedName("fbId")
    val fbId: String,
    @SerializedName("feedDMCount")
    val feedDMCount: Int,
    @SerializedName("gender")
    val gender: String?,
    @SerializedName("height")
    var height: String?,
    @SerializedName("help_support_message")
    val helpSupportMessage: String,
    @SerializedName("_id")
    val id: String,
    @SerializedName("images")
    val images: ArrayList<String>?,
    @SerializedName("interests")
    val interests: List<Interest>,
    @SerializedName("isForcefullyLinked")
    val isForcefullyLinked: Boolean,
    @SerializedName("isGameLinked")
    val isGameLinked: Boolean,
    @SerializedName("job_title")
    var jobTitle: String?,
    @SerializedName("like_count")
    val likeCount: Int,
    @SerializedName("locale")
    var locale: String,
    @SerializedName("location")
    var location: Location?,
    @SerializedName("login_reason")
    var loginReason: List<LoginReason>,
    @SerializedName("login_type")
    val loginType: String,
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("my_best_trait")
    val myBestTrait: List<MyBestTrait>,
    @SerializedName("my_philosophy")
    val myPhilosophy: List<MyPhilosophy>,
    @SerializedName("name")
    var name: String?,
    @SerializedName("phoneNumber")
    var phoneNumber: String,
    @SerializedName("preferred_qna")
    var preferredQna: HashMap<String, List<PreferredQnAObject>>,
    @SerializedName("profile_pic")
    val profilePic: String,
    @SerializedName("school")
    var school: String?,
    @SerializedName("status")
    val status: String,
    @SerializedName("subscriptionData")
    val subscriptionData: SubscriptionData,
    @SerializedName("updated_at")
    var updatedAt: String,
    @SerializedName("user_type")
    val userType: String,
    @SerializedName("yob")
    val yob: Int,
    @SerializedName("feed_likes")
    val feedLikes: Int,
    @SerializedName("hearts_count")
    val heartsCount: Int
)
