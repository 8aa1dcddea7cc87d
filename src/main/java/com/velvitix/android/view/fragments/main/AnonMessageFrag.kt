/*
 * Shows a searchable, paged list of friends and lets the user act on each entry. Nothing loads
 * until the activity-scoped navigation selection first becomes the anonymous message item; that is
 * when the fetch starts and the paged list is observed. Each delivered page sets the toolbar's
 * scroll behaviour and whether the search bar shows. The search box feeds the view model's query,
 * and the view model's loading flag drives a dialog. Tapping a friend stores it in the session
 * component and opens the private reply screen.
 */
package com.velvitix.android.view.fragments.main

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.facebook.CallbackManager
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.auth.FirebaseAuth
import com.velvitix.android.R
import com.velvitix.android.utils_new.EmptyRecyclerView
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.hideKeyboard
import com.velvitix.android.utils_new.isFacebookLoggedIn
import com.velvitix.android.utils_new.selectBottomNav
import com.velvitix.android.view.activities.MainActivity
import com.velvitix.android.view.activities.anonMessage.MyMessageActivity
import com.velvitix.android.view.activities.anonMessage.PrivateReplyActivity
import app.res.id.ResourceIds
import app.feed.adapter.FriendsAdapter
import app.friends.model.Friend
import app.viewmodel.FriendsViewModel
import app.viewmodel.PresenceViewModel

class AnonMessageFrag : Fragment() {

    /**
     * Fragment-scoped view model that holds the search query, the paged friends list and the
     * loading flag used below.
     */
    private val messageViewModel: FriendsViewModel by lazy {
        ViewModelProvider(this).get(FriendsViewModel::class.java)
    }

    private val firebaseAuth: FirebaseAuth by lazy {
        FirebaseAuth.getInstance()
    }

    private val callbackManager by lazy {
        CallbackManager.Factory.create()
    }

    /**
     * Scoped to the host activity so the selected bottom-navigation item is shared; activity!!
     * requires the fragment to be attached when this is first read in onCreate.
     */
    private val activityViewModel: PresenceViewModel by lazy {
        ViewModelProvider(activity!!).get(PresenceViewModel::class.java)
    }

    /**
     * Created on first use; shown and dismissed by the loading observer and dismissed again in
     * onPause.
     */
    private val contextHelper: LoadingDialog by lazy {
        LoadingDialog(context!!)
    }

