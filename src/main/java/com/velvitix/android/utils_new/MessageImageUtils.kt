package com.velvitix.android.utils_new

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.widget.ImageView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Blurs what the view draws with the given radius in pixels; setRenderEffect(null) undoes it.
 * Below Android 12 the view is left as it is.
 */
fun ImageView.blur(radius: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        setRenderEffect(RenderEffect.createBlurEffect(radius.toFloat(), radius.toFloat(), Shader.TileMode.CLAMP))
    }
}

/**
 * Saves the bitmap as "image_<name>.jpeg" in the app's image folder, where the chat and the image
 * viewer look for a saved copy first. A file that cannot be written is left out.
 */
fun Context.saveBitmapAsJpeg(bitmap: Bitmap, name: String) {
    try {
        FileOutputStream(File(fileImageMediaDirectory(), "image_$name.jpeg")).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
    } catch (e: IOException) {
    }
}
