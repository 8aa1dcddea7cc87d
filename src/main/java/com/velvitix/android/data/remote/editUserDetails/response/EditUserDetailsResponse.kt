/*
 * Gson-mapped reply to an edit of user details, holding a nullable message and a success flag.
 */
package com.velvitix.android.data.remote.editUserDetails.response

import com.google.gson.annotations.SerializedName

data class EditUserDetailsResponse(
    @field:SerializedName("message")
    val message: String?,

    @field:SerializedName("success")
    val success: Boolean

)
