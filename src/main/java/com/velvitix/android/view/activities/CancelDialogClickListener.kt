/*
 * Click listener that closes the dialog it was built with, whichever view was clicked.
 */
package com.velvitix.android.view.activities

import android.app.Dialog
import android.view.View

internal class CancelDialogClickListener(
    private val dialog: Dialog
): View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
