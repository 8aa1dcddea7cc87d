package com.velvitix.android.utils_new

import android.content.Context
import android.util.Log

/**
 * Writes a screen's diagnostic message to the log under the screen's class name; level 1 marks an
 * error, anything else is debug output.
 */
fun logMessage(context: Context, message: String, level: Int = 0) {
    if (level == 1) Log.e(context.javaClass.simpleName, message) else Log.d(context.javaClass.simpleName, message)
}
