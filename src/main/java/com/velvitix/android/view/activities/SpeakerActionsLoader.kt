/*
 * Looks up the speaker entry for the current session user through the room view model and, when
 * one is found, hands it to SpeakerActionsUpdater on the UI thread to reveal the sheet's actions.
 */
package com.velvitix.android.view.activities

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvitix.android.utils_new.ServiceLocator

class SpeakerActionsLoader(
    val dialog: BottomSheetDialog,
    private val view: View,
    private val activity: RoomActivity,
    private val showMute: Boolean,
    private val showFollow: Boolean,
    private val sheetId: String,
) {

    suspend fun load() {
        val viewModel = RoomActivity.getRoomViewModelFor(activity)
        val speaker = viewModel.fetchSpeaker(
            ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: ""
        )

        speaker?.let {
            activity.runOnUiThread(SpeakerActionsUpdater(it, this))
        }
    }
}
