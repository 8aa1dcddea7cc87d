package com.velvitix.android.utils_new

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Saves the bitmap as "image_<name>.jpeg" in the app's image folder, where the chat and the image
 * viewer look for a saved copy first. A file that cannot be written is left out.
 */
fun Context.saveBitmapAsJpeg(bitmap: Bitmap, name: String) {
    try {
        FileOutputStream(File(getImageMediaDirectory(), "image_$name.jpeg")).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
    } catch (e: IOException) {
    }
}
