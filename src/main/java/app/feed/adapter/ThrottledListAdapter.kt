/*
 * Keeps at most one pending list and hands lists to the paging adapter one at a time. It waits for
 * each diff to commit before sending the next.
 */
package app.feed.adapter

import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import java.util.LinkedList
import java.util.Queue

/**
 * A throttled paging list adapter.
 */
abstract class ThrottledListAdapter<T, R : RecyclerView.ViewHolder> constructor(
    diffCallback: DiffUtil.ItemCallback<T>
) : PagedListAdapter<T, R>(diffCallback) {

    val pendingUpdates: Queue<PagedList<T>?> = LinkedList()

    override fun submitList(list: PagedList<T>?) {
        synchronized(this) {
            // Clearing first drops any list still waiting, so only the newest submission is
            // applied after the current one.
            pendingUpdates.clear()
            pendingUpdates.add(list)
            drainNext()
        }
    }

    var updating = false

    /**
     * Runs when the paging adapter commits a list. It frees the flag and sends whatever list
     * arrived in the meantime.
     */
    private val drainRunnable: Runnable = Runnable {
        synchronized(this@ThrottledListAdapter) {
            updating = false
            if(pendingUpdates.size>0) drainNext()
        }
    }

    fun drainNext() {
        synchronized(this) {
            if (!updating) {
                updating = true
                super.submitList(pendingUpdates.poll(), drainRunnable)
            }
        }
    }


}
