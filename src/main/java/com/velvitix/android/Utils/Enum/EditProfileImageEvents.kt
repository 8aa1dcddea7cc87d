/*
 * Names the add and delete actions for profile images, with lowercase strings.
 */
package com.velvitix.android.Utils.Enum

enum class EditProfileImageEvents(val event: String) {
    ADD_IMAGE("add_image"),
    DELETE_IMAGE("delete_image")
}
