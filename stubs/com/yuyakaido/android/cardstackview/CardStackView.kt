// Stand-in for the card stack view (com.yuyakaido.android.cardstackview, not served), written for this app: a
// RecyclerView whose CardStackLayoutManager shows the first cards of its adapter as a stack; the top card can be
// dragged away (when scrolling is allowed), which brings up the next one.
package com.yuyakaido.android.cardstackview

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Interpolator
import androidx.recyclerview.widget.RecyclerView

open class CardStackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {

    init {
        overScrollMode = OVER_SCROLL_NEVER
    }

    override fun setLayoutManager(layout: LayoutManager?) {
        require(layout is CardStackLayoutManager) { "CardStackView must be set CardStackLayoutManager." }
        super.setLayoutManager(layout)
    }
}

enum class StackFrom { None, Top, TopAndLeft, TopAndRight, Bottom, BottomAndLeft, BottomAndRight, Left, Right }

enum class Direction {
    Left, Right, Top, Bottom;

    companion object {
        @JvmField val HORIZONTAL = listOf(Left, Right)
        @JvmField val VERTICAL = listOf(Top, Bottom)
        @JvmField val FREEDOM = listOf(Left, Right, Top, Bottom)
    }
}

enum class Duration(@JvmField val duration: Int) { Fast(100), Normal(200), Slow(500) }

class SwipeAnimationSetting private constructor(val direction: Direction, val duration: Int, val interpolator: Interpolator?) {
    class Builder {
        private var direction = Direction.Right
        private var duration = Duration.Normal.duration
        private var interpolator: Interpolator? = null
        fun setDirection(direction: Direction): Builder = apply { this.direction = direction }
        fun setDuration(duration: Int): Builder = apply { this.duration = duration }
        fun setInterpolator(interpolator: Interpolator?): Builder = apply { this.interpolator = interpolator }
        fun build() = SwipeAnimationSetting(direction, duration, interpolator)
    }
}
