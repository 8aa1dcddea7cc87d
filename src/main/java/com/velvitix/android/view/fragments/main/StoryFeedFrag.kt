/*
 * Shows a paged feed of stories in a view pager and keeps the local feeds list in step with the
 * feed rows that FeedsViewModel exposes through feedsFromDb. Nothing is built until the
 * activity-scoped PresenceViewModel reports the feed navigation item as selected. At that point
 * setupFeedUi resets or clears the stored feeds depending on connectivity, renderPager creates a
 * fresh adapter, and the observers are attached. Paging is driven by the adapter's callbacks:
 * closing a story advances the pager, and reaching the last item makes loadFeed request the next
 * page using that item's feedId as the cursor. Long press and click send report and delete events
 * through applyFeedEvent, and a bottom sheet edits the session feed filter.
 */
package com.velvitix.android.view.fragments.main

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.R
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.NavState
import com.velvitix.android.utils_new.NonSwipeableViewPagerStories
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.VoiceFeedCache
import com.velvitix.android.utils_new.chatevents.PostAction
import com.velvitix.android.utils_new.chatevents.PostType
import com.velvitix.android.utils_new.drawOverlayBottom
import com.velvitix.android.utils_new.decodeBitmapResource
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.livedata.UserCoinsPrefLiveData
import com.velvitix.android.utils_new.resetPlaybackSessions
import com.velvitix.android.utils_new.saveBitmapToUri
import com.velvitix.android.utils_new.setUpdatedCoins
import com.velvitix.android.utils_new.showEndSearchDialog
import com.velvitix.android.utils_new.showPermissionExplanation
import com.velvitix.android.utils_new.showReportDialog
import com.velvitix.android.utils_new.showShareBottomSheet
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.viewToBitmap
import com.velvitix.android.view.activities.coins_block.WalletActivity
import com.velvitix.android.view.activities.createFeed.CreateFeedsActivity
import app.feed.event.request.FeedEventRequest
import com.velvitix.android.data.remote.feed.feedEvents.response.FeedEventResponse
import app.feed.filter.FeedFilterRequest
import app.feed.list.FeedItem
import app.ui.pager.StoriesPagerAdapter
import app.viewmodel.FeedsViewModel
import app.viewmodel.PresenceViewModel
import app.viewmodel.ProfileViewModel

class StoryFeedFrag : Fragment() {

    /**
     * Set when loadFeed starts a request and cleared in that request's observer, so only one page
     * request runs at a time.
     */
    private var feedRequestInFlight: Boolean = false
    /**
     * Replaced on every renderPager call, and null until the first one; the null-safe notify calls
     * do nothing before that.
     */
    private var pagerAdapter: StoriesPagerAdapter? = null
    private var preferenceDialog: BottomSheetDialog? = null
    private val feedViewModel by lazy {
        ViewModelProvider(this).get(FeedsViewModel::class.java)
    }
    private val loadingHelper by lazy {
        LoadingDialog(requireContext())
    }

    private val eventViewModel by lazy {
        ViewModelProvider(this).get(ProfileViewModel::class.java)
    }
    /**
     * Scoped to the activity, so the selected navigation item is shared with the activity;
     * activity!! throws if this is first touched while detached, and its first use is in onCreate.
     */
    private val activityViewModel by lazy {
        ViewModelProvider(activity!!).get(PresenceViewModel::class.java)
    }
    /**
     * Makes setupFeedUi run only once per fragment instance, on the first selection of the feed
     * item.
     */
    private var feedLoaded: Boolean = false
    /**
     * True only while the pager is idle (see the page listener), so story open and close callbacks
     * that arrive mid-swipe are ignored.
     */
    private var visibleToUser: Boolean = true
    /**
     * The cursor of the last page requested; loadFeed refuses to request the same cursor twice in
     * a row.
     */
    private var currentFeedId: String = ""

