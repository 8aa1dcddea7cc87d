/*
 * Singleton click listener that dismisses the clicked dialog, whatever button was pressed.
 */
package com.velvitix.android.utils_new

import android.content.DialogInterface

object CloseDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
