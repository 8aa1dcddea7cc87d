/*
 * Turns one preference key into LiveData: each subclass says how to read and parse the stored
 * value, and this base reads it when an observer first becomes active and again on every change to
 * that key. The change listener is registered only between onActive and onInactive, so nothing is
 * read while no one observes. The three properties at the end build a typed instance for a fixed
 * key.
 */
package com.velvitix.android.Utils.sharedPrefLiveData

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import com.velvitix.android.data.remote.chat.chatCount.ChatCountRemaining

abstract class SharedPreferenceLiveData<T>(
    internal var sharedPrefs: SharedPreferences,
    internal var key: String, var defValue: T
) : LiveData<T>() {

    /**
     * Fires for any key in the file; only changes to this instance's key trigger a re-read.
     */
    private val preferenceChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (this@SharedPreferenceLiveData.key == key) {
                value = getValueFromPreferences(key, defValue)
            }
        }

    internal abstract fun getValueFromPreferences(key: String, defValue: T): T
    override fun onActive() {
        super.onActive()
        // Reading before registering gives a new observer the current value at once, even if the
        // preference never changes afterwards.
        value = getValueFromPreferences(key, defValue)
        sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    override fun onInactive() {
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
        super.onInactive()
    }

    /**
     * Each get creates a fresh object, so callers need to keep one reference to observe a single
     * stream.
     */
    val userDataLiveData: SharedPreferenceLiveData<GetUserDetailsResponse?>
        get() = SharedPreferenceUserDataLiveData(sessionManager.pref, "get_user_details")
    val chatCountRemaining: SharedPreferenceLiveData<ChatCountRemaining?>
        get() = SharedPreferenceMessageCount(sessionManager.pref, "chat_count_limit")

    val selectedChatFriend: SharedPreferenceLiveData<ChatFriendsModel?>
        get() = SharedPrefereneSelectedUserLiveData(
            sessionManager.pref,
            "selected_chat_friend"
        )
}
