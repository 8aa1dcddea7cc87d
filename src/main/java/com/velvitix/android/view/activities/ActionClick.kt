/*
 * Wraps a no-argument lambda as a click listener; view ignored.
 */
package com.velvitix.android.view.activities

import android.view.View

private class ActionClick(private val action:() -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        action()
    }
}
