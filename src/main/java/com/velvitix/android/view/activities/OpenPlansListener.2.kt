package com.velvitix.android.view.activities

import android.app.Dialog
import android.content.Intent
import android.view.View
import com.velvitix.android.view.activities.coins_block.PlansAndSubscriptionActivity

class OpenPlansListener(
	private val dialog: Dialog,
	private val activity: RoomActivity
) : View.OnClickListener {
	override fun onClick(view: View?) {
		// Opens the plans screen from the room activity, then closes this dialog.
		activity.startActivity(
			Intent(
				activity,
				PlansAndSubscriptionActivity::class.java
			)
		)
		dialog.dismiss()
	}
}
