/*
 * One selectable option; only selected is a var, so it can be toggled in place.
 */
package app.onboarding.model

import com.google.gson.annotations.SerializedName

data class KeySelectedValue(
    @SerializedName("key")
    val key: String?,
    @SerializedName("selected")
    var selected: Boolean,
    @SerializedName("value")
    val value: String?
)
