/*
 * Gson request body for editing user details, mapping camelCase properties onto snake_case JSON
 * keys.
 */
package com.velvitix.android.data.remote.editUserDetails.request

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, and with Gson's default settings null properties are left out of the
 * JSON. myPhilosophy becomes a JSON object of string keys to integers, and preferredQna requires
 * an ArrayList where images and interests accept any List.
 */
data class EditUserDetailsRequest(
    @SerializedName("about_me")
    val aboutMe: String?,
    @SerializedName("age")
    val age: Int?,
    @SerializedName("chatmate_trait")
    val chatmateTrait: String?,
    @SerializedName("height")
    val height: String?,
    @SerializedName("images")
    val images: List<String>?,
    @SerializedName("interests")
    val interests: List<String>?,
    @SerializedName("job_title")
    val jobTitle: String?,
    @SerializedName("login_reason")
    val loginReason: String?,
    @SerializedName("my_best_trait")
    val myBestTrait: String?,
    @SerializedName("my_philosophy")
    val myPhilosophy: Map<String, Int>?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("school")
    val school: String?,
    @SerializedName("preferred_qna")
    val preferredQna: ArrayList<String>?,
)
