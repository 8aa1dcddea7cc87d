/*
 * Exposes the chat-count JSON stored under a preference key as a ChatCountRemaining object,
 * parsing it with Gson on each read.
 */
package com.velvitix.android.Utils.sharedPrefLiveData

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.chat.chatCount.ChatCountRemaining

class SharedPreferenceMessageCount(prefs: SharedPreferences, key: String) :
    SharedPreferenceLiveData<ChatCountRemaining?>(prefs, key, null) {

    override fun getValueFromPreferences(key: String, defValue: ChatCountRemaining?): ChatCountRemaining? {
        var data: ChatCountRemaining? = null
        try {
            // A missing key gives a null string, which Gson maps to null; malformed JSON throws
            // JsonParseException, which is caught so the result stays null.
            data = Gson().fromJson(sessionManager.pref.getString(key, null), ChatCountRemaining::class.java)
        } catch (ignore: JsonParseException) {
        } // error parsing object
        return data
    }

}
