/*
 * Shared dialog button handler that closes the dialog whichever button is pressed.
 */
package com.velvitix.android.Utils

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
