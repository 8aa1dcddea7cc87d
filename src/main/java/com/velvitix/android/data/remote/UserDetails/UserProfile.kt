/*
 * Holds a user's profile as Gson maps it from the JSON keys named in each @SerializedName, with
 * SubscriptionData and other profile types nested inside. Every property is a mutable var that is
 * either nullable or has a default, so a new instance can be used before any field is filled.
 * equals, hashCode and toString are written out by hand over the same 42 properties, which gives
 * value semantics like a data class. Every property can change, and the hash changes with it, so a
 * profile mutated after being stored as a HashMap key or HashSet element can no longer be found.
 */
package com.velvitix.android.data.remote.UserDetails

import app.onboarding.model.PreferredQnAObject
import com.google.gson.annotations.SerializedName

/**
 * A plain class rather than a data class, so the three overrides below are the only source of
 * value equality and printing. The class is final, so the type check in equals never meets a
 * subclass.
 */
class UserProfile {
    @SerializedName("about_me")
    var aboutMe: String? = null
    @SerializedName("age")
    var age: Int? = null
    @SerializedName("app_version")
    var appVersion: Int? = null
    @SerializedName("areaCode")
    var areaCode: Int? = null
    /**
     * The element type is Any?, so Gson fills the list using its default mapping, such as String,
     * Double or map instances, and equals compares those elements one by one.
     */
    @SerializedName("chatmate_trait")
    var chatmateTrait: List<Any?>? = null
    @SerializedName("city")
    var city: String? = null
    @SerializedName("country")
    var country: String? = null
    @SerializedName("created_at")
    var createdAt: String? = null
    /**
     * Unlike most fields this one is non-null with an empty default, so equals and hashCode use it
     * without a null check. The same holds for locale, phoneNumber and preferredQna.
     */
    @SerializedName("emailId")
    var emailId: String = ""
    @SerializedName("fbId")
    var fbId: String? = null
    @SerializedName("feedDMCount")
    var feedDMCount: Int = 0
    @SerializedName("gender")
    var gender: String? = null
    @SerializedName("height")
    var height: String? = null
    @SerializedName("help_support_message")
    var helpSupportMessage: String? = null
    /**
     * Filled from the JSON key "_id", not "id".
     */
    @SerializedName("_id")
    var id: String? = null
    @SerializedName("images")
    var images: ArrayList<String>? = null
    @SerializedName("interests")
    var interests: List<Interest>? = null
    @SerializedName("isForcefullyLinked")
    var isForcefullyLinked: Boolean = false
    @SerializedName("isGameLinked")
    var isGameLinked: Boolean = false
    @SerializedName("job_title")
    var jobTitle: String? = null
    @SerializedName("like_count")
    var likeCount: Int = 0
    @SerializedName("locale")
    var locale: String = ""
    @SerializedName("location")
    var location: Location2? = null
    @SerializedName("login_reason")
    var loginReason: List<Any?>? = null
    @SerializedName("login_type")
    var loginType: String? = null
    @SerializedName("mobile")
    var mobile: String? = null
    @SerializedName("my_best_trait")
    var myBestTrait: List<Any?>? = null
    @SerializedName("my_philosophy")
    var myPhilosophy: List<MyPhilosophy>? = null
    @SerializedName("name")
    var name: String? = null
    @SerializedName("phoneNumber")
    var phoneNumber: String = ""
    /**
     * Maps a string key to a list of answers. It starts as an empty HashMap, so it reads as empty
     * rather than null when the JSON leaves the key out.
     */
    @SerializedName("preferred_qna")
    var preferredQna: HashMap<String,List<PreferredQnAObject>> = HashMap()
    @SerializedName("profile_pic")
    var profilePic: String? = null
    @SerializedName("school")
    var school: String? = null
    @SerializedName("status")
    var status: String? = null
    @SerializedName("subscriptionData")
    var subscriptionData: SubscriptionData? = null
    @SerializedName("updated_at")
    var updatedAt: String? = null
    @SerializedName("user_type")
    var userType: String? = null
    /**
     * yob and the counters below default to 0 rather than null, so a missing key reads as 0.
     */
    @SerializedName("yob")
    var yob: Int = 0
    @SerializedName("feed_likes")
    var feedLikes: Int = 0
    @SerializedName("hearts_count")
    var heartsCount: Int = 0
    @SerializedName("followers_count")
    var followersCount: Int = 0
    @SerializedName("following_count")
    var followingCount: Int = 0

