/*
 * Bundles authentication, new-user and success flags with optional user details, an optional
 * message and a reassignable converted_user flag.
 */
package com.velvitix.android.DataModels.SignUp.Response

import com.velvitix.android.DataModels.Generic.Authentication

data class SignupResponse(
    val authentication: Authentication,
    val isNewUser: Boolean,
    val success: Boolean,
    val userDetails: UserDetails?,
    val message: String?,
    var converted_user: Boolean?
)