    /**
     * The list passed to the adapter; every change to it here is followed by notifyDataSetChanged.
     */
    private val feeds = ArrayList<FeedItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first selection of the feed item builds the whole UI; later selections only refresh
        // the adapter, and only when items exist.
        activityViewModel.selectedNavItem.observe(this, androidx.lifecycle.Observer { position ->
            storiesVisible = position == R.id.action_feed
            if (!feedLoaded && position == R.id.action_feed) {
                feedLoaded = true
                setupFeedUi()
            }else if(position == R.id.action_feed && feeds.isNotEmpty()){
                pagerAdapter?.notifyDataSetChanged()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_story_feed, container, false)


    override fun onPause() {
        super.onPause()
        // Dismissing here keeps a loading dialog from a pending delete or report from staying up
        // once the screen is no longer in the foreground.
        loadingHelper.dismissDialog()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, while the event in onViewCreated goes through a different logger
        // and fires once per created view.
        ServiceLocator.appEventsLogger.logEvent("switch_to_feed")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ServiceLocator.appComponent.logEvent("switch_to_feed", null)

        val fragmentContext: Context? = this.context
        fragmentContext?.let {
            val localeWrapper = LocaleWrapper()
            localeWrapper.wrapWithLocale(it, ServiceLocator.sessionComponent.language)
        }

        // Shows the stored coin value right away; the observer below replaces it whenever the
        // "user_coins_data" preference changes, and stops with the view lifecycle.
        requireView().findViewById<TextView>(R.id.tv_my_coins_feeds).setUpdatedCoins(ServiceLocator.sessionComponent.userCoinsData)

        UserCoinsPrefLiveData(ServiceLocator.sessionComponent.userPrefs, "user_coins_data")
                .observe(viewLifecycleOwner, Observer {
                    requireView().findViewById<TextView>(R.id.tv_my_coins_feeds).setUpdatedCoins(it)
                })

        requireView().findViewById<ConstraintLayout>(R.id.layout_my_coins_feeds).setOnClickListener {
            startActivity(Intent(activity, WalletActivity::class.java))
        }

        requireView().findViewById<TextView>(R.id.textView_feedNewFrag_createFeed).setOnClickListener {
            val intent = Intent(activity, CreateFeedsActivity::class.java)
            // Started from the activity, so the result for request code 200 goes to the activity
            // and not to this fragment.
            activity?.startActivityForResult(intent, 200)
        }
        requireView().findViewById<AppCompatImageView>(R.id.imagevIew_feedNewFrag_preference).setOnClickListener {
            ServiceLocator.appComponent.logEvent("on_click_filter", null)
            showPreferenceSheet()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
    }

    /**
     * A delete first asks for confirmation, while a report first collects text in a dialog; both
     * send a lowercased PostAction name with the item's feedId. Only the delete passes
     * unencryptedId on, so only a successful delete makes applyFeedEvent reload that user.
     */
    private fun handleFeedAction(feed: FeedItem, isDelete: Boolean) {
        if (isDelete) {
            ServiceLocator.appComponent.logEvent("delete_feed", null)

            context?.showEndSearchDialog(
                    getString(R.string.delete_stories_text),
                    getString(R.string.delete)) {
                loadingHelper.showDialog(false)
                val request = FeedEventRequest(action = PostAction.DELETE.event.toLowerCase(), feedId = feed.feedId, reportText = null)
                feedViewModel.sendFeedEvent(request, feed).observe(this, Observer {
                    applyFeedEvent(it, feed.unencryptedId)
                })
            }

        } else {

            context?.showReportDialog(getString(R.string.report_story)) { reportText ->
                loadingHelper.showDialog(false)
                val request = FeedEventRequest(action = PostAction.REPORT.event.toLowerCase(), feedId = feed.feedId, reportText = reportText)

                feedViewModel.sendFeedEvent(request, feed).observe(this, Observer {
                    applyFeedEvent(it)
                })
            }
        }

    }

    /**
     * Only selfie posts are passed to the cache, with feedText and unencryptedId as the arguments;
     * every other type is skipped.
     */
    private fun saveSelfies(list: List<FeedItem>) {
        list.forEach {
            if (it.feedType == PostType.SELFIE.event) {
                VoiceFeedCache.loadImage(requireContext(), it.feedText, it.unencryptedId)
            }
        }

    }

    /**
     * An empty cursor means the first page and shows the full-screen loading layout, while any
     * other cursor shows only the small loader. The observer hides both loaders and stops the
     * swipe refresh, but it does not read the data, because new items arrive through feedsFromDb.
     * Example: with currentFeedId "null", loadFeed("") runs; a second loadFeed("") is skipped
     * while the first is in flight and also afterwards, since currentFeedId is then "".
     */
    private fun loadFeed(feedIdQuery: String) {
        if (currentFeedId != feedIdQuery && !feedRequestInFlight) {
            currentFeedId = feedIdQuery
            feedRequestInFlight = true
            if (currentFeedId.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.linearLayout_feedLoadingLayout_parent).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LottieAnimationView>(R.id.lottie_feedNewFrag_loader).visibility = View.VISIBLE
            }

            feedViewModel.fetchFeedsPage(currentFeedId).observe(this, Observer {
                requireView().findViewById<LottieAnimationView>(R.id.lottie_feedNewFrag_loader).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.linearLayout_feedLoadingLayout_parent).visibility = View.GONE
                feedRequestInFlight = false
                requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefreshLayout_feedNewFrag_refresh).isRefreshing = false
            })
        }

    }


