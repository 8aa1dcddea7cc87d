/*
 * Shared dialog click listener: any button press just dismisses the dialog.
 */
package com.velvitix.android.utils_new

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
