/*
 * Click listener that dismisses the dialog it holds whenever the attached view is clicked.
 */
package com.velvitix.android.view.activities

import android.app.Dialog
import android.view.View

internal class CloseDialogClickListener(
    private val dialog: Dialog
): View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
