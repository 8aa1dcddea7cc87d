/*
 * On click, sends the stored number of coins as a gift to the stored user through the activity,
 * then closes the dialog.
 */
package com.velvitix.android.view.activities

import android.app.Dialog
import android.view.View

class ConfirmAndDismissListener(
	private val dialog: Dialog,
	private val activity: RoomActivity,
	private val coins: Int,
	private val userId: String
) : View.OnClickListener {
	override fun onClick(view: View?) {
		RoomActivity.sendGiftCoinsFor(
			activity,
			userId,
			coins
		)
		dialog.dismiss()
	}
}