    /**
     * Always closes the loader and sets the nav visibility LiveData to false first. A response
     * shows the server message, while a missing response shows the error message or the generic
     * retry text.
     */
    private fun applyFeedEvent(apiResponse: ApiResponse, followId: String? = null) {
        loadingHelper.dismissDialog()
        NavState.navVisibilityLiveData?.value = false
        apiResponse.response?.let {
            // The cast assumes every event response is a FeedEventResponse; any other type throws
            // ClassCastException.
            it as FeedEventResponse
            if (it.success && followId != null) {
                eventViewModel.loadUserById(followId)
            }
            requireView().findViewById<CoordinatorLayout>(R.id.coordinatorLayout_newFeedFrag_parent).showSnackbar(it.message, Snackbar.LENGTH_SHORT)
        } ?: kotlin.run {
            requireView().findViewById<CoordinatorLayout>(R.id.coordinatorLayout_newFeedFrag_parent).showSnackbar(apiResponse.error?.message
                    ?: getString(R.string.please_try_again), Snackbar.LENGTH_SHORT)
        }

    }

    private fun setupFeedUi() {
        (this.context)?.let {
            val online = it.isOnline()
            // When online, the stored feeds are reset and renderPager(true) requests the first
            // page; when offline, the store is cleared and renderPager(false) sends no request.
            if (online) {
                feedViewModel.resetFeeds()
            } else {
                feedViewModel.clearAll()
            }
            renderPager(online)
        }
        feedViewModel.stopAllPlayingStatus()
        requireView().findViewById<NonSwipeableViewPagerStories>(R.id.viewPager_feedNewFrag_recycler).addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                state.toString()
                // Any state other than idle (dragging or settling) marks the story as not visible
                // to the user.
                visibleToUser = state == androidx.viewpager.widget.ViewPager.SCROLL_STATE_IDLE
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Published through the companion object so other code can read the current page.
                pageIndex = position
            }

        })

        // Merges database updates into feeds without rebuilding the pager. If feeds is empty, it
        // takes the whole list or shows the empty view. A new head item is prepended, a longer
        // list appends its tail, and a shorter list replaces everything. When both lists have the
        // same size, nothing changes.
        feedViewModel.feedsFromDb.observe(this, Observer { listFromDb ->
            listFromDb.size.toString()
            if (feeds.isEmpty()) {

                if (listFromDb.isEmpty()) {
                    requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_feedsEmptyView_parent).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_feedsEmptyView_parent).visibility = View.GONE
                    feeds.addAll(listFromDb)
                    saveSelfies(listFromDb)
                    pagerAdapter?.notifyDataSetChanged()
                }

                /** A new story at the top of the list is put in front of the feed */
            } else if (listFromDb.isNotEmpty() && feeds[0].unencryptedId != listFromDb[0].unencryptedId && feeds.size < listFromDb.size) {
                feeds.add(0, listFromDb[0])
                saveSelfies(listOf(listFromDb[0]))
                pagerAdapter?.notifyDataSetChanged()
            } else if (listFromDb.size > feeds.size) {
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_feedsEmptyView_parent).visibility = View.GONE
                // Example: feeds has 10 items and the database has 25, so sublist 10..24 (15
                // items) is cached and appended at index 10.
                val lastMark = feeds.size
                val markWindow = listFromDb.subList(lastMark, listFromDb.size)
                saveSelfies(markWindow)
                feeds.addAll(lastMark, markWindow)
                pagerAdapter?.notifyDataSetChanged()

            } else if ((listFromDb.size < feeds.size)) {
                // When the list shrinks, it is copied over whole; selfie caching is not repeated
                // here.
                feeds.clear()
                feeds.addAll(listFromDb)
                pagerAdapter?.notifyDataSetChanged()
            }


        })

        /** Reset feeds when you pull down to refresh */
        requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefreshLayout_feedNewFrag_refresh).setOnRefreshListener {
            // Stops playback, resets the stored feeds and rebuilds the pager from the first page;
            // the refresh spinner is stopped by the observer in loadFeed.
            resetPlaybackSessions()
            feedViewModel.resetFeeds()
            renderPager(true)
        }

        // Drives the same small loader that loadFeed shows for later pages.
        feedViewModel.isLoading.observe(this, Observer {
            if (it) {
                requireView().findViewById<LottieAnimationView>(R.id.lottie_feedNewFrag_loader).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LottieAnimationView>(R.id.lottie_feedNewFrag_loader).visibility = View.GONE
            }
        })
    }

    /**
     * Tears down every story fragment before the new adapter is attached, so the new adapter
     * starts from an empty child fragment manager instead of finding fragments left over from the
     * previous list.
     */
    private fun renderPager(loadNew: Boolean) {
        feeds.clear()
        childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // Folds every child fragment into one remove transaction and commits it right away, even
        // after state has been saved, so the removal is done before the adapter is replaced.
        childFragmentManager.fragments.fold(childFragmentManager.beginTransaction()) { transaction, child -> transaction.remove(child) }.commitNowAllowingStateLoss()
        requireView().findViewById<NonSwipeableViewPagerStories>(R.id.viewPager_feedNewFrag_recycler).removeAllViews()

        val storyListener = object : StoriesPagerAdapter.StoryActionListener {
            override fun onStoryLongPressed(feedData: FeedItem) {
                handleFeedAction(feedData, false)
            }

            override fun onStoryOptionsClicked(feedData: FeedItem, view: View?) {
                // With no view to capture, the share sheet gets a text invite and an empty Uri;
                // otherwise the view is rendered to an image. The callback returns early if the
                // fragment is detached.
                if (view == null) {
                    showShareBottomSheet(
                            activity ?: return,
                            context!!,
                            Uri.EMPTY,
                            "Download Voicely to hear what ${feedData.name} has posted: https://get.voicely.example",
                            true)
                } else {
                    this@StoryFeedFrag.shareFeedImage(view)
                }

            }

            // Steps the pager back one item, but only when it is idle and not already on item 0.
            // Example: item 3 becomes item 2.
            override fun onPageOpened() {
                if (visibleToUser) {
                    val viewPager = requireView().findViewById<NonSwipeableViewPagerStories>(R.id.viewPager_feedNewFrag_recycler)
                    val nextIndex = viewPager.currentItem - 1
                    if (nextIndex >= 0) {

                        viewPager.currentItem = nextIndex
                    }
                }

            }

            // Advances one item when possible. On the last item, it asks for the page after that
            // item's feedId. Example: with 10 feeds and the pager on item 8, it moves to 9 and
            // calls loadFeed(feeds[9].feedId). Later closes on item 9 repeat the same cursor,
            // which loadFeed ignores.
            override fun onPageClosed() {
                if (visibleToUser && view != null) {
                    val viewPager = requireView().findViewById<NonSwipeableViewPagerStories>(R.id.viewPager_feedNewFrag_recycler)

                    val nextIndex = viewPager.currentItem + 1

                    if (nextIndex < feeds.size) {
                        viewPager.currentItem = nextIndex
                    }
                    /**Load more if last index */
                    if (viewPager.currentItem == feeds.lastIndex) {
                        loadFeed(feeds.last().feedId)
                    }
                }

            }

            override fun onStoryClicked(feedData: FeedItem) {
                handleFeedAction(feedData, true)
            }

        }

        pagerAdapter = StoriesPagerAdapter(context, childFragmentManager, feeds, storyListener)
        val viewPager = requireView().findViewById<NonSwipeableViewPagerStories>(R.id.viewPager_feedNewFrag_recycler)
        viewPager.adapter = pagerAdapter
        // Stays visible until the feedsFromDb observer finds items and hides it.
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_feedsEmptyView_parent).visibility = View.VISIBLE

        if (loadNew) {
            // Setting "null" first makes the following loadFeed("") differ from the stored cursor,
            // so a first-page request still runs after an earlier first-page load.
            currentFeedId = "null"
            loadFeed("")
        }

    }


    /**
     * With write permission, it captures the view, draws the two badges and the logo along the
     * bottom, saves the result and opens the share sheet with that image. Without permission, it
     * requests it with code 120, showing an explanation first when the system says a rationale is
     * due.
     */
    private fun shareFeedImage(viewToCapture: View) {
        try {
            val fragmentContext: Context? = this.context
            fragmentContext?.also {

                if (ContextCompat.checkSelfPermission(it, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    val bitmap = viewToBitmap(viewToCapture)
                    val googlePlay = it.decodeBitmapResource(R.drawable.google_play_badge)
                    val ios = it.decodeBitmapResource(R.drawable.ios_badge)
                    val logo = it.decodeBitmapResource(R.drawable.velvitix_logo_low_res)
                    val composite = it.drawOverlayBottom(bitmap, googlePlay, ios, logo, R.color.backgroundColor)
                    // If the composite cannot be built or saved, imageUri is null and no share
                    // sheet opens.
                    val imageUri = composite?.let { image -> saveBitmapToUri(it, image) }

                    if (imageUri != null) {
                        activity?.let { act ->
                            showShareBottomSheet(
                                    act,
                                    it,
                                    imageUri, "",
                                    false)
                        }

                    }
                } else {
                    activity?.let { act ->
                        if (ActivityCompat.shouldShowRequestPermissionRationale(act, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            it.showPermissionExplanation(getString(R.string.external_storage_permission_explaination)) {
                                requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 120)
                            }
                        } else {
                            requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 120)
                        }
                    }


                }

            }
        } catch (e: NullPointerException) {
            //handle fragment crash
        }

    }

    /**
     * Preselects a button from the session filter: follow when isFollow is true, global otherwise,
     * including when there is no filter. The two buttons are exclusive: tapping one toggles it and
     * clears the other. The choice is applied only when the sheet is dismissed.
     */
    private fun showPreferenceSheet() {
        val layoutInflater = this@StoryFeedFrag.layoutInflater
        val view = layoutInflater.inflate(R.layout.stories_preference_bottom_sheet, null)
        this.context?.let {
            this.preferenceDialog = BottomSheetDialog(it)
            this.preferenceDialog?.setContentView(view)
            var storiesFilter = ServiceLocator.sessionComponent.feedFilterRequest

            if (storiesFilter?.isFollow == true) {
                view.findViewById<AppCompatButton>(R.id.bt_storiesPref_follow).isSelected = storiesFilter?.isFollow
                        ?: false
                view.findViewById<AppCompatButton>(R.id.bt_storiesPref_global).isSelected = false
            } else {
                view.findViewById<AppCompatButton>(R.id.bt_storiesPref_follow).isSelected = false
                view.findViewById<AppCompatButton>(R.id.bt_storiesPref_global).isSelected = true
            }

            view.findViewById<AppCompatButton>(R.id.bt_storiesPref_global).setOnClickListener { view.findViewById<AppCompatButton>(R.id.bt_storiesPref_global).isSelected = !view.findViewById<AppCompatButton>(R.id.bt_storiesPref_global).isSelected
                view.findViewById<AppCompatButton>(R.id.bt_storiesPref_follow).isSelected = false }
            view.findViewById<AppCompatButton>(R.id.bt_storiesPref_follow).setOnClickListener { view.findViewById<AppCompatButton>(R.id.bt_storiesPref_follow).isSelected = !view.findViewById<AppCompatButton>(R.id.bt_storiesPref_follow).isSelected
                view.findViewById<AppCompatButton>(R.id.bt_storiesPref_global).isSelected = false }


            /** Store the chosen filter and reload the stories when it changed */
            fun savePreferences() {
                if(view.findViewById<AppCompatButton>(R.id.bt_storiesPref_follow).isSelected){
                    storiesFilter = FeedFilterRequest(isFollow = view.findViewById<AppCompatButton>(R.id.bt_storiesPref_follow).isSelected)
                } else {
                    storiesFilter?.isFollow = false
                    view.findViewById<AppCompatButton>(R.id.bt_storiesPref_follow).isSelected = false
                }
                if (ServiceLocator.sessionComponent.feedFilterRequest != storiesFilter) {
                    ServiceLocator.sessionComponent.feedFilterRequest = storiesFilter
                    feedViewModel.resetFeeds()
                    feedViewModel.fetchFeeds("")
                }
            }

            preferenceDialog?.setOnDismissListener {
                savePreferences()

            }

            preferenceDialog?.show()

        }
    }

    /**
     * Held on the companion, so these values are shared by every instance in the process;
     * storiesVisible is updated by the navigation observer and pageIndex by the page listener.
     */
    companion object {
        var storiesVisible = false
        var pageIndex = 0
    }

}
