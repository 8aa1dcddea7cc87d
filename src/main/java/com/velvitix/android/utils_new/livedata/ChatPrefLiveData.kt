/*
 * Serves MatchPreferences that are stored as JSON under one preference key as LiveData, refreshed
 * by the base class on changes.
 */
package com.velvitix.android.utils_new.livedata

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.velvitix.android.data.remote.chat.MatchPreferences
import com.velvitix.android.utils_new.ServiceLocator

class ChatPrefLiveData(prefs: SharedPreferences, key: String) : PreferenceLiveData<MatchPreferences>(prefs, key, null){

    /**
     * The JSON comes from the session userPrefs, while the prefs given to the constructor only
     * trigger reloads. Gson returns null for a missing entry, and parse errors are swallowed into
     * null.
     */
    override fun readFromPrefs(key: String, defaultValue: MatchPreferences?): MatchPreferences? {
        var preferences: MatchPreferences? = null
        try {
            val gson = Gson()
            val json = ServiceLocator.sessionComponent.userPrefs.getString(key, null)
            preferences = gson.fromJson(json, MatchPreferences::class.java)
        } catch (e: JsonParseException) {
        }
        return preferences
    }
}
