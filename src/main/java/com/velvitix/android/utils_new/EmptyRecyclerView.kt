package com.velvitix.android.utils_new

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Empty Recycler View
 */
class EmptyRecyclerView : RecyclerView {

    /**
     * Class's properties
     * [emptyCount] The exact number of items that should be shown as empty
     * [emptyView] The view container that should be shown as empty state
     * [observer] Observer on the data set (recycler view data set)
     */
    private var emptyCount: Int = 0
    private var emptyView: View? = null
    private val observer = EmptyDataObserver()

    /**
     * Constructor(s)
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Update the empty state of the view when the data set is changed
     */
    private fun updateEmptyState() {
        // Does nothing while no empty view is set, so the recycler's own visibility is left
        // untouched.
        emptyView?.apply {
            // The empty view is shown when there is no adapter or the item count equals the empty count
            val emptyViewVisibility = if ((adapter?.itemCount ?: emptyCount) == emptyCount) View.VISIBLE else View.GONE

            // Here is responsible for showing or hiding on the passed container
            visibility = emptyViewVisibility
            // The recycler is shown exactly when the empty view is hidden. For example, with
            // emptyCount 1 and one item, the empty view shows and the list is hidden.
            this@EmptyRecyclerView.visibility =
                if ((adapter?.itemCount ?: emptyCount) == emptyCount) View.GONE else View.VISIBLE
        }
    }

    /**
     * Override setter for recycler view adapter
     */
    override fun setAdapter(adapter: Adapter<*>?) {
        // Store current adapter
        val oldAdapter = this.adapter

        // Call the super setter
        super.setAdapter(adapter)

        // The old adapter is read before super replaces it so that its observer can be removed
        // here. Otherwise it would keep updating this view.
        oldAdapter?.unregisterAdapterDataObserver(observer)
        // Visibility is not recalculated here. It updates on the next data change or setEmptyView
        // call.
        adapter?.registerAdapterDataObserver(observer)
    }

    /**
     * Set the exact number of elements that should appear in the recycler view
     * to be shown as empty state
     *
     * @param emptyCount (Int) number of items
     */
    fun setEmptyCount(emptyCount: Int) {
        // Takes effect only on the next update, because it does not refresh visibility itself.
        this.emptyCount = emptyCount
    }

    /**
     * Set an empty state to the recycler view
     *
     * @param emptyView the view that should appear when empty state
     */
    fun setEmptyView(emptyView: View) {
        this.emptyView = emptyView
        updateEmptyState()
    }

    /**
     * Item changes and moves keep the count the same, so only reset, insert and remove trigger an
     * update.
     */
    private inner class EmptyDataObserver : AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            updateEmptyState()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            updateEmptyState()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            updateEmptyState()
        }
    }
}
