/*
 * Lists the gender choices, including ANY, each with an event string equal to its name.
 */
package com.velvitix.android.Utils.Enum

enum class GenderTypes(val event: String) {
    MALE("MALE"),
    FEMALE("FEMALE"),
    ANY("ANY")
}
