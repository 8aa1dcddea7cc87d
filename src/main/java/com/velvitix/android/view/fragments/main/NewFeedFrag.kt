/*
 * Shows a paged feed of posts in a RecyclerView inside a swipe-to-refresh layout, along with a
 * coin counter, an ad view, a create-post button and a follow/global filter sheet. The feed data
 * comes from FeedsViewModel. The adapter sends user actions back through callbacks, and these send
 * delete, report, like, dislike and follow requests through the view models, then observe the
 * LiveData that comes back. The feed is set up only after the activity-scoped PresenceViewModel
 * reports the feed nav item as selected, which sets feedLoaded. From then on, onViewCreated
 * rebuilds the feed for each new view. The shared refreshPending flag links like/dislike requests
 * to the refresh listener, which skips reloading while one of those requests is pending.
 */
package com.velvitix.android.view.fragments.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.R
import app.feed.event.request.FeedEventRequest
import app.feed.event.response.FeedEventResponse
import app.feed.list.FeedItem
import app.follow.FollowResponse
import app.follow.FollowRequest
import app.feed.filter.FeedFilterRequest
import com.velvitix.android.network.ApiResponse
import app.feed.adapter.NewFeedAdapter
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.PostAction
import com.velvitix.android.utils_new.drawOverlayBottom
import com.velvitix.android.utils_new.decodeBitmapResource
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.isSubscriptionActive
import com.velvitix.android.utils_new.livedata.UserCoinsPrefLiveData
import com.velvitix.android.utils_new.resetPlaybackSessions
import com.velvitix.android.utils_new.saveBitmapToUri
import com.velvitix.android.utils_new.setUpdatedCoins
import com.velvitix.android.utils_new.showEndSearchDialog
import com.velvitix.android.utils_new.showPermissionExplanation
import com.velvitix.android.utils_new.showReportDialog
import com.velvitix.android.utils_new.showShareBottomSheet
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.showToast
import com.velvitix.android.utils_new.viewToBitmap
import com.velvitix.android.view.activities.ChatParentActivity
import com.velvitix.android.view.activities.CommentsActivity
import com.velvitix.android.view.activities.coins_block.WalletActivity
import com.velvitix.android.view.activities.createFeed.CreateFeedsActivity
import app.viewmodel.FeedsViewModel
import app.viewmodel.PresenceViewModel
import app.viewmodel.ProfileViewModel
import kotlinx.android.synthetic.main.fragment_new_feed.*
import kotlinx.android.synthetic.main.stories_preference_bottom_sheet.view.*

class NewFeedFrag : Fragment() {

    // Scoped to this fragment, so the view model and its paged list outlive each recreated view;
    // it is created on first access.
    private val feedViewModel by lazy {
        ViewModelProvider(this).get(FeedsViewModel::class.java)
    }
    // Lazy because it needs a context, which exists only once the fragment is attached.
    private val dialogHelper by lazy { LoadingDialog(requireContext()) }
    // Holds the most recently built filter sheet; each call to showFilterSheet replaces it.
    private var filterDialog : BottomSheetDialog? = null
    // Used for follow requests and for reloading a user after a successful delete.
    private val eventViewModel by lazy {
        ViewModelProvider(this).get(ProfileViewModel::class.java)
    }

    // Scoped to the host activity, so it is shared with the activity rather than owned by this
    // fragment; its selectedNavItem drives the first feed setup.
    private val activityViewModel by lazy {
        ViewModelProvider(requireActivity()).get(PresenceViewModel::class.java)
    }

    // A companion var is shared by every instance of this fragment and survives fragment
    // recreation; setupFeed resets it to false.
    companion object{
        // set while a like / dislike request is in flight; swipe refresh is skipped meanwhile
        var refreshPending = false
    }

    // Becomes true the first time the feed nav item is selected; after that, onViewCreated calls
    // setupFeed for every new view.
    private var feedLoaded = false

