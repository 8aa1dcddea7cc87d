/*
 * Gender filter choices; each event string equals the constant's own name.
 */
package com.velvitix.android.view.fragments.main

enum class GenderFilter(val event: String) {
    MALE("MALE"),
    FEMALE("FEMALE"),
    ANYONE("ANYONE")
}
