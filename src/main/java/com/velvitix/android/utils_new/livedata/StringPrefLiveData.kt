/*
 * Publishes the raw string stored under one preference key as LiveData, without any JSON parsing.
 */
package com.velvitix.android.utils_new.livedata

import android.content.SharedPreferences
import com.google.gson.JsonParseException
import com.velvitix.android.utils_new.ServiceLocator

class StringPrefLiveData(prefs: SharedPreferences, key: String) : PreferenceLiveData<String>(prefs, key, null){

    /**
     * Reads from the session userPrefs, not the constructor prefs. A missing key returns null
     * because defaultValue is not passed through.
     */
    override fun readFromPrefs(key: String, defaultValue: String?): String? {
        var value: String? = null
        try {
            value = ServiceLocator.sessionComponent.userPrefs.getString(key, null)
        } catch (e: JsonParseException) {
        }
        return value
    }

}
