/*
 * Pairs adding and deleting an image with their snake_case event strings.
 */
package com.velvitix.android.utils_new.chatevents

enum class ImageAction(val event: String) {
    ADD_IMAGE("add_image"),
    DELETE_IMAGE("delete_image"),
}
