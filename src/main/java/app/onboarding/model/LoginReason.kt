/*
 * Login-reason option whose selected flag, the only var, can be changed on an existing instance.
 */
package app.onboarding.model

import com.google.gson.annotations.SerializedName

data class LoginReason(
    @SerializedName("community")
    val community: String?,
    @SerializedName("key")
    val key: String?,
    @SerializedName("selected")
    var selected: Boolean,
    @SerializedName("text")
    val text: String?
)