    /**
     * Returns true at once for the same instance and false for anything that is not a UserProfile.
     * Otherwise it compares all 42 properties in declaration order and stops at the first
     * difference. Lists and maps compare by content. Nested types such as location and
     * subscriptionData compare through their own equals, which for the SubscriptionData data class
     * means field by field.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is UserProfile) return false

        if (aboutMe != other.aboutMe) return false
        if (age != other.age) return false
        if (appVersion != other.appVersion) return false
        if (areaCode != other.areaCode) return false
        if (chatmateTrait != other.chatmateTrait) return false
        if (city != other.city) return false
        if (country != other.country) return false
        if (createdAt != other.createdAt) return false
        if (emailId != other.emailId) return false
        if (fbId != other.fbId) return false
        if (feedDMCount != other.feedDMCount) return false
        if (gender != other.gender) return false
        if (height != other.height) return false
        if (helpSupportMessage != other.helpSupportMessage) return false
        if (id != other.id) return false
        if (images != other.images) return false
        if (interests != other.interests) return false
        if (isForcefullyLinked != other.isForcefullyLinked) return false
        if (isGameLinked != other.isGameLinked) return false
        if (jobTitle != other.jobTitle) return false
        if (likeCount != other.likeCount) return false
        if (locale != other.locale) return false
        if (location != other.location) return false
        if (loginReason != other.loginReason) return false
        if (loginType != other.loginType) return false
        if (mobile != other.mobile) return false
        if (myBestTrait != other.myBestTrait) return false
        if (myPhilosophy != other.myPhilosophy) return false
        if (name != other.name) return false
        if (phoneNumber != other.phoneNumber) return false
        if (preferredQna != other.preferredQna) return false
        if (profilePic != other.profilePic) return false
        if (school != other.school) return false
        if (status != other.status) return false
        if (subscriptionData != other.subscriptionData) return false
        if (updatedAt != other.updatedAt) return false
        if (userType != other.userType) return false
        if (yob != other.yob) return false
        if (feedLikes != other.feedLikes) return false
        if (heartsCount != other.heartsCount) return false
        if (followersCount != other.followersCount) return false
        if (followingCount != other.followingCount) return false

        return true
    }

    /**
     * Folds the same 42 properties that equals compares into one Int using the 31-multiplier
     * pattern, so equal profiles always hash alike. A null adds 0, a Boolean adds 1 or 0, and an
     * Int adds its own value; overflow wraps silently. Example: a new profile hashes to 0, because
     * its nulls, zeros, empty strings and empty map all add 0. Setting only followingCount = 5
     * gives 5, while setting only followersCount = 5 gives 31 * 5 = 155.
     */
    override fun hashCode(): Int {
        var result = aboutMe?.hashCode() ?: 0
        result = 31 * result + (age ?: 0)
        result = 31 * result + (appVersion ?: 0)
        result = 31 * result + (areaCode ?: 0)
        result = 31 * result + (chatmateTrait?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (createdAt?.hashCode() ?: 0)
        result = 31 * result + emailId.hashCode()
        result = 31 * result + (fbId?.hashCode() ?: 0)
        result = 31 * result + feedDMCount
        result = 31 * result + (gender?.hashCode() ?: 0)
        result = 31 * result + (height?.hashCode() ?: 0)
        result = 31 * result + (helpSupportMessage?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (images?.hashCode() ?: 0)
        result = 31 * result + (interests?.hashCode() ?: 0)
        result = 31 * result + (if (isForcefullyLinked) 1 else 0)
        result = 31 * result + (if (isGameLinked) 1 else 0)
        result = 31 * result + (jobTitle?.hashCode() ?: 0)
        result = 31 * result + likeCount
        result = 31 * result + locale.hashCode()
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (loginReason?.hashCode() ?: 0)
        result = 31 * result + (loginType?.hashCode() ?: 0)
        result = 31 * result + (mobile?.hashCode() ?: 0)
        result = 31 * result + (myBestTrait?.hashCode() ?: 0)
        result = 31 * result + (myPhilosophy?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + phoneNumber.hashCode()
        result = 31 * result + preferredQna.hashCode()
        result = 31 * result + (profilePic?.hashCode() ?: 0)
        result = 31 * result + (school?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (subscriptionData?.hashCode() ?: 0)
        result = 31 * result + (updatedAt?.hashCode() ?: 0)
        result = 31 * result + (userType?.hashCode() ?: 0)
        result = 31 * result + yob
        result = 31 * result + feedLikes
        result = 31 * result + heartsCount
        result = 31 * result + followersCount
        result = 31 * result + followingCount
        return result
    }

    /**
     * Lists every property as name=value, with nested objects printed by their own toString and
     * nulls printed as null. The text opens with "Data(" rather than the class name.
     */
    override fun toString(): String {
        return "Data(aboutMe=$aboutMe, age=$age, appVersion=$appVersion, areaCode=$areaCode, chatmateTrait=$chatmateTrait, city=$city, country=$country, createdAt=$createdAt, emailId=$emailId, fbId=$fbId, feedDMCount=$feedDMCount, gender=$gender, height=$height, helpSupportMessage=$helpSupportMessage, id=$id, images=$images, interests=$interests, isForcefullyLinked=$isForcefullyLinked, isGameLinked=$isGameLinked, jobTitle=$jobTitle, likeCount=$likeCount, locale=$locale, location=$location, loginReason=$loginReason, loginType=$loginType, mobile=$mobile, myBestTrait=$myBestTrait, myPhilosophy=$myPhilosophy, name=$name, phoneNumber=$phoneNumber, preferredQna=$preferredQna, profilePic=$profilePic, school=$school, status=$status, subscriptionData=$subscriptionData, updatedAt=$updatedAt, userType=$userType, yob=$yob, feedLikes=$feedLikes, heartsCount=$heartsCount, followersCount=$followersCount, followingCount=$followingCount)"
    }

}
