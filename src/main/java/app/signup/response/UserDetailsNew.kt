/*
 * Gson model of the user details used by SignupResponseNew, with every field defaulting to null so
 * Kotlin emits a no-argument constructor and partial payloads still parse.
 */
package app.signup.response

import com.google.gson.annotations.SerializedName

/**
 * Several Kotlin names differ from their JSON keys: playerId reads "_id", profilePic reads
 * "profile_pic", userName reads "name" and loginType reads "login_type".
 */
data class UserDetailsNew(
    @SerializedName("fbId") var fbId: String?= null,
    @SerializedName("isGameLinked") var isGameLinked : Boolean?= null,
    @SerializedName("locale") var locale: String?= null,
    @SerializedName("_id") var playerId: String?= null,
    @SerializedName("profile_pic") var profilePic: String?= null,
    @SerializedName("time") var time: String?= null,
    @SerializedName("name") var userName: String?= null,
    @SerializedName("isHost") var isHost: Boolean?= null,
    @SerializedName("hostStatus") var hostStatus: String? = null,
    @SerializedName("isMobileLogin") var isMobileLogin: Boolean?= null,
    @SerializedName("isMobileDeeplink") var isMobileDeeplink: Boolean?= null,
    @SerializedName("isForcefullyLinked") var isForcefullyLinked: Boolean?= null,
    @SerializedName("login_type") var loginType: String?= null
)
