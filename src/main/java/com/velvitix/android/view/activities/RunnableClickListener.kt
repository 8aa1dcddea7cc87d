package com.velvitix.android.view.activities

import android.view.View

/**
 * Click listener that runs the given action
 */
internal class RunnableClickListener(private val action: () -> Unit) : View.OnClickListener {
    /**
     * Ignores the clicked view; each click runs the action once.
     */
    override fun onClick(v: View?) = action()
}
