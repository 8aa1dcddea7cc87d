/*
 * A base class for swipe callbacks in which only onRightClicked can be overridden.
 */
package com.velvitix.android.Utils

abstract class SwipeControllerActions {
    open fun onRightClicked(position: Int) {}
    fun onLeftClicked(position: Int) {}
}
