/*
 * Describes a user's profile as read from JSON: personal details, profile choices, location,
 * subscription, coins, invite link and host status. OnBoardingResponse carries it under the
 * userDetails key.
 */
package app.onboarding.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var that defaults to null, so Kotlin also generates a no-argument
 * constructor. Gson builds the object through it, and any key missing from the JSON stays null.
 * JSON keys mix camelCase (areaCode, subscriptionData, emailId, phoneNumber, isHost, hostStatus)
 * with snake_case, so a renamed property must keep its annotation string unchanged. preferred_qna
 * maps each string key to a list of answer objects.
 */
data class Data(
    @SerializedName("age")
    var age: Int? = null,
    @SerializedName("areaCode")
    var areaCode: Int? = null,
    @SerializedName("chatmate_trait")
    var chatmateTrait: List<KeySelectedValue>? = null,
    @SerializedName("city")
    var city: String? = null,
    @SerializedName("country")
    var country: String? = null,
    @SerializedName("created_at")
    var createdAt: String? = null,
    @SerializedName("gender")
    var gender: String? = null,
    @SerializedName("_id")
    var id: String? = null,
    @SerializedName("images")
    var images: List<String>? = null,
    @SerializedName("interests")
    var interests: List<KeySelectedValue>? = null,
    @SerializedName("locale")
    var locale: String? = null,
    @SerializedName("location")
    var location: Location? = null,
    @SerializedName("login_reason")
    var loginReason: List<LoginReason>? = null,
    @SerializedName("my_best_trait")
    var myBestTrait: List<KeySelectedValue>? = null,
    @SerializedName("my_philosophy")
    var myPhilosophy: List<Any>? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("preferred_qna")
    var preferredQna: HashMap<String, List<PreferredQnAObject>>? = null,
    @SerializedName("profile_pic")
    var profilePic: String? = null,
    @SerializedName("subscriptionData")
    var subscriptionData: SubscriptionData2? = null,
    @SerializedName("user_type")
    var userType: String? = null,
    @SerializedName("yob")
    var yob: Int? = null,
    @SerializedName("emailId")
    var emailId: String? = null,
    @SerializedName("phoneNumber")
    var phoneNumber: String? = null,
    @SerializedName("block_status")
    var blockStatus: String? = null,
    // Coins
    @SerializedName("coins_balance")
    var coinsBalance: Int? = null,
    // Share
    @SerializedName("invite_url")
    var inviteUrl: String? = null,
    // Host
    @SerializedName("isHost")
    var isHost: Boolean? = null,
    @SerializedName("hostStatus")
    var hostStatus: String? = null,
    @SerializedName("sign_up_bonus")
    var sign_up_bonus: Int? = null

)
