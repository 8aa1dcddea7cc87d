/*
 * Click listener that marks the session as rated and then closes the dialog.
 */
package com.velvitix.android.view.activities

import android.app.Dialog
import android.view.View
import com.velvitix.android.utils_new.ServiceLocator

internal class DismissAndSaveClickListener(
    private val dialog: Dialog
): View.OnClickListener {
    override fun onClick(view: View?) {
        val sharedViewModel = ServiceLocator.sessionComponent
        // This is stored in the shared session component, so the flag is still set after the
        // dialog is gone.
        sharedViewModel.isRated = true
        dialog.dismiss()
    }
}
