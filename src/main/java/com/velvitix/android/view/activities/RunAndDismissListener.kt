/*
 * On click, opens the activity's earn-more-coins dialog and then closes the current dialog.
 */
package com.velvitix.android.view.activities

import android.app.Dialog
import android.view.View
import com.velvitix.android.utils_new.showEarnMoreCoinsDialog

class RunAndDismissListener(
	private val dialog: Dialog,
	private val activity: RoomActivity
) : View.OnClickListener {
	override fun onClick(view: View?) {
		activity.showEarnMoreCoinsDialog()
		dialog.dismiss()
	}
}
