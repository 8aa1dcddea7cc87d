/*
 * Exposes SubscriptionData, kept as JSON in preferences, as LiveData that the base class refreshes
 * on key changes.
 */
package com.velvitix.android.utils_new.livedata

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.velvitix.android.data.remote.UserDetails.SubscriptionData
import com.velvitix.android.utils_new.ServiceLocator

class SubscriptionPrefLiveData(prefs: SharedPreferences, key: String) : PreferenceLiveData<SubscriptionData>(prefs, key, null){

    /**
     * Parses from the session userPrefs, while the constructor prefs only signal changes. A
     * missing key or malformed JSON yields null, and defaultValue is unused.
     */
    override fun readFromPrefs(key: String, defaultValue: SubscriptionData?): SubscriptionData? {
        var subscriptionData: SubscriptionData? = null
        try {
            val gson = Gson()
            val json = ServiceLocator.sessionComponent.userPrefs.getString(key, null)
            subscriptionData = gson.fromJson(json, SubscriptionData::class.java)
        } catch (e: JsonParseException) {
        }
        return subscriptionData
    }
}
