/*
 * Gson model of the user details carried in a signup response, mapping each JSON key through
 * @SerializedName; the camel-case "profilePic" and snake-case "profile_pic" keys land in separate
 * properties, as do "playerId" and "_id".
 */
package app.signup.response

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the payload reads as null; var properties can
 * be reassigned after parsing, val ones cannot.
 */
data class UserDetails(
    @SerializedName("fbId") var fbId: String?,
    @SerializedName("isGameLinked") val isGameLinked: Boolean?,
    @SerializedName("locale") val locale: String?,
    @SerializedName("playerId") var playerId: String?,
    @SerializedName("profilePic") var profilePic: String?,
    @SerializedName("time") val time: String?,
    @SerializedName("userName") var userName: String?,
    @SerializedName("isMobileLogin") var isMobileLogin: Boolean?,
    @SerializedName("isMobileDeeplink") var isMobileDeeplink: Boolean?,
    @SerializedName("isForcefullyLinked") var isForcefullyLinked: Boolean?,
    @SerializedName("loginType") val loginType: String?,
    @SerializedName("_id") var _id: String?,
    @SerializedName("profile_pic") val profile_pic: String?,

    @SerializedName("name") val name: String?,
)
