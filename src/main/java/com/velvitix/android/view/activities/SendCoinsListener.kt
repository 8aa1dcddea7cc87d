/*
 * When the user confirms, passes the target user and the amount currently held in the shared
 * IntRef to the activity's final gift dialog, then closes the bottom sheet.
 */
package com.velvitix.android.view.activities

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

class SendCoinsListener(
	private val dialog: BottomSheetDialog,
	private val anchorView: View,
	private val selectedCoins: Ref.IntRef,
	private val activity: RoomActivity,
	private val userId: String
) : View.OnClickListener {
	override fun onClick(view: View?) {
		RoomActivity.showFinalGiftDialogFor(
			activity,
			userId,
			selectedCoins.element
		)
		dialog.dismiss()
	}
}
