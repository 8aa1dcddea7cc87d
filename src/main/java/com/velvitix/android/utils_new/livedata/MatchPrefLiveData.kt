/*
 * Provides an OnBoardingResponse, stored as JSON in preferences, as LiveData that reloads when its
 * key changes.
 */
package com.velvitix.android.utils_new.livedata

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.velvitix.android.utils_new.ServiceLocator
import app.onboarding.model.OnBoardingResponse

class MatchPrefLiveData(prefs: SharedPreferences, key: String) : PreferenceLiveData<OnBoardingResponse>(prefs, key, null) {

    /**
     * The value is parsed from the session userPrefs, and the constructor prefs only notify
     * changes. A missing key or bad JSON results in null, regardless of defaultValue.
     */
    override fun readFromPrefs(key: String, defaultValue: OnBoardingResponse?): OnBoardingResponse? {
        var matchPref: OnBoardingResponse? = null
        try {
            val gson = Gson()
            val json = ServiceLocator.sessionComponent.userPrefs.getString(key, null)
            matchPref = gson.fromJson(json, OnBoardingResponse::class.java)
        } catch (e: JsonParseException) {
        }
        return matchPref
    }
}
