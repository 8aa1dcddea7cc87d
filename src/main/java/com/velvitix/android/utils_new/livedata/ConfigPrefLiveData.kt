/*
 * Publishes ScheduleCallData kept as JSON in preferences as LiveData that reloads when its key
 * changes.
 */
package com.velvitix.android.utils_new.livedata

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.velvitix.android.utils_new.ServiceLocator
import app.network.schedule.ScheduleCallData

class ConfigPrefLiveData(prefs: SharedPreferences, key: String) : PreferenceLiveData<ScheduleCallData>(prefs, key, null){

    /**
     * Reads the session userPrefs rather than the constructor prefs. An absent key or a
     * JsonParseException leaves configData null, and defaultValue is never used.
     */
    override fun readFromPrefs(key: String, defaultValue: ScheduleCallData?): ScheduleCallData? {
        var configData: ScheduleCallData? = null
        try {
            val gson = Gson()
            val json = ServiceLocator.sessionComponent.userPrefs.getString(key, null)
            configData = gson.fromJson(json, ScheduleCallData::class.java)
        } catch (e: JsonParseException) {
        }
        return configData
    }
}
