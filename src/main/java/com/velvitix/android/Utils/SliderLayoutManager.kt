/*
 * A vertical LinearLayoutManager that makes its list behave like a picker wheel. A
 * LinearSnapHelper settles the nearest item at the centre. After every layout pass and scroll
 * step, each child is scaled by its distance from the middle. When scrolling goes idle, the layout
 * position of the child closest to the centre goes to itemSelectedListener. The RecyclerView
 * reference is captured in onAttachedToWindow and then dereferenced with !!, so selection and
 * centring need the manager to be attached first.
 */
package com.velvitix.android.Utils

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs
import kotlin.math.sqrt

class SliderLayoutManager(val context: Context?, val itemSelectedListener: (Int) -> Unit) : LinearLayoutManager(context) {
    private var recyclerView: RecyclerView? = null

    private val snapHelper = LinearSnapHelper()

    /**
     * Vertical midpoint in the list's own coordinates, the same ones its children use. For
     * example, a height of 400 gives 200.
     */
    private val recyclerViewCenterY: Int
        get() = recyclerView!!.height / 2

    /**
     * Keeps the view for the centre and selection lookups and lets the snap helper drive fling and
     * settle behaviour.
     */
    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
        snapHelper.attachToRecyclerView(recyclerView)
    }

    override fun onLayoutChildren(
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ) {
        super.onLayoutChildren(recycler, state)
        // Scaling runs after the base layout, so children have their final bounds when distances
        // are measured.
        scaleDownView()
    }

    override fun scrollVerticallyBy(
        dy: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): Int {
        val scrolled = super.scrollVerticallyBy(dy, recycler, state)
        // Rescales after every scroll step, so the size change tracks the finger continuously.
        scaleDownView()
        return scrolled
    }

    // Shrinks each child the further its centre lies from the middle of the layout
    private fun scaleDownView() {
        val mid = height / 2f
        // The range includes childCount, and getChildAt returns null for that index, which the
        // null check skips.
        for (i in 0..childCount) {
            if (getChildAt(i) != null) {
                val child = getChildAt(i)
                val childMid = (getDecoratedTop(
                    child!!
                ) + getDecoratedBottom(child)) / 2f
                // Scale is 1 minus the square root of the distance as a fraction of height, times
                // 0.99. For height 400 and a child centred at 300, 100/400 = 0.25, its square root
                // is 0.5, and 0.5 × 0.99 gives a scale of 0.505. A centred child keeps scale 1.
                val d = 1f - sqrt((abs(mid - childMid) / height).toDouble()).toFloat() * 0.99f
                child.scaleX = d
                child.scaleY = d
            }
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            val recyclerViewCenterY = recyclerViewCenterY.toFloat()
            // Starting at the full height means any child nearer than that replaces it. If no
            // child is found, position stays -1 and -1 is passed to the listener.
            var minDistance: Int = recyclerView!!.height
            var position = -1
            for (i in 0..recyclerView!!.childCount) {
                if (getChildAt(i) != null) {
                    val child = recyclerView!!.getChildAt(i)
                    // The centre is the bottom plus half the negative height. For top 100 and
                    // bottom 300, this gives 300 + (-200)/2 = 200.
                    val childCenterY = getDecoratedBottom(
                        child!!
                    ) + (getDecoratedTop(
                        child
                    ) - getDecoratedBottom(child)) / 2
                    val distance =
                        Math.abs(childCenterY - recyclerViewCenterY)
                    if (distance < minDistance) {
                        minDistance = distance.toInt()
                        position = recyclerView!!.getChildLayoutPosition(child)
                    }
                }
            }
            itemSelectedListener(position)
        }
    }

}
