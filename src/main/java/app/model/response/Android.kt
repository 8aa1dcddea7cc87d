/*
 * Gson model mapping the "one_time" and "subscriptions" JSON objects to nullable String-to-Int
 * maps.
 */
package app.model.response

import com.google.gson.annotations.SerializedName

data class Android(
    @SerializedName("one_time")
    var oneTime: HashMap<String, Int>? = null,
    @SerializedName("subscriptions")
    var subscriptions: HashMap<String, Int>? = null
)
