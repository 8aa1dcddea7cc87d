/*
 * Gson fills these user profile and link-state fields from JSON, mapping the keys "_id",
 * "profile_pic", "name" and "login_type" onto renamed properties.
 */
package com.velvitix.android.DataModels.SignUp.Response

import com.google.gson.annotations.SerializedName

/**
 * Each property is nullable, and four of them are var so they can be changed after parsing.
 */
data class UserDetailsNew(
    var fbId: String?,
    val isGameLinked: Boolean?,
    val locale: String?,
    @SerializedName("_id")
    val playerId: String?,
    @SerializedName("profile_pic")
    val profilePic: String?,
    val time: String?,
    @SerializedName("name")
    val userName: String?,
    var isMobileLogin: Boolean?,
    var isMobileDeeplink: Boolean?,
    var isForcefullyLinked: Boolean?,
    @SerializedName("login_type")
    val loginType: String?,
)
