/*
 * Click handler that holds a Dialog and closes it through dismiss whenever the attached view is
 * clicked.
 */
package com.velvitix.android.view.activities

import android.app.Dialog
import android.view.View

/**
 * Click listener that dismisses the dialog
 */
internal class DismissClickListener(
        tag: String,
        private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
