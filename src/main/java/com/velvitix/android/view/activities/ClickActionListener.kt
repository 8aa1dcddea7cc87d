/*
 * Wraps a Kotlin lambda as a View click listener, running it on every click.
 */
package com.velvitix.android.view.activities

import android.view.View

internal class ClickActionListener(private val action: () -> Unit):View.OnClickListener {
    override fun onClick(view: View?) {
        action()
    }

}
