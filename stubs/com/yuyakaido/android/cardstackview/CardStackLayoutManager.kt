// Stand-in for the card stack view (com.yuyakaido.android.cardstackview, not served), written for this app: lays out
// up to visibleCount cards from topPosition, each one below the top shifted by translationInterval dp toward
// stackFrom. A drag moves the top card; released past a third of the view's width (or height) it is swiped away.
package com.yuyakaido.android.cardstackview

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class CardStackLayoutManager(context: Context?) : RecyclerView.LayoutManager() {
    private val density = context?.resources?.displayMetrics?.density ?: 1f
    private var stackFrom = StackFrom.None
    private var visibleCount = 3
    private var translationInterval = 8f
    private var canScrollHorizontal = true
    private var canScrollVertical = true
    private var dragX = 0
    private var dragY = 0

    private var swipeSetting = SwipeAnimationSetting.Builder().build()

    /** The adapter position of the top card. */
    var topPosition = 0
        private set

    fun setStackFrom(stackFrom: StackFrom) { this.stackFrom = stackFrom; requestLayout() }
    fun setVisibleCount(visibleCount: Int) { require(visibleCount >= 1) { "VisibleCount must be greater than 0." }; this.visibleCount = visibleCount; requestLayout() }
    fun setTranslationInterval(translationInterval: Float) { require(translationInterval >= 0f) { "TranslationInterval must be greater than or equal 0.0f" }; this.translationInterval = translationInterval; requestLayout() }
    fun setCanScrollHorizontal(canScrollHorizontal: Boolean) { this.canScrollHorizontal = canScrollHorizontal }
    fun setCanScrollVertical(canScrollVertical: Boolean) { this.canScrollVertical = canScrollVertical }
    /**
     * The setting is only stored here, because this stub has no programmatic swipe. The library
     * applies the direction, duration and interpolator when CardStackView.swipe() runs.
     */
    fun setSwipeAnimationSetting(setting: SwipeAnimationSetting) { swipeSetting = setting }

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        if (topPosition >= state.itemCount) topPosition = maxOf(0, state.itemCount - 1)
        val count = minOf(visibleCount, state.itemCount - topPosition)
        val (sx, sy) = when (stackFrom) {
            StackFrom.None -> 0 to 0
            StackFrom.Top -> 0 to -1
            StackFrom.TopAndLeft -> -1 to -1
            StackFrom.TopAndRight -> 1 to -1
            StackFrom.Bottom -> 0 to 1
            StackFrom.BottomAndLeft -> -1 to 1
            StackFrom.BottomAndRight -> 1 to 1
            StackFrom.Left -> -1 to 0
            StackFrom.Right -> 1 to 0
        }
        for (i in count - 1 downTo 0) { // the top card is added last, so it is drawn over the others
            val view = recycler.getViewForPosition(topPosition + i)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            layoutDecoratedWithMargins(view, paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
            val shift = i * translationInterval * density
            view.translationX = sx * shift + if (i == 0) dragX.toFloat() else 0f
            view.translationY = sy * shift + if (i == 0) dragY.toFloat() else 0f
        }
    }

    override fun canScrollHorizontally() = canScrollHorizontal
    override fun canScrollVertically() = canScrollVertical

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        dragX -= dx
        getChildAt(childCount - 1)?.translationX = dragX.toFloat()
        return dx
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        dragY -= dy
        getChildAt(childCount - 1)?.translationY = dragY.toFloat()
        return dy
    }

    override fun onScrollStateChanged(state: Int) {
        if (state != RecyclerView.SCROLL_STATE_IDLE) return
        // The threshold is fixed at a third of the view's size. The library's swipe threshold can
        // be set (0.3 by default), and on a swipe the library animates the card out and notifies
        // its CardStackListener. This stub does neither.
        if (abs(dragX) > width / 3 || abs(dragY) > height / 3) topPosition++
        dragX = 0
        dragY = 0
        requestLayout()
    }
}
