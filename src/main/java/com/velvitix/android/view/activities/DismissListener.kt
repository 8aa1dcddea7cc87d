/*
 * Click handler that closes its dialog and ignores the clicked view.
 */
package com.velvitix.android.view.activities

import android.app.Dialog
import android.view.View

internal class DismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
