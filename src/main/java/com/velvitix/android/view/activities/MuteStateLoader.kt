/*
 * Reads a speaker's current mute state through the room view model and shows it as the selected
 * state of the mute button in a bottom sheet.
 */
package com.velvitix.android.view.activities

import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.res.id.ResourceIds

class MuteStateLoader(
	private val dialog: BottomSheetDialog,
	private val anchorView: View,
	private val activity: RoomActivity,
	private val firstFlag: Boolean,
	private val secondFlag: Boolean,
	private val speakerId: String?
) {
	/**
	 * A null speaker id is looked up as an empty string, and if no speaker comes back the button
	 * is left unchanged.
	 */
	suspend fun load() {
		val speaker = RoomActivity.getRoomViewModelFor(activity)
			.fetchSpeaker(speakerId.orEmpty())
		speaker?.let {
			// View changes must run on the UI thread, and this suspend function can resume on any
			// thread.
			activity.runOnUiThread {
				dialog.findViewById<AppCompatImageButton>(ResourceIds.bt_speakerAction_mute)?.let { mute ->
					mute.isSelected = it.isMute
				}
			}
		}
	}
}
