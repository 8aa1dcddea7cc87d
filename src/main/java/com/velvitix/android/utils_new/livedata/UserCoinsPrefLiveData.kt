/*
 * Serves UserCoinsData that is stored as JSON in preferences as LiveData, reloading whenever the
 * key changes.
 */
package com.velvitix.android.utils_new.livedata

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.velvitix.android.data.remote.coins.coins_data.UserCoinsData
import com.velvitix.android.utils_new.ServiceLocator

class UserCoinsPrefLiveData(prefs: SharedPreferences, key: String) : PreferenceLiveData<UserCoinsData>(prefs, key, null){

    /**
     * Reads the session userPrefs, not the constructor prefs. An absent entry or a parse error
     * returns null, and defaultValue has no effect.
     */
    override fun readFromPrefs(key: String, defaultValue: UserCoinsData?): UserCoinsData? {
        var coinsData: UserCoinsData? = null
        try {
            val gson = Gson()
            val json = ServiceLocator.sessionComponent.userPrefs.getString(key, null)
            coinsData = gson.fromJson(json, UserCoinsData::class.java)
        } catch (e: JsonParseException) {
        }
        return coinsData
    }
}
