/*
 * Vertical linear layout manager that shrinks each visible item by its distance from the list's
 * middle and attaches a LinearSnapHelper that snaps an item to center. Scaling is recomputed after
 * every layout pass and vertical scroll; when scrolling settles, the adapter position of the child
 * closest to center goes to the listener. The RecyclerView reference is set only in
 * onAttachedToWindow, which must run before centerY or the idle callback is used.
 */
package com.velvitix.android.utils_new

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.sqrt

class SliderLayoutManager(context: Context?, private val itemSelectedListener: (Int) -> Unit) :
    LinearLayoutManager(context) {

    private var recyclerView: RecyclerView? = null

    private val snapHelper = androidx.recyclerview.widget.LinearSnapHelper()

    // calculate center of y axis.
    private val centerY: Int
        get() {
            val negativeHeight = 0 - recyclerView!!.height
            return negativeHeight / 2 + recyclerView!!.height
        }

    //scale visible views
    private fun scaleChildren() {
        val mid = height / 2.0f
        val childCount = childCount
        for (i in 0..childCount) {
            val child = getChildAt(i) ?: continue
            val childMid = (getDecoratedTop(child) + getDecoratedBottom(child)) / 2.0f
            // Scale is 1 - 0.99 * sqrt(offset / height): with height 1000 and a child middle 250
            // px off center, 1 - 0.99 * 0.5 = 0.505, while a centered child stays at 1.
            var d = Math.abs(mid - childMid) / height
            d = 1 - sqrt(d) * 0.99f
            child!!.scaleX = d.toFloat()
            child.scaleY = d.toFloat()
        }
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
        snapHelper.attachToRecyclerView(view)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
        scaleChildren()
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            val centerY = centerY.toFloat()
            var minDistance = recyclerView!!.height
            // Stays -1 when no child center is nearer than one full height, and that -1 is passed
            // to the listener as is.
            var position = -1
            val childCount = recyclerView!!.childCount
            for (i in 0..childCount) {
                if (getChildAt(i) == null) continue
                val child = recyclerView!!.getChildAt(i)
                val childCenterY =
                    getDecoratedTop(child) + (getDecoratedBottom(child) - getDecoratedTop(child)) / 2
                val distance = Math.abs(childCenterY - centerY)
                if (distance < minDistance) {
                    position = recyclerView!!.getChildLayoutPosition(child)
                    minDistance = distance.toInt()
                }
            }
            itemSelectedListener.invoke(position)
        }
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val scroll = super.scrollVerticallyBy(dy, recycler, state)
        scaleChildren()
        return scroll
    }

}
