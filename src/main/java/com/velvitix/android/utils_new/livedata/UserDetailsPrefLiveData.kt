/*
 * Exposes GetUserDetailsResponse, stored as JSON in preferences, as LiveData that is refreshed by
 * the base class when its key changes.
 */
package com.velvitix.android.utils_new.livedata

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.utils_new.ServiceLocator

class UserDetailsPrefLiveData(prefs: SharedPreferences, key: String) : PreferenceLiveData<GetUserDetailsResponse>(prefs, key, null){

    /**
     * The JSON is fetched from the session userPrefs, and the constructor prefs only deliver
     * change callbacks. A missing key or JSON that fails to parse gives null, whatever
     * defaultValue holds.
     */
    override fun readFromPrefs(key: String, defaultValue: GetUserDetailsResponse?): GetUserDetailsResponse? {
        var userDetails: GetUserDetailsResponse? = null
        try {
            val gson = Gson()
            val json = ServiceLocator.sessionComponent.userPrefs.getString(key, null)
            userDetails = gson.fromJson(json, GetUserDetailsResponse::class.java)
        } catch (e: JsonParseException) {
        }
        return userDetails
    }
}
