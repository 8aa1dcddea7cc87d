package com.velvitix.android.view.activities

import android.view.MotionEvent
import android.view.View

// Consumes every touch so the pager cannot be swiped by hand
internal class NoOpTouchListener : View.OnTouchListener {
    /**
     * Returning true consumes the touch; pages change only through scheduleInfoSlide.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        return true
    }
    companion object{
        val instance=NoOpTouchListener()
    }
}
