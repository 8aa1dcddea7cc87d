/*
 * Looks up a speaker by userId from a coroutine and, on success, hands the result plus this holder
 * to a MuteStateRunnable that runs on the activity's UI thread.
 */
package com.velvitix.android.view.activities

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class SpeakerActionHolder(
    private val dialog: BottomSheetDialog,
    val view: View,
    private val activity: NewRoomActivity,
    isAdmin: Boolean,
    isModerator: Boolean,
    private val userId: String?
) {
    // Loads the speaker and, if found, updates the UI on the main thread.
    suspend fun run() {
        // Suspends until fetchSpeaker returns; a null userId is sent as an empty string.
        val selectedSpeaker =
            NewRoomActivity.stompViewModel(activity).fetchSpeaker( userId ?: "")
        // A null speaker ends the call with no UI work.
        if (selectedSpeaker != null) {
            activity.runOnUiThread(
                MuteStateRunnable(
                    selectedSpeaker,
                    this
                )
            )
        }
    }
}
