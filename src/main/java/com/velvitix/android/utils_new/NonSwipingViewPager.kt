package com.velvitix.android.utils_new

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

/**
 * This is a custom view pager which allow the navigation between its tabs, but disallows interaction
 * with the user touch movements. For example: swipe left or right
 */
class NonSwipingViewPager : ViewPager {
    constructor(context: Context) : super(context) {
        initScroller()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initScroller()
    }

    companion object {
        /*
        * Constants
        * [SCROLLER_FIELD_NAME] Name of the private scroller field within ViewPager.class
        */
        private const val SCROLLER_FIELD_NAME = "mScroller"
    }

    /**
     * Replace the pager's scroller with one that changes pages instantly
     */
    private fun initScroller() {
        // If the field lookup or assignment fails, the error is swallowed. The pager then keeps
        // its default animated scroller and leaves no trace.
        try {
            val viewPagerClass: Class<*> = ViewPager::class.java
            val scrollerField = viewPagerClass.declaredFields.firstOrNull { it.name == SCROLLER_FIELD_NAME && it.type == Scroller::class.java } ?: viewPagerClass.declaredFields.first { it.type == Scroller::class.java }
            scrollerField!!.isAccessible = true
            val scroller: Scroller = FixedScroller(context)
            scrollerField.set(this, scroller)
        } catch (e: Exception) {
            /** do nothing */
        }
    }

    /**
     * Children still receive touches, but the pager never claims a drag. Only code such as
     * setCurrentItem changes the page.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    /**
     * Fixed scroller that ignores the requested duration and scrolls without animation
     */
    internal inner class FixedScroller : Scroller {
        constructor(context: Context) : super(context, DecelerateInterpolator())

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            // A zero duration finishes the scroll on its first update, so smooth-scroll requests
            // also jump straight to the target page.
            super.startScroll(startX, startY, dx, dy, 0)
        }
    }
}
