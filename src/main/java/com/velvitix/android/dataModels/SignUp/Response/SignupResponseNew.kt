/*
 * Matches SignupResponse field for field, except that userDetails has the type UserDetailsNew
 * instead of UserDetails.
 */
package com.velvitix.android.DataModels.SignUp.Response

import com.velvitix.android.DataModels.Generic.Authentication

data class SignupResponseNew(
    val authentication: Authentication,
    val isNewUser: Boolean,
    val success: Boolean,
    val userDetails: UserDetailsNew?,
    val message: String?,
    var converted_user: Boolean?
)
