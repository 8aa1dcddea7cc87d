/*
 * Base for preference-backed LiveData. Subclasses supply readFromPrefs, and this class calls it
 * once when the LiveData becomes active and again on each change to the watched key. It listens
 * only between onActive and onInactive.
 */
package com.velvitix.android.utils_new.livedata

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

/** LiveData that re-reads its preference entry whenever the watched key changes while active. */
abstract class PreferenceLiveData<T>(private val sharedPrefs: SharedPreferences, val key: String, val defaultValue: T?) : LiveData<T>() {

    abstract fun readFromPrefs(key: String, defaultValue: T?): T?

    private val listener = object : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
            // A null key, which newer Android reports when preferences are cleared, never matches,
            // so clearing does not push a new value.
            if (this@PreferenceLiveData.key == key) {
                setValue(readFromPrefs(this@PreferenceLiveData.key, defaultValue))
            }
        }
    }

    override fun onActive() {
        super.onActive()
        // Loads the current value before registering, so observers get stored data immediately,
        // even if no later change occurs.
        setValue(readFromPrefs(key, defaultValue))
        sharedPrefs.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onInactive() {
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(listener)
        super.onInactive()
    }
}
