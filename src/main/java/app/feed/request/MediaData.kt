/*
 * Wraps one media URL for a created feed post; it is null by default.
 */
package app.feed.request

import com.google.gson.annotations.SerializedName

data class MediaData(
    @SerializedName("dataUrl")
    var dataUrl: String? = null
)
