/*
 * VideoView whose size comes only from setDimensions, not the parent's measure specs, and which
 * reports a touch as consumed exactly when VideoView's own handler does.
 */
package com.velvitix.android.utils_new

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.VideoView

class VideoViewCustom : VideoView {
    private var touchConsumed = false
    private var height = 0
    private var width = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private fun isTouchConsumed(): Boolean {
        return touchConsumed
    }

    /**
     * Both fields start at 0, so the view measures 0 x 0 until setDimensions runs and another
     * measure pass follows.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(width, height)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_UP -> touchConsumed = isTouchConsumed()
        }
        touchConsumed = super.onTouchEvent(ev)
        isTouchConsumed()
        return touchConsumed
    }

    fun setDimensions(w: Int, h: Int) {
        height = h
        width = w
    }

}
