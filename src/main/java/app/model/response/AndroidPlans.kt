/*
 * Wraps the nested "android" JSON object, and stays null when that key is absent.
 */
package app.model.response

import com.google.gson.annotations.SerializedName

data class AndroidPlans(
    @SerializedName("android")
    var android: Android? = null
)
