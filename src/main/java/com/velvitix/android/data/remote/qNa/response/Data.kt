package com.velvitix.android.data.remote.qNa.response

import com.google.gson.annotations.SerializedName

/**
 * One QnA user, as the server lists them and as qna_table stores them (QnADao_Impl builds it with
 * the columns in this order; images are stored as JSON).
 */
data class Data(
    @SerializedName("age")
    val age: Int?,
    @SerializedName("city")
    val city: String?,
    @SerializedName("distance")
    val distance: Int?,
    @SerializedName("gender")
    val gender: String?,
    @SerializedName("height")
    val height: String?,
    @SerializedName("_id")
    val id: String,
    @SerializedName("images")
    var images: ArrayList<String>?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("profile_pic")
    val profilePic: String?,
    @SerializedName("user_locale")
    val userLocale: String?,
    @SerializedName("user_type")
    val userType: String?
)
