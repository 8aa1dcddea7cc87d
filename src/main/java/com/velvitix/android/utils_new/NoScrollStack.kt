/*
 * Forwards the three standard view constructors to CardStackView and adds no behavior, so it acts
 * exactly like its parent when inflated.
 */
package com.velvitix.android.utils_new

import android.content.Context
import android.util.AttributeSet
import com.yuyakaido.android.cardstackview.CardStackView

class NoScrollStack : CardStackView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
}
