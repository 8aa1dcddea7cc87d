/*
 * A click handler whose only action is to close the dialog it was given.
 */
package com.velvitix.android.view.activities

import android.app.Dialog
import android.view.View

class DismissOnlyListener(
	private val dialog: Dialog
) : View.OnClickListener {
	override fun onClick(view: View?) {
		dialog.dismiss()
	}
}
