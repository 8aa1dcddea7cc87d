/*
 * Exposes the selected chat friend, stored as JSON under a preference key, as a ChatFriendsModel
 * parsed with Gson on each read.
 */
package com.velvitix.android.Utils.sharedPrefLiveData

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.chat.ChatFriendsModel

class SharedPrefereneSelectedUserLiveData(prefs: SharedPreferences, key: String) :
    SharedPreferenceLiveData<ChatFriendsModel?>(prefs, key, null) {

    override fun getValueFromPreferences(key: String, defValue: ChatFriendsModel?): ChatFriendsModel? {
        var data: ChatFriendsModel? = null
        try {
            // Null input gives null from Gson, and a parse error is caught, so observers get null
            // instead of a crash when the entry is missing or corrupt.
            data = Gson().fromJson(sessionManager.pref.getString(key, null), ChatFriendsModel::class.java)
        } catch (ignore: JsonParseException) {
        } // error parsing object
        return data
    }
}
