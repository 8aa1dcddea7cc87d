/*
 * A ViewPager that takes no touch input, so pages change only when code selects them. It also
 * swaps in a decelerating scroller so every page change lasts the same 350 ms. Both constructors
 * install that scroller when the view is created.
 */
package com.velvitix.android.Utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

class NonSwipeableViewPager : ViewPager {

    constructor(context: Context) : super(context) {
        setMyScroller()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setMyScroller()
    }

    inner class MyScroller(context: Context) : Scroller(
        context
        , DecelerateInterpolator()
    ) {

        // Ignores the requested duration and always scrolls for 350 ms
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, 350)
        }
    }

    /**
     * Never intercepting and never consuming touches (here and in onTouchEvent) turns swiping off
     * entirely.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    // Replaces ViewPager's private scroller through reflection
    private fun setMyScroller() {
        try {
            val viewpager = ViewPager::class.java.getDeclaredField("mScroller")
            viewpager.setAccessible(true)
            viewpager.set(this, MyScroller(context!!))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
