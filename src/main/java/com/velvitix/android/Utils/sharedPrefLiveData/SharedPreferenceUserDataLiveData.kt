/*
 * Exposes the user-details JSON kept under a preference key as a GetUserDetailsResponse, parsed
 * with Gson whenever the key is read.
 */
package com.velvitix.android.Utils.sharedPrefLiveData

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse

class SharedPreferenceUserDataLiveData(prefs: SharedPreferences, key: String) :
    SharedPreferenceLiveData<GetUserDetailsResponse?>(prefs, key, null) {

    override fun getValueFromPreferences(key: String, defValue: GetUserDetailsResponse?): GetUserDetailsResponse? {
        var data: GetUserDetailsResponse? = null
        try {
            // Reads through sessionManager.pref rather than the constructor's prefs; an absent key
            // or bad JSON both leave data null, and defValue is not used.
            data =
                Gson().fromJson(sessionManager.pref.getString(key, null), GetUserDetailsResponse::class.java)
        } catch (ignore: JsonParseException) {
        } // error parsing object
        return data
    }

}
