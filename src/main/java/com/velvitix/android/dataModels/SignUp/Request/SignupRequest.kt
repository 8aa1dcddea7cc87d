/*
 * Carries sign-up data. Gson uses each SerializedName annotation to map a property to its JSON
 * key, for example loginType to login_type and id to _id. Only emailId may be null.
 */
package com.velvitix.android.DataModels.SignUp.Request

import com.google.gson.annotations.SerializedName

data class SignupRequest(
    @SerializedName("emailId")
    val emailId: String?,
    @SerializedName("_id")
    val id: String,
    @SerializedName("locale")
    val locale: String,
    @SerializedName("login_type")
    val loginType: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("profile_pic")
    val profilePic: String,
    @SerializedName("user_type")
    val userType:String
)
