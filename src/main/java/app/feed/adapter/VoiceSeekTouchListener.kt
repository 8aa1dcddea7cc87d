/*
 * A touch filter that blocks touches on the seek bar unless the row was bound as playing.
 */
package app.feed.adapter

import android.view.MotionEvent
import android.view.View

internal class VoiceSeekTouchListener(private val playingState: Boolean) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Returning true consumes the event, so the seek bar never receives it.
        return !playingState
    }
}
