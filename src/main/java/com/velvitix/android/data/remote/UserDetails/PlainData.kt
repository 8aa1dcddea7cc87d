/*
 * Holds a user profile as flat JSON fields that Gson reads through each @SerializedName key, with
 * nested Location2 and SubscriptionData objects. Numbers and flags default to 0 or false and the
 * rest to null, so a missing key and a real zero look the same.
 */
package com.velvitix.android.data.remote.UserDetails

import com.google.gson.annotations.SerializedName

data class PlainData(

    @SerializedName("about_me")
    val aboutMe: String? = null,

    @SerializedName("age")
    val age: Int = 0,

    @SerializedName("areaCode")
    val areaCode: Int = 0,

    @SerializedName("chatmate_trait")
    val chatmateTrait: String? = null,

    @SerializedName("city")
    val city: String? = null,

    @SerializedName("country")
    val country: String? = null,

    @SerializedName("created_at")
    val createdAt: String? = null,

    @SerializedName("emailId")
    val emailId: String? = null,

    @SerializedName("fbId")
    val fbId: String? = null,

    @SerializedName("feedDMCount")
    val feedDMCount: Int = 0,

    @SerializedName("gender")
    val gender: String? = null,

    @SerializedName("height")
    val height: String? = null,

    @SerializedName("help_support_message")
    val helpSupportMessage: String? = null,

    @SerializedName("_id")
    val id: String? = null,

    @SerializedName("images")
    val images: List<String>? = null,

    @SerializedName("interests")
    val interests: List<Any>? = null,

    @SerializedName("isForcefullyLinked")
    val isForcefullyLinked: Boolean = false,

    @SerializedName("isGameLinked")
    val isGameLinked: Boolean = false,

    @SerializedName("job_title")
    val jobTitle: String? = null,

    @SerializedName("like_count")
    val likeCount: Int = 0,

    @SerializedName("locale")
    val locale: String? = null,

    @SerializedName("location")
    val location: Location2? = null,

    @SerializedName("login_reason")
    val loginReason: String? = null,

    @SerializedName("login_type")
    val loginType: String? = null,

    @SerializedName("mobile")
    val mobile: String? = null,

    @SerializedName("my_best_trait")
    val myBestTrait: String? = null,

    @SerializedName("my_philosophy")
    val myPhilosophy: Map<String, Int>? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("phoneNumber")
    val phoneNumber: String? = null,

    @SerializedName("preferred_qna")
    val preferredQna: List<String>? = null,

    @SerializedName("profile_pic")
    val profilePic: String? = null,

    @SerializedName("school")
    val school: String? = null,

    @SerializedName("status")
    val status: String? = null,

    @SerializedName("subscriptionData")
    val subscriptionData: SubscriptionData? = null,

    @SerializedName("updated_at")
    val updatedAt: String? = null,

    @SerializedName("user_type")
    val userType: String? = null,

    @SerializedName("yob")
    val yob: Int = 0,
)
