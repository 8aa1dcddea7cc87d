/*
 * Preferred question-and-answer option grouped under string keys in Data.preferredQna; only
 * selected can change after parsing.
 */
package app.onboarding.model

import com.google.gson.annotations.SerializedName

data class PreferredQnAObject(
    @SerializedName("category")
    val category: String?,
    @SerializedName("code")
    val code: String?,
    @SerializedName("selected")
    var selected: Boolean,
    @SerializedName("text")
    val text: String?,
    @SerializedName("type")
    val type: String?
)
