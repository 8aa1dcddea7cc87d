/*
 * Adapts a no-argument lambda to View.OnClickListener, ignoring the clicked view.
 */
package com.velvitix.android.view.activities

import android.view.View

internal class FunctionClickListener(private val function: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) = function.invoke()
}
