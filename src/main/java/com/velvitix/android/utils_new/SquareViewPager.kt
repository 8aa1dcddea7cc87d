/*
 * ViewPager measured with its width spec reused as the height spec, so its height follows the same
 * constraint as its width.
 */
package com.velvitix.android.utils_new

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class SquareViewPager : ViewPager {
    constructor(context: Context) : super(context)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
