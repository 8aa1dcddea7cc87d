/*
 * ViewPager that refuses all touch input and, through reflection in both constructors, replaces
 * its scroller with one of fixed speed, so pages move only when code changes the current item.
 */
package com.velvitix.android.utils_new

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

class NonSwipeableViewPagerStories : ViewPager {
    constructor(context: Context) : super(context) {
        initScroller()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initScroller()
    }

    /**
     * Any failure to find or write the private field is printed and leaves the stock scroller, so
     * paging still works with default timing.
     */
    private fun initScroller() {
        try {
            val viewPagerClass: Class<*> = ViewPager::class.java
            // "mScroller" is the name of ViewPager's private scroller field
            val scrollerField = viewPagerClass.getDeclaredField("mScroller")
            scrollerField!! .isAccessible = true
            val scroller: Scroller = FixedScroller(context)
            scrollerField.set(this, scroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * False here and in onTouchEvent lets swipes pass through without ever dragging the pager.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    internal inner class FixedScroller : Scroller {
        constructor(context: Context) : super(context, DecelerateInterpolator())

        /**
         * Ignores the requested duration so every page transition lasts 200 ms.
         */
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, 200)
        }
    }
}
