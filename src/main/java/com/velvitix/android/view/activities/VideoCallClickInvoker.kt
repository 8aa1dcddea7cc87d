/*
 * Wraps a no-argument lambda as a click listener that ignores the clicked view.
 */
package com.velvitix.android.view.activities

import android.view.View

internal class VideoCallClickInvoker(private val action:  () -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        action.invoke()
    }
}
