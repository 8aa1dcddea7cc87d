/*
 * Dialog button listener whose onClick does nothing; the companion holds one shared instance, used
 * for cancel buttons.
 */
package com.velvitix.android.view.activities

import android.content.DialogInterface

internal class CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        //do nothing
    }

    companion object{
        val instance=CancelClickListener()
    }

}
