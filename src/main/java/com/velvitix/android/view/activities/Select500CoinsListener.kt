/*
 * One of four coin-choice handlers in a gift bottom sheet. A click writes 500 into the shared
 * IntRef that holds the chosen amount. It then leaves the 500 button as the only selected one by
 * clearing the 100, 200 and 1000 buttons.
 */
package com.velvitix.android.view.activities

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.res.id.ResourceIds
import kotlin.jvm.internal.Ref

class Select500CoinsListener(
	private val dialog: BottomSheetDialog,
	private val anchorView: View,
	private val selectedCoins: Ref.IntRef,
	private val activity: RoomActivity,
	userId: String
) : View.OnClickListener {
	override fun onClick(view: View?) {
		selectedCoins.element = 500
		// A missing 500 button skips every selection change, yet the amount 500 is already stored.
		dialog.findViewById<ConstraintLayout>(ResourceIds.layout_btn_500)?.let { btn500 ->
			dialog.findViewById<ConstraintLayout>(ResourceIds.layout_btn_100)?.isSelected =
				false
			dialog.findViewById<ConstraintLayout>(ResourceIds.layout_btn_200)?.isSelected =
				false
			btn500.isSelected = true
			dialog.findViewById<ConstraintLayout>(ResourceIds.layout_btn_1000)?.isSelected =
				false
		}
	}
}