    /**
     * The first callback writes the chosen type onto the friend and persists it through the view
     * model; the second clears chat data and stores the friend before starting
     * PrivateReplyActivity.
     */
    private val adapter: FriendsAdapter by lazy {
        FriendsAdapter(Glide.with(this), requireContext(), { type, friend ->
            friend.type = type
            messageViewModel.updateFriend(friend)
        }, {
            ServiceLocator.sessionComponent.setChatData(null)
            ServiceLocator.sessionComponent.setFriendsData(it)
            startActivity(Intent(context, PrivateReplyActivity::class.java))
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to the fragment's lifecycle, not the view's, so it keeps firing on every navigation
        // change while the fragment exists; only the anonymous message item acts.
        activityViewModel.selectedNavItem.observe(this, Observer<Int> {
            if (it != null && it == R.id.action_anonMessage) {
                // Load the list only once, when nobody observes it yet
                if (!messageViewModel.friendsList.hasObservers()) {
                    // The query is reset before fetching so the first load starts from an empty
                    // search.
                    messageViewModel.searchQuery.value = ""
                    messageViewModel.fetchFriends()
                    // Pins the toolbar and hides an empty search bar until the first page arrives.
                    updateToolbarLayout(false)
                    messageViewModel.friendsList.observe(this, Observer<PagedList<Friend>> {
                        adapter.submitList(it)
                        // A non-empty list enables collapsing; with 0 friends the scroll flags
                        // become 0 and the search bar hides unless a query is typed.
                        updateToolbarLayout(it.size != 0)
                        // An empty list while Facebook is not logged in is when the connect prompt
                        // shows, so its view is logged.
                        if (it.isEmpty() && !isFacebookLoggedIn()) {
                            ServiceLocator.appComponent.logEvent(
                                "fb_connect_view",
                                null
                            )
                        }
                    })
                }
            }
        })
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.context?.let {
            val wrapper = LocaleWrapper()
            wrapper.wrapWithLocale(it, ServiceLocator.sessionComponent.language)
        }
        return inflater.inflate(R.layout.fragment_anon_message, container, false)
    }

    override fun onPause() {
        super.onPause()
        // The dialog is dismissed here so it does not stay up while the fragment is paused; the
        // soft input mode set in onResume is reset.
        contextHelper.dismissDialog()
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams
                .SOFT_INPUT_STATE_UNSPECIFIED
        )
    }

    override fun onResume() {
        super.onResume()
        activity?.let {
            it.selectBottomNav(true)
        }

        // Pan mode is set only while this fragment is resumed and is undone in onPause.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_PAN
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logged on every view creation, including recreation after returning to this screen.
        ServiceLocator.appComponent.logEvent("switch_to_anonymous", null)
        this.context?.let {
            val wrapper = LocaleWrapper()
            wrapper.wrapWithLocale(it, ServiceLocator.sessionComponent.language)
        }
        // Matches the query to the new, empty search box.
        messageViewModel.searchQuery.value = ""

        requireView().findViewById<AppCompatButton>(ResourceIds.button_friendsEmptyView_connectFacebook)
            .setOnClickListener {
                val main = activity as MainActivity?
                if (main != null) {
                    main.loginWithFacebook()
                }
            }
        requireView().findViewById<EmptyRecyclerView>(ResourceIds.recyclerView_anonMessageFrag_recycler).apply {
            adapter = this@AnonMessageFrag.adapter
            // A layout manager that is already set is kept.
            if (this.layoutManager == null) {
                this.layoutManager = LinearLayoutManager(this@AnonMessageFrag.context)
            }
        }
        // currentList is null until the first submitList, so this only logs when an empty list was
        // already delivered, as when the view is recreated.
        if (adapter.currentList != null && adapter.currentList!!.size == 0 && !isFacebookLoggedIn()) {
            ServiceLocator.appComponent.logEvent("fb_connect_view", null)
        }
        // Observed with the view's lifecycle so it stops with the view; null values are ignored.
        messageViewModel.loading.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it) contextHelper.showDialog(true)
                else contextHelper.dismissDialog()
            }
        })

        // The empty views are offset by the toolbar height read after the first layout pass.
        view.post {
            // Skips the update if the view was destroyed or replaced before the posted runnable
            // ran.
            if (this.view === view) updateEmptyViewMargins()
        }
        // The empty view is chosen by login state once per view creation; the shown code does not
        // switch it later.
        if (isFacebookLoggedIn()) {
            requireView().findViewById<EmptyRecyclerView>(ResourceIds.recyclerView_anonMessageFrag_recycler).setEmptyView(
                requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ResourceIds.constraintLayout_friendsEmptyViewConnected_parent)
            )
        } else {
            requireView().findViewById<EmptyRecyclerView>(ResourceIds.recyclerView_anonMessageFrag_recycler).setEmptyView(
                requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ResourceIds.constraintLayout_friendsEmptyView_parent)
            )
        }

        // Clearing the text fires afterTextChanged, which sets the query to "" and hides this
        // button.
        requireView().findViewById<AppCompatImageView>(ResourceIds.imageView_searchActivity_clear)
            .setOnClickListener { clickedView ->
                activity?.let {
                    it.hideKeyboard(clickedView)
                }
                requireView().findViewById<AppCompatEditText>(ResourceIds.searchView_searchActivity_search)
                    .setText("")
            }

        requireView().findViewById<AppCompatEditText>(ResourceIds.searchView_searchActivity_search).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    // Every edit pushes the full text to the query; the clear icon shows only for
                    // non-empty text, so null or "" gives GONE.
                    messageViewModel.searchQuery.value = editable.toString()
                    (this@AnonMessageFrag.view?.findViewById<ImageView>(ResourceIds.imageView_searchActivity_clear))?.also {
                        it.visibility =
                            if (editable != null) if (editable.isEmpty()) View.GONE else View.VISIBLE else View.GONE
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

        // The listener gets the fragment's root view to find the navigation controller.
        requireView().findViewById<TextView>(ResourceIds.textView_anonMessageFrag_shareProfile)
            .setOnClickListener(
                ShareProfileClickListener(view)
            )
        requireView().findViewById<TextView>(ResourceIds.textView_anonMessageFrag_myMessages)
            .setOnClickListener {
                val intent = Intent(context, MyMessageActivity::class.java)
                startActivity(intent)
            }
    }

    /**
     * With expanded true the toolbar scrolls away with the list and re-enters collapsed; false
     * clears the flags so it stays pinned.
     */
    private fun updateToolbarLayout(expanded: Boolean) {
        val toolBarLayout =
            requireView().findViewById<FrameLayout>(ResourceIds.collapsingToolbar_anonMessageFrag_toolbar)

        val params =
            requireView().findViewById<FrameLayout>(ResourceIds.collapsingToolbar_anonMessageFrag_toolbar).layoutParams as AppBarLayout.LayoutParams

        if (expanded) {
            params.scrollFlags =
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED
        } else {
            params.scrollFlags = 0
        }
        // The params are assigned back so the new scroll flags take effect.
        toolBarLayout.layoutParams = params

        // The search bar stays visible while the list is shown or a query is typed
        requireView().findViewById<LinearLayout>(ResourceIds.linearLayout_anonMessageFrag_serachContainer)
            .apply {
                // GONE only when collapsed and the box is empty; for example an empty result for
                // "ab" keeps the bar so the query can be edited.
                this.visibility = if (!expanded && requireView().findViewById<AppCompatEditText>(
                        ResourceIds.searchView_searchActivity_search
                    ).text.isNullOrEmpty()
                ) View.GONE else View.VISIBLE
            }
    }

    /**
     * Pushes both empty views below the toolbar by its current height; that height is 0 before the
     * first layout, which is why onViewCreated posts this call.
     */
    private fun updateEmptyViewMargins() {
        requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ResourceIds.constraintLayout_friendsEmptyView_parent).also { searchView ->
            val layoutParams =
                searchView.layoutParams as CoordinatorLayout.LayoutParams
            layoutParams.topMargin =
                requireView().findViewById<FrameLayout>(ResourceIds.collapsingToolbar_anonMessageFrag_toolbar).height
            searchView.layoutParams = layoutParams
        }
        requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ResourceIds.constraintLayout_friendsEmptyViewConnected_parent).also { searchView ->
            val layoutParams =
                searchView.layoutParams as CoordinatorLayout.LayoutParams
            layoutParams.topMargin =
                requireView().findViewById<FrameLayout>(ResourceIds.collapsingToolbar_anonMessageFrag_toolbar).height
            searchView.layoutParams = layoutParams
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
