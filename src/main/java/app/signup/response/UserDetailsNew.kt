package app.signup.response

import com.google.gson.annotations.SerializedName

/**
 * Here playerId reads "_id", profilePic reads "profile_pic", name reads "name" and loginType

 * reads "login_type", unlike UserDetails, whose same-named fields bind camelCase keys.
 */
data class UserDetailsNew(
    @SerializedName("fbId") var fbId: String?= null,
    @SerializedName("isGameLinked") var gameLinked : Boolean?= null,
    @SerializedName("locale") var locale: String?= null,
    @SerializedName("_id") var playerId: String?= null,
    @SerializedName("profile_pic") var profilePic: String?= null,
    @SerializedName("time") var time: String?= null,
    @SerializedName("name") var name: String?= null,
    @SerializedName("isHost") var isHost: Boolean?= null,
    @SerializedName("hostStatus") var hostStatus: String? = null,
    @SerializedName("isMobileLogin") var mobileLogin: Boolean?= null,
    @SerializedName("isMobileDeeplink") var mobileDeeplink: Boolean?= null,
    @SerializedName("isForcefullyLinked") var forcefullyLinked: Boolean?= null,
    @SerializedName("login_type") var loginType: String?= null
)
