/*
 * Makes ViewPager pages fade over one another in place instead of sliding.
 */
package com.velvitix.android.Utils.pageTransformer

import android.view.View
import androidx.viewpager.widget.ViewPager

class FadePageTransformer : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        // Offsetting by width times -position cancels the pager's own scroll, so pages stay
        // stacked; for example, position 0.5 on a 1000px page gives -500.
        view.translationX = view.width * -position
        // Pages a full page or more away are hidden.
        if (position <= -1.0f || position >= 1.0f) {
            view.alpha = 0.0f
        } else {
            if (position == 0.0f) {
                view.alpha = 1.0f
            } else {
                // Alpha falls linearly with distance; position 0.25 gives alpha 0.75.
                view.alpha = 1.0f-Math.abs(position);
            }
        }
    }
}
