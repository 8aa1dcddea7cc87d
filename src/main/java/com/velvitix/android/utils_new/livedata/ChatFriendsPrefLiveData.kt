/*
 * Exposes a ChatFriendsModel that is stored as JSON in preferences as LiveData, and the base class
 * reloads it whenever the watched key changes.
 */
package com.velvitix.android.utils_new.livedata

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import com.velvitix.android.utils_new.ServiceLocator

class ChatFriendsPrefLiveData(prefs: SharedPreferences, key: String) : PreferenceLiveData<ChatFriendsModel>(prefs, key, null){

    /**
     * Reads the JSON from the session userPrefs, not from the constructor prefs, which only supply
     * change events. A missing key or malformed JSON yields null, and defaultValue is ignored.
     */
    override fun readFromPrefs(key: String, defaultValue: ChatFriendsModel?): ChatFriendsModel? {
        var preferences: ChatFriendsModel? = null
        try {
            val gson = Gson()
            val json = ServiceLocator.sessionComponent.userPrefs.getString(key, null)
            preferences = gson.fromJson(json, ChatFriendsModel::class.java)
        } catch (e: JsonParseException) {
        }
        return preferences
    }
}
