/*
 * Exposes one stored string preference as live data, giving null when the key is unset.
 */
package com.velvitix.android.Utils.sharedPrefLiveData

import android.content.SharedPreferences
import com.google.gson.JsonParseException
import com.velvitix.android.Utils.sessionManager

class SharedPreferenceLanguageLiveData(prefs: SharedPreferences, key: String) :
    SharedPreferenceLiveData<String?>(prefs, key, null) {
    override fun getValueFromPreferences(key: String, defValue: String?): String? {
        var data: String? = null
        try {
            // Reads through sessionManager.pref rather than the prefs passed to the constructor,
            // and ignores defValue, so a missing key yields null.
            data = sessionManager.pref.getString(key, null)
        } catch (ignore: JsonParseException) {
        } // error parsing object
        return data
    }
}
