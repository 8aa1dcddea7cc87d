/*
 * Handles a dialog button click: when leaveRoom is set it makes the activity leave the room,
 * otherwise it only closes the dialog.
 */
package com.velvitix.android.view.activities

import android.app.Dialog
import android.view.View

class ConditionalActionListener(
	private val dialog: Dialog,
	private val activity: RoomActivity,
	private val leaveRoom: Boolean
) : View.OnClickListener {
	override fun onClick(view: View?) {
		if (leaveRoom) {
			RoomActivity.leaveRoomFor(activity)
		} else {
			dialog.dismiss()
		}
	}
}
