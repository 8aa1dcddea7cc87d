/*
 * Holds one call time choice read by Gson; key and value are fixed, while selected can be toggled
 * in place.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class CallTimeOption(
    @SerializedName("key")
    val key: String,

    @SerializedName("selected")
    var selected: Boolean,

    @SerializedName("value")
    val value: String
) {
    /**
     * The output is labelled CallTime rather than with the class name.
     */
    override fun toString(): String = "CallTime(key=$key, selected=$selected, value=$value)"
}
