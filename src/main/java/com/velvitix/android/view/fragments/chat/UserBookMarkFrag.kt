/*
 * Lists the user's own bookmarks from a ChatFragViewModel shared with the parent fragment,
 * offering edit and delete on each entry. Every emission of the user bookmark LiveData builds a
 * new adapter. An edit writes the bookmark into the shared bookMarkText, and a delete asks for
 * confirmation before the ViewModel removes it. The layout and view IDs are the same ones
 * IceBreakersBookMarkFrag inflates.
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
import com.velvitix.android.utils_new.showAlertDialog
import com.velvitix.android.viewModel.ChatFragViewModel

class UserBookMarkFrag : Fragment() {

    /**
     * Resolved lazily from the parent fragment, so it is shared with sibling fragments and throws
     * on first access if no parent fragment exists.
     */
    private val chatFragViewModel : ChatFragViewModel by lazy{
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

        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView_frg_bookmarkIcebreakers).layoutManager =
                LinearLayoutManager(context)

        // Requests the bookmarks, and results arrive through the observer below, which is removed
        // when the view of viewLifecycleOwner is destroyed.
        chatFragViewModel.getAllUserBookMark()

        chatFragViewModel.getUserBookMarkMessage().observe(viewLifecycleOwner, { message ->

            val userBookMarkAdapter = UserBookMarkAdapter(
                    message,
                    editBookMarkPopUp = { bookMark ->
                        chatFragViewModel.bookMarkText.value = bookMark
                    },
                    deleteBookMark = { bookMarkId ->

                        context?.let {
                            // Skipped when context is null, and the delete runs only inside the
                            // callback passed to showAlertDialog.
                            it.showAlertDialog(getString(R.string.are_you_sure_to_delete_this_bookmark)) {

                                chatFragViewModel.deleteUserBookMark(bookMarkId)

                            }
                        }

                    })

            // using empty recyclerView
            requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView_frg_bookmarkIcebreakers).adapter =
                    userBookMarkAdapter

            // setting empty view
            // when data is empty this textView will appear
            requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView_frg_bookmarkIcebreakers).setEmptyView(
                requireView().findViewById<TextView>(R.id.textView_BookmarkIcebreakersFrag_null))


        })


    }


}
