/*
 * Holds user profile fields, all nullable. The var properties can be reassigned after
 * construction. The class has both profilePic and profile_pic as separate properties.
 */
package com.velvitix.android.DataModels.SignUp.Response

data class UserDetails(
    var fbId: String?,
    val isGameLinked: Boolean?,
    val locale: String?,
    var playerId: String?,
    var profilePic: String?,
    val time: String?,
    var userName: String?,

    var isMobileLogin:Boolean?,
    var isMobileDeeplink:Boolean?,
    var isForcefullyLinked:Boolean?,
    val loginType: String?,
    var _id: String?,
    val profile_pic:String?,
    val name:String?
)
