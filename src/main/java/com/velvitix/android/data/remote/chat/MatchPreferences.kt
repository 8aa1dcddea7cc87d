/*
 * Immutable holder of four settings, each with a default, so MatchPreferences() takes no
 * arguments.
 */
package com.velvitix.android.data.remote.chat

class MatchPreferences(
    val enabled: Boolean = true,
    val target: String? = null,
    val preferGender: String = "ANYONE",
    val limit: Int = 0
)
