/*
 * Shows the icebreaker bookmarks held by the parent fragment's shared ChatFragViewModel in a
 * vertical list. Once the view exists, it asks the view model to load icebreakers. It then
 * observes the resulting LiveData and builds a new IcebreakerBookmarkAdapter on each emission. The
 * adapter's first callback writes the chosen item into the view model's bookmark LiveData, and its
 * second callback is empty.
 */
package com.velvitix.android.view.fragments.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.adapter.IcebreakerBookmarkAdapter
import app.res.id.ResourceIds
import app.viewmodel.ChatFragViewModel
import com.velvitix.android.R
import com.velvitix.android.utils_new.EmptyRecyclerView

class BookmarkIcebreakersFrag : Fragment() {

    /**
     * Scoped to the parent fragment, so it is the same instance that sibling fragments under that
     * parent get. The lazy lookup throws if this fragment is not hosted inside another fragment.
     */
    private val viewModel: ChatFragViewModel by lazy {
        ViewModelProvider(parentFragment!!).get(ChatFragViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bookmark_n_icebreakers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManger = LinearLayoutManager(context)

        // The list is forced visible and the empty-state text hidden, because this screen never
        // attaches an empty view.
        requireView().findViewById<RecyclerView>(ResourceIds.recyclerView_frg_bookmarkIcebreakers).visibility =
            View.VISIBLE

        requireView().findViewById<TextView>(ResourceIds.textView_BookmarkIcebreakersFrag_null).visibility =
            View.GONE
        requireView().findViewById<RecyclerView>(ResourceIds.recyclerView_frg_bookmarkIcebreakers).layoutManager =
            layoutManger
        viewModel.getAllIceBreakersBookMark()
        viewModel.getIceBreakerBookMarks().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<EmptyRecyclerView>(ResourceIds.recyclerView_frg_bookmarkIcebreakers).adapter =
                IcebreakerBookmarkAdapter(it, {
                    viewModel.getBookMarkLiveData().value = it
                }, {})
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
