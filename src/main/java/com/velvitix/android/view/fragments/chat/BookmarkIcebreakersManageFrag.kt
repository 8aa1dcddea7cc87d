/*
 * Lists the user's own bookmarks from the parent fragment's shared ChatFragViewModel, using the
 * same layout as the icebreaker list. It triggers a load, then observes the user bookmark LiveData
 * and replaces the adapter on every emission. The adapter's first callback publishes the chosen
 * bookmark through the shared bookmark LiveData. The second callback shows a confirmation dialog
 * and only then calls deleteMessage on the view model.
 */
package com.velvitix.android.view.fragments.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.velvitix.android.utils_new.showAlertDialog

class BookmarkIcebreakersManageFrag : Fragment() {

    private val viewModel: ChatFragViewModel by lazy {
        // Parent-scoped, so the bookmark LiveData written below is the same one seen by the parent
        // and its other children. It throws if there is no parent fragment.
        ViewModelProvider(parentFragment!!).get(ChatFragViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_bookmark_n_icebreakers, container, false)


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(ResourceIds.recyclerView_frg_bookmarkIcebreakers).layoutManager =
            LinearLayoutManager(context)
        viewModel.getAllUserBookMark()
        viewModel.getUserBookMarks().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<EmptyRecyclerView>(ResourceIds.recyclerView_frg_bookmarkIcebreakers).adapter =
                IcebreakerBookmarkAdapter(it, {
                    viewModel.getBookMarkLiveData().value = it
                }, {
                    context?.showAlertDialog(
                        getString(R.string.are_you_sure_to_delete_this_bookmark)
                    ){
                        // Runs only when the user confirms the dialog. If the context is null the
                        // dialog is never shown, so nothing is deleted.
                        viewModel.deleteMessage(it)
                    }
                })

            requireView().findViewById<EmptyRecyclerView>(ResourceIds.recyclerView_frg_bookmarkIcebreakers)
                .setEmptyView(requireView().findViewById(ResourceIds.textView_BookmarkIcebreakersFrag_null))
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
