/*
 * Lists icebreaker bookmarks from a ChatFragViewModel shared with the parent fragment, allowing
 * edits but not deletion. Each emission of the icebreaker LiveData builds a fresh adapter, and an
 * edit writes the chosen bookmark into the shared bookMarkText.
 */
package com.velvitix.android.view.fragments.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvitix.android.Adapters.RecyclerAdapter.UserBookMarkAdapter
import com.velvitix.android.R
import com.velvitix.android.utils_new.EmptyRecyclerView
import com.velvitix.android.viewModel.ChatFragViewModel

class IceBreakersBookMarkFrag : Fragment() {

    /**
     * Scoped to the parent fragment, so fragments under the same parent share one instance; the
     * first access, in onViewCreated, throws if there is no parent fragment.
     */
    private val chatFragViewModel: ChatFragViewModel by lazy {
        ViewModelProvider(parentFragment!!).get(ChatFragViewModel::class.java)
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
                R.layout.fragment_bookmark_n_icebreakers, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val linearLayoutManager = LinearLayoutManager(context)

        // Visibility is set once here and no empty view is attached, so the placeholder text stays
        // hidden even for an empty list.
        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView_frg_bookmarkIcebreakers).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.textView_BookmarkIcebreakersFrag_null).visibility =
            View.GONE

        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView_frg_bookmarkIcebreakers).layoutManager =
            linearLayoutManager

        // Loads bookmarks into the shared ViewModel, and this fragment then observes only the
        // icebreaker LiveData.
        chatFragViewModel.getAllUserBookMark()

        // Tied to viewLifecycleOwner, so the observer is removed with the view, and every emission
        // replaces the adapter.
        chatFragViewModel.getIceBreakerBookMarkMessage().observe(viewLifecycleOwner, { message ->


            val userBookMarkAdapter = UserBookMarkAdapter(
                message,
                editBookMarkPopUp = { bookMark ->
                    chatFragViewModel.bookMarkText.value = bookMark
                },
                deleteBookMark = {
                    //no need to use this in icebreaker bookMark fragment
                    // as delete function is not allowed for icebreakers
                })

            // using empty recyclerView
            requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView_frg_bookmarkIcebreakers).adapter =
                userBookMarkAdapter


        })

    }


}
