/*
 * Runnable that marks the mute button in the holder's view as selected exactly when the given
 * JoinSpeaker is muted; the !! throws if the view lacks that button.
 */
package com.velvitix.android.view.activities

import androidx.appcompat.widget.AppCompatImageButton
import com.velvitix.android.R
import app.network.room.JoinSpeaker

class MuteStateRunnable(
    private val speaker: JoinSpeaker,
    private val holder: SpeakerActionHolder,
) : Runnable {

    override fun run() {
        val bt_speakerAction_mute = holder.view.findViewById<AppCompatImageButton>(R.id.bt_speakerAction_mute)
        bt_speakerAction_mute!!.isSelected = speaker.isMute
    }
}
