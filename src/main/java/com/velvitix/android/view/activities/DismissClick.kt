/*
 * Click listener that reports an empty string to the callback, then dismisses the dialog.
 */
package com.velvitix.android.view.activities

import android.app.Dialog
import android.view.View

private class DismissClick(val callback : (String) -> Unit, val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        callback("")
        dialog.dismiss()
    }
}