    // Built once per fragment instance. The lambdas in order handle post actions, opening comments
    // or chat, opening a profile, playback state, progress refresh, and follow clicks.
    private val feedAdapter: NewFeedAdapter by lazy {
        NewFeedAdapter( Glide.with(this),
            context,
            { data, event ->
                if(data is FeedItem) {
                    // Events are matched by their PostAction event string. A FeedItem payload
                    // covers post actions; any other payload is handled only for SHARE, where it
                    // is the View to capture.
                    when(event){
                        PostAction.DELETE.event -> {
                            ServiceLocator.appComponent.logEvent("delete_feed", null)
                            // delete post
                            context?.let {
                                // Deletion runs only after the user confirms the dialog, which
                                // then shows the loader and sends the request.
                                it.showEndSearchDialog(
                                    getString(R.string.delete_stories_text),
                                    getString(R.string.delete)
                                ) {
                                    dialogHelper.showDialog(false)
                                    // The request action is the lowercased event name. Passing
                                    // unencryptedId makes handleResponse reload that user after a
                                    // successful delete.
                                    feedViewModel.sendFeedEvent(FeedEventRequest(PostAction.DELETE.event.toLowerCase(), data.feedId, null), data).observe(this, Observer {
                                        handleResponse(it, data.unencryptedId)
                                    })
                                }
                            }

                        }
                        PostAction.REPORT.event -> {
                            // report post
                            context?.let {
                                it.showReportDialog(getString(R.string.report_story)) { reportText ->
                                    dialogHelper.showDialog(false)
                                    // The report text goes in the request's third field; a null id
                                    // means no user reload follows.
                                    feedViewModel.sendFeedEvent(FeedEventRequest(PostAction.REPORT.event.toLowerCase(), data.feedId, reportText), data).observe(this, Observer {
                                        handleResponse(it, null)
                                    })
                                }
                            }
                        }
                        PostAction.LIKE.event -> {
                            // Set before the request so that a swipe refresh started before the
                            // reply dismisses the spinner instead of reloading the feed.
                            refreshPending = true
                            // The local count changes at once from the current count and liked
                            // flag, before the server answers.
                            feedViewModel.updateLikeCount(
                                data.likeCount,
                                data.liked,
                                data.unencryptedId
                            )
                            feedViewModel.sendFeedEvent(
                                FeedEventRequest(PostAction.LIKE.event.toLowerCase(), data.feedId, null),
                                data
                            ).observe(this, Observer {
                                // Cleared on any emission, since the response is not inspected
                                // here.
                                refreshPending = false
                            })
                        }
                        PostAction.DISLIKE.event ->{
                            refreshPending = true
                            // Same local update arguments as LIKE; only the request action string
                            // differs.
                            feedViewModel.updateLikeCount(
                                data.likeCount,
                                data.liked,
                                data.unencryptedId
                            )
                            feedViewModel.sendFeedEvent(
                                FeedEventRequest(PostAction.DISLIKE.event.toLowerCase(), data.feedId, null),
                                data
                            ).observe(this, Observer {
                                refreshPending = false
                            })
                        }
                        PostAction.SHARE_VOICE_FEED.event -> {
                            // Text-only share: Uri.EMPTY is passed where shareView passes the Uri
                            // of a saved bitmap.
                            val dynamicLink = "Download Echoline to here what ${data.name} has posted: https://get.echoline.example"
                            activity?.let {
                                showShareBottomSheet(
                                    it, requireContext(), Uri.EMPTY,
                                    dynamicLink, true
                                )
                            }
                        }
                    }
                }else if(event == PostAction.SHARE.event){
                    // share data as view
                    shareView(data as View)
                }
            },  { feed,  isComment ->
                ServiceLocator.sessionComponent.selectedChatFriend = null
                // For comments the feeds are refreshed first; both branches clear the selected
                // chat friend.
                if(isComment){
                    feedViewModel.refreshFeeds()
                    startActivity(Intent(context, CommentsActivity::class.java))
                }else{
                    startActivity(Intent(context, ChatParentActivity::class.java))
                }
                // Assigned after startActivity; the new activity is created later on the main
                // thread, after this callback returns.
                ServiceLocator.sessionComponent.selectedFeedData = feed
            },  {
                // go to profile
                ServiceLocator.sessionComponent.selectedChatFriend = null
                ServiceLocator.sessionComponent.selectedFeedData = it
                // Opens the same activity as chat, with the goToProfile extra set to true.
                startActivity(Intent(context, ChatParentActivity::class.java).apply {
                    putExtra("goToProfile", true)
                })
            }, { feedItem, isPlaying ->
                feedViewModel.updatePlayingStatus(feedItem,isPlaying)
            }, {
                // view refresh listener
                feedViewModel.updateProgressStatus(it)
            }, { feed, event ->
                //follow click listener
                if(!feed.follow) {
                    // Follow is only sent when not already following. The local status flips
                    // before the request, and is flipped back if the request does not succeed.
                    activity?.let {
                        // The online check comes before the local flip, so an offline tap changes
                        // nothing and only shows a toast.
                        if (it.isOnline()) {
                            feedViewModel.setFollowStatus(feed.userId, !feed.follow)
                            eventViewModel.sendFollowRequest(
                                FollowRequest(
                                    feed.userId,
                                    feed.name,
                                    ServiceLocator.sessionComponent.onboardingData?.userData?.name ?: "", event
                                )
                            ).observe(this, Observer {
                                // Counts as a failure when the response is null or not a
                                // FollowResponse.
                                val followed = (it.response as? FollowResponse)?.success ?: false
                                if (!followed) {
                                    // Resets to false, which is the original state because this
                                    // branch runs only when follow was false.
                                    feedViewModel.setFollowStatus(feed.userId, false)
                                    activity?.showToast(getString(R.string.please_try_again), Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                                }
                            })
                        } else {
                            activity?.let {
                                it.showToast(
                                    getString(R.string.no_internet_found_check_your_connection_or_try_again),
                                    Toast.LENGTH_LONG, Gravity.NO_GRAVITY
                                )
                            }
                        }
                    }
                }
            })
    }

    // Assigned in onViewCreated, and again in onCreate's observer, before each loadAd call.
    private lateinit var adRequest: AdRequest

    // Touches the synthetic views, so it must run while the fragment's view exists. Online, the
    // feeds are reset; offline, they are cleared. Paging is then initialised in both cases, but
    // only when a context is present.
    private fun setupFeed(){

        context?.let {
            if(it.isOnline()){
                feedViewModel.resetFeeds()
            }else{
                feedViewModel.clearAll()
            }
            feedViewModel.initFeedPaging()
        }
        feedViewModel.stopAllPlayingStatus()
        refreshPending = false
        // A newly inflated RecyclerView has no layout manager, so one is set on the first setup
        // for each view.
        if(recyclerView_feedNewFrag_recycler.layoutManager == null) recyclerView_feedNewFrag_recycler.layoutManager = LinearLayoutManager(context)
        recyclerView_feedNewFrag_recycler.adapter = feedAdapter
        // Observed with viewLifecycleOwner so the observer is removed with the view; each new list
        // also stops the refresh spinner.
        feedViewModel.feedsPagedList.observe(viewLifecycleOwner, Observer {
            feedAdapter.submitList(it)
            swipeRefreshLayout_feedNewFrag_refresh.run {
                this.isRefreshing = false
            }
        })

        swipeRefreshLayout_feedNewFrag_refresh.setOnRefreshListener {
            resetPlaybackSessions()
            if(!refreshPending) {
                // This observer is tied to the fragment lifecycle, not the view. A true result
                // (empty feed) goes to feedCallback's onZeroItemsLoaded, which is skipped if the
                // callback is null; otherwise the feeds are reset.
                feedViewModel.checkFeedsEmpty().observe(this, Observer {
                    if(it){
                        feedViewModel.feedCallback?.onZeroItemsLoaded()
                    } else feedViewModel.resetFeeds()
                })
            }else {
                // dismiss refresh loader here
                swipeRefreshLayout_feedNewFrag_refresh.isRefreshing = false
            }
        }

        // Swaps the RecyclerView's empty view: the loading layout while loading, the empty-feed
        // layout afterwards, hiding the other one each time.
        feedViewModel.isLoading.observe(viewLifecycleOwner, Observer {
            if(it){
                recyclerView_feedNewFrag_recycler.setEmptyView(linearLayout_feedLoadingLayout_parent)
                constraintLayout_feedsEmptyView_parent.visibility = View.GONE
                swipeRefreshLayout_feedNewFrag_refresh.isRefreshing = true
            }else {
                recyclerView_feedNewFrag_recycler.setEmptyView(constraintLayout_feedsEmptyView_parent)
                linearLayout_feedLoadingLayout_parent.visibility = View.GONE
                if(swipeRefreshLayout_feedNewFrag_refresh.isRefreshing) swipeRefreshLayout_feedNewFrag_refresh.isRefreshing = false
            }
        })

        // Shows the bottom loader only while more pages are being fetched.
        feedViewModel.isLoadingMore.observe(viewLifecycleOwner, Observer {
            if(it){
                lottie_feedNewFrag_loader.visibility = View.VISIBLE
            }else{
                lottie_feedNewFrag_loader.visibility = View.GONE
            }
        })

        // Any change starting at position 0 scrolls back to the top, so the first item stays in
        // view when it is updated. setupFeed runs again for each new view, adding one observer each time.
        feedAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                if(positionStart == 0){
                    // The ?. skips the scroll when the synthetic lookup returns null, as happens
                    // once the view is gone.
                    recyclerView_feedNewFrag_recycler?.scrollToPosition(positionStart)
                }
            }
        })

    }

    // Without the storage permission, the method asks for it (showing an explanation first when
    // the system says to) and returns without sharing. With the permission, it composites the view
    // with the badge and logo bitmaps, saves the result and opens the share sheet. If
    // drawOverlayBottom or saveBitmapToUri returns null, the share is dropped silently, and a
    // NullPointerException anywhere in this path also ends it silently.
    private fun shareView(view: View) {
        try {

            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requireContext().showPermissionExplanation(requireContext().getString(R.string.external_storage_permission_explaination)){
                        requestPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            120
                        )
                    }
                } else {
                    // No explanation needed, we can request the permission.
                    requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        120
                    )
                }
                return
            } else {
                // Proceed Click
                requireContext().drawOverlayBottom(
                    viewToBitmap(view),
                    requireContext().decodeBitmapResource(R.drawable.google_play_badge),
                    requireContext().decodeBitmapResource(R.drawable.ios_badge),
                    requireContext().decodeBitmapResource(R.drawable.velvitix_logo_low_res),
                    R.color.backgroundColor
                )?.let { bitmap ->
                    saveBitmapToUri(requireContext(), bitmap)?.let { uri ->
                        activity?.let {
                            showShareBottomSheet(
                                it, requireContext(), uri, "", false
                            )
                        }
                    }
                }?: return
            }
        }catch (e: NullPointerException){ return }
    }

    // The buttons start from the session's saved filter: a null filter or isFollow not true
    // selects global. For example, isFollow = true selects follow and deselects global.
    private fun showFilterSheet(){
        val sheetView = layoutInflater.inflate(R.layout.stories_preference_bottom_sheet, null)
        filterDialog = BottomSheetDialog(context ?: return)
        filterDialog?.setContentView(sheetView)
        var filterRequest = ServiceLocator.sessionComponent.feedFilterRequest
        if(filterRequest?.isFollow == true){
            sheetView.bt_storiesPref_follow.isSelected = filterRequest?.isFollow ?: false
            sheetView.bt_storiesPref_global.isSelected = false
        }else{
            sheetView.bt_storiesPref_follow.isSelected = false
            sheetView.bt_storiesPref_global.isSelected = true
        }
        // Each button toggles itself and clears the other, so at most one is selected, but both
        // can end up unselected.
        sheetView.bt_storiesPref_global.setOnClickListener {
            sheetView.bt_storiesPref_global.isSelected = !sheetView.bt_storiesPref_global.isSelected
            sheetView.bt_storiesPref_follow.isSelected = false
        }
        sheetView.bt_storiesPref_follow.setOnClickListener {
            sheetView.bt_storiesPref_follow.isSelected = !sheetView.bt_storiesPref_follow.isSelected
            sheetView.bt_storiesPref_global.isSelected = false
        }
        // Runs on every dismissal, changed or not. Only the follow button is read, so "none
        // selected" is saved as isFollow = false; the feeds are then reset and fetched with an
        // empty string.
        filterDialog?.setOnDismissListener {
            filterRequest = FeedFilterRequest(isFollow = sheetView.bt_storiesPref_follow.isSelected)
            ServiceLocator.sessionComponent.feedFilterRequest = filterRequest
            feedViewModel.resetFeeds()
            feedViewModel.fetchFeeds("")
        }
        filterDialog?.show()
    }

    // Hides the loader and shows a snackbar for either outcome. A non-null response is cast to
    // FeedEventResponse, and its success with a non-null id triggers a user reload. A null
    // response shows the error message, or a generic retry text if there is none.
    private fun handleResponse(responseData: ApiResponse, userId: String?) {
        dialogHelper.dismissDialog()
        responseData.response?.let {
            if((it as FeedEventResponse).success){
                userId?.let {
                    eventViewModel.loadUserById(userId)
                }
            }
            coordinatorLayout_newFeedFrag_parent.showSnackbar(it.message.orEmpty(), Snackbar.LENGTH_SHORT)
        } ?: run {
            coordinatorLayout_newFeedFrag_parent.showSnackbar(responseData.error?.message ?: getString(R.string.please_try_again),
                Snackbar.LENGTH_SHORT)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
    }

    // Observed with the fragment's lifecycle, so it works before any view exists. Each time the
    // feed tab is selected without an active subscription, a new ad is requested; the ?. covers
    // the ad view not existing yet. Feed setup happens only on the first selection.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityViewModel.selectedNavItem.observe(this, Observer {
            if(it == R.id.action_feed){
                if(!isSubscriptionActive()){
                    adRequest = AdRequest.Builder().build()
                    newFeedFrag_adView?.loadAd(adRequest)
                }
                if(!feedLoaded) {
                    feedLoaded = true
                    setupFeed()
                }
            }
        })
    }

    // Inflates the layout that the synthetic view references in this class resolve against.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_new_feed, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Hides any loader left open by a pending delete or report before the fragment leaves the
        // foreground.
        dialogHelper.dismissDialog()
    }

    override fun onResume() {
        super.onResume()
        // Logged through appEventsLogger on each resume, in addition to the appComponent event
        // logged in onViewCreated.
        ServiceLocator.appEventsLogger.logEvent(
            "switch_to_feed")
    }

    // Wires up the views for each new view: locale, ad, coin counter, wallet, create-post and
    // filter clicks. The feed is rebuilt only once it has already been loaded.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ServiceLocator.appComponent.logEvent("switch_to_feed", null)
        context?.let {
            LocaleWrapper().wrapWithLocale(it, ServiceLocator.sessionComponent.language)
        }
        adRequest = AdRequest.Builder().build()
        if (!isSubscriptionActive()) {
            newFeedFrag_adView.loadAd(adRequest)
        }

        // Shows the stored coin data at once, then follows updates to the "user_coins_data"
        // preference for as long as this view lives.
        tv_my_coins_feeds.setUpdatedCoins(ServiceLocator.sessionComponent.userCoinsData)
        UserCoinsPrefLiveData(ServiceLocator.sessionComponent
            .userPrefs, "user_coins_data").observe(viewLifecycleOwner, Observer {
            tv_my_coins_feeds.setUpdatedCoins(it)
        })
        layout_my_coins_feeds.setOnClickListener {
            // wallet click
            startActivity(Intent(activity, WalletActivity::class.java))
        }
        textView_feedNewFrag_createFeed.setOnClickListener {
            // go to create feed activity
            (activity)?.startActivityForResult(Intent(activity, CreateFeedsActivity::class.java),
                200)
        }

        imagevIew_feedNewFrag_preference.setOnClickListener {
            ServiceLocator.appComponent.logEvent("on_click_filter", null)
            showFilterSheet()
        }
        // Rebinds the adapter and observers to the new view after the first load. Before the first
        // load, the onCreate observer does this instead.
        if(feedLoaded) setupFeed()
    }

}
