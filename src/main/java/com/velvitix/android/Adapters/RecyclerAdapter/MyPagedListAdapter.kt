/*
 * Serializes list submissions to the paging adapter so only one diff runs at a time. A list
 * submitted while another is still being applied waits in a one-slot queue. When the commit
 * callback fires, only the newest waiting list is submitted.
 */
package com.velvitix.android.Adapters.RecyclerAdapter

import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import java.util.LinkedList
import java.util.Queue

abstract class MyPagedListAdapter<T : Any, VH : RecyclerView.ViewHolder>
    (diffCallback: DiffUtil.ItemCallback<T>)
    : PagedListAdapter<T, VH>(diffCallback) {

    var submitting: Boolean = false
    val latestPage: Queue<PagedList<T>?> = LinkedList<PagedList<T>?>()

    override fun submitList(pagedList: PagedList<T>?) {
        synchronized(this) {
            // Clearing first keeps at most one pending list, so any older waiting list is dropped.
            latestPage.clear()
            latestPage.add(pagedList)
            submitFromLatest()
        }
    }

    fun submitFromLatest() {
        synchronized(this) {
            if (!submitting) {
                submitting = true
                super.submitList(latestPage.poll(), runnable)
            }
        }
    }

    /**
     * Commit callback passed with every submission; `this` here is the adapter, so it shares the
     * same lock as submitList.
     */
    val runnable = Runnable {
        synchronized(this) {
            submitting = false
            if (latestPage.size > 0) {
                submitFromLatest()
            }
        }
    }
}
