/*
 * Singleton Boolean callback; each invoke forwards to onResult, whose body is empty.
 */
package com.velvitix.android.utils_new

object BooleanResultCallback : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        onResult(p1)
    }
    fun onResult(urlLoaded: Boolean) {}
}
