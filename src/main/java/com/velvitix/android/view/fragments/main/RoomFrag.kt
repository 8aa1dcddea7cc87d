/*
 * Shows a paged feed of talk rooms and lets the user create a room or join one, handling coin
 * checks, block responses and the loading, empty and ad views around the list. Both view models
 * are scoped to the host activity, so the room list and its loading flags outlive this fragment's
 * view. Create and join requests go through RoomFeedViewModel, and their observers store the
 * returned room in ServiceLocator.sessionComponent before openRoom starts RoomActivity. The
 * session component is the shared state: it supplies costs, user id, coins and block data, and
 * receives room data, room type and block details. onCreate and onResume reload the list, and
 * onViewCreated wires every view to the view-model LiveData.
 */
package com.velvitix.android.view.fragments.main

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.velvitix.android.R
import app.feed.adapter.RoomAdapter
import com.velvitix.android.data.remote.coins.coins_data.UserCoinsData
import app.network.room.RoomsData
import app.model.room.request.JoinRoomRequest
import app.room.response.CreateTalkRoomResponse
import app.room.response.RoomsResponse
import app.room.response.RoomData
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.RoomAction
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.isSubscriptionActive
import com.velvitix.android.utils_new.setUpdatedCoins
import com.velvitix.android.utils_new.showCoinsOverPopup
import com.velvitix.android.utils_new.showToast
import com.velvitix.android.utils_new.livedata.UserCoinsPrefLiveData
import com.velvitix.android.view.activities.RoomActivity
import com.velvitix.android.view.activities.coins_block.PlansAndSubscriptionActivity
import com.velvitix.android.view.activities.coins_block.WalletActivity
import com.velvitix.android.view.activities.user_block.UserBlockedActivity
import app.viewmodel.PresenceViewModel
import app.viewmodel.RoomFeedViewModel
import kotlinx.android.synthetic.main.fragment_room.*

class RoomFrag : Fragment() {

    // While set, pull-to-refresh only stops the spinner instead of reloading
    private var isRefreshLocked: Boolean = false
    // Scoped to the host activity, so the navigation selection set there reaches this fragment;
    // lazy so that requireActivity is first called after the fragment is attached.
    private val navViewModel: PresenceViewModel by lazy {
        ViewModelProvider(requireActivity()).get(PresenceViewModel::class.java)
    }

    // Activity-scoped, so the paged list, loading flags and cache survive this fragment's view
    // being destroyed and rebuilt.
    private val roomViewModel: RoomFeedViewModel by lazy {
        ViewModelProvider(requireActivity()).get(RoomFeedViewModel::class.java)
    }

    // Built on first use from requireContext, so that first use must happen while the fragment is
    // attached.
    private val progressController: LoadingDialog by lazy {
        LoadingDialog(requireContext())
    }

    // The cost comes from the app version config and falls back to 6 when that config is missing.
    // A false result from checkCoinsBalance ends here, because that method has already shown its
    // own dialog.
    private fun createRoom() {
        val coinDeduct =
            ServiceLocator.sessionComponent.checkAppVersion?.roomCreatorCoinDeduct ?: 6
        val isCoinsSufficient = checkCoinsBalance(coinDeduct)
        if (isCoinsSufficient) {
            val onBoardingResponse = ServiceLocator.sessionComponent.onboardingData
            // Without an onboarding user id nothing happens and no message is shown.
            onBoardingResponse?.userData?.id?.let { userId ->
                if (context?.isOnline() == true) {
                    // The progress dialog is shown before the request and is dismissed as the
                    // first step of every emission the observer receives.
                    progressController.showDialog(false)
                    // Observed with the activity as owner rather than the view lifecycle, and each
                    // call registers a new observer on the LiveData that createTalkRoom returns.
                    roomViewModel.createTalkRoom(
                        mapOf(
                            "user_id" to userId,
                            "platform" to "openvidu",
                        )
                    ).observe(requireActivity(), object : Observer<ApiResponse> {
                        override fun onChanged(apiResponse: ApiResponse) {
                            progressController.dismissDialog()
                            // The response and the error are checked separately, so an emission
                            // that carries both is handled by both branches.
                            if (apiResponse.response != null) {
                                // The cast requires the response to be a CreateTalkRoomResponse;
                                // any other type throws ClassCastException.
                                val roomResponse =
                                    apiResponse.response as CreateTalkRoomResponse

                                if (roomResponse.success) {
                                    // Room id and creator name are saved before openRoom so
                                    // RoomActivity can read them from the session; when the
                                    // response has no data, null is stored.
                                    ServiceLocator.sessionComponent.setRoomsData(roomResponse.data?.let { RoomData(it.id, it.createdName) })
                                    ServiceLocator.appEventsLogger.logEvent(
                                        "create_rooms",
                                        null
                                    )
                                    openRoom(RoomAction.CREATE_ROOM.event)
                                } else if (roomResponse.blockedUserTime != null) {
                                    ServiceLocator.sessionComponent.blockType = roomResponse.blockStatus
                                    ServiceLocator.sessionComponent.blockedUserTime = roomResponse.blockedUserTime!!
                                    startActivity(
                                        Intent(
                                            requireContext(),
                                            UserBlockedActivity::class.java
                                        )
                                    )
                                } else {
                                    requireActivity().showToast(
                                        roomResponse.message
                                            ?: getString(R.string.oops_something_went_wrong),
                                        Toast.LENGTH_LONG
                                    )
                                }
                            }

                            if (apiResponse.error != null) {
                                requireActivity().showToast(
                                    apiResponse.error.message
                                        ?: getString(R.string.oops_something_went_wrong),
                                    Toast.LENGTH_LONG
                                )
                            }
                        }
                    })
                } else {
                    // Offline: no request is made, and only a short toast is shown.
                    requireActivity().showToast(
                        getString(R.string.no_internet_found_check_your_connection_or_try_again),
                        Toast.LENGTH_SHORT
                    )
                }
            }
        }
    }


    // Each tapped item supplies its talkRoom as the room id. The join runs only when the device is
    // online and sessionComponent.phoneCallStatus is true; otherwise a toast is shown, and a tap
    // while offline does nothing.
    private val roomAdapter: RoomAdapter by lazy {
        RoomAdapter(Glide.with(this), context) { roomData ->
            if (context?.isOnline() == true) {
                if (ServiceLocator.sessionComponent.phoneCallStatus) {
                    joinRoom(roomData.talkRoom)
                } else {
                    requireActivity().showToast(
                        "Cannot join room while you are on call",
                        Toast.LENGTH_LONG
                    )
                }
            }
        }
    }

    // Callers pass a RoomAction event string, which is stored as roomType before
    // RoomActivity starts. The feeds are disposed first, so they stop before the room screen takes
    // over.
    private fun openRoom(
        roomType: String
    ) {
        roomViewModel.disposeFeeds()
        val intent = Intent(requireContext(), RoomActivity::class.java)
        ServiceLocator.sessionComponent.roomType = roomType
        startActivity(intent)
    }

    // Hides the in-feed create button when the list reports empty, and shows it otherwise. The
    // emitted value must be non-null, because the !! throws on null. It is called from the
    // pagedList observer each time a new list arrives.
    private fun observeFeedButtonVisibility() {
        roomViewModel.isRoomListEmpty().observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(hide: Boolean?) {
                if (hide!!) {
                    bt_roomFrag_crateRoom_feed.visibility = View.GONE
                } else {
                    bt_roomFrag_crateRoom_feed.visibility = View.VISIBLE
                }
            }
        })
    }

    // The speaker cost falls back to 3 when the version config is missing. The join goes ahead
    // only when showCoinsOverPopup returns true.
    private fun joinRoom(roomId: String) {
        val joinCoinsDeduct = requireActivity().showCoinsOverPopup(
            ServiceLocator.sessionComponent.checkAppVersion?.roomSpeakerCoinDeduct ?: 3
        )
        if (joinCoinsDeduct.not()) return
        progressController.showDialog(false)

        val isProUser = false

        // Unlike createRoom, a missing onboarding user id does not stop the request here.
        val userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: ""

        roomViewModel.joinRoom(JoinRoomRequest(isProUser, roomId, userId))
            .observe(requireActivity(), object : Observer<ApiResponse> {
                override fun onChanged(apiResponse: ApiResponse) {
                    progressController.dismissDialog()
                    if (apiResponse.response != null) {
                        // The join endpoint's result is read through the same
                        // CreateTalkRoomResponse type as room creation, and the same cast rule
                        // applies.
                        val roomResponse =
                            apiResponse.response as CreateTalkRoomResponse
                        if (roomResponse.success) {
                            ServiceLocator.appEventsLogger.logEvent(
                                "join_rooms",
                                null
                            )
                            // The room data is stored before openRoom, just as in createRoom, so
                            // RoomActivity finds it in the session.
                            ServiceLocator.sessionComponent.setRoomsData(roomResponse.data?.let { RoomData(it.id, it.createdName) })
                            openRoom(RoomAction.JOIN_ROOM.event)
                        } else if (roomResponse.blockedUserTime != null) {
                            ServiceLocator.sessionComponent.blockType = roomResponse.blockStatus
                            ServiceLocator.sessionComponent.blockedUserTime = roomResponse.blockedUserTime!!
                            startActivity(
                                Intent(
                                    requireContext(),
                                    UserBlockedActivity::class.java
                                )
                            )
                        } else {
                            requireActivity().showToast(
                                roomResponse.message
                                    ?: getString(R.string.oops_something_went_wrong),
                                Toast.LENGTH_SHORT
                            )
                        }
                    }
                    if (apiResponse.error != null) {
                        requireActivity().showToast(
                            apiResponse.error.message
                                ?: getString(R.string.oops_something_went_wrong),
                            Toast.LENGTH_LONG
                        )
                    }
                }
            })
    }


    // Does nothing if the fragment is not attached. Online, the rooms are refreshed; offline, the
    // cached rooms are cleared. In both cases the paged list is rebuilt afterward. It runs from
    // onCreate and again from onResume.
    private fun refreshRoomData() {
        context?.let {
            if (it.isOnline()) {
                roomViewModel.refreshRooms()
            } else {
                roomViewModel.clearRoomsCache()
            }
            roomViewModel.initPagedList()
        }
    }

    // The coins are insufficient when the cost is greater than or equal to the balance, so the
    // balance must be strictly larger. With a cost of 6 and a balance of 6, 6 >= 6 shows the
    // dialog and returns false; with a balance of 7 it returns true. Missing coin data counts as
    // 0.
    private fun checkCoinsBalance(coinsRequired: Int): Boolean {
        val isCoinsSufficient: Boolean
        if (coinsRequired
                .toLong() >= (ServiceLocator.sessionComponent.userCoinsData?.coins_balance
                ?: 0)
        ) {
            val dialog = Dialog(requireActivity())
            dialog.setContentView(R.layout.dialog_coins_over)
            // The transparent background is set only when the dialog has a window.
            if (dialog.window != null) {
                dialog.window!!
                    .setBackgroundDrawableResource(android.R.color.transparent)
            }
            dialog.setCancelable(true)
            // The buy button opens the plans screen and then closes the dialog.
            dialog.findViewById<Button>(R.id.dialog_btn_buy_coins)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivity(
                            Intent(
                                requireContext(),
                                PlansAndSubscriptionActivity::class.java
                            )
                        )
                        dialog.dismiss()
                    }
                })
            // The earn-more button is hidden in this dialog; the safe call tolerates a layout
            // without that view.
            val button = dialog.findViewById<Button>(R.id.dialog_btn_earn_more_coins)
            button?.visibility = View.GONE
            dialog.show()
            isCoinsSufficient = false
        } else {
            isCoinsSufficient = true
        }
        return isCoinsSufficient
    }

    // The list load starts here, before any view exists. The navigation observer uses the fragment
    // as its lifecycle owner, so it stays active until the fragment is destroyed, not just its
    // view.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        refreshRoomData()
        navViewModel.selectedNavItem.observe(this, object : Observer<Int> {
            override fun onChanged(id: Int?) {
                // When the room tab is selected, a banner ad is requested only for users without
                // an active subscription, and the tab switch is logged in every case.
                if (id != null && id == R.id.action_room) {
                    if (isSubscriptionActive().not()) {
                        val adRequest = AdRequest.Builder().build()
                        roomFrag_adView.loadAd(adRequest)
                    }
                    ServiceLocator.appEventsLogger.logEvent("switch_to_room", null)
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_room, container, false)
    }

    // Runs on every return to this screen, for example coming back from RoomActivity, so the feed
    // is reloaded each time. The session is also told the rooms screen is inactive.
    override fun onResume() {
        super.onResume()
        refreshRoomData()
        ServiceLocator.sessionComponent.setRoomsScreenActive(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every emission of roomsResponse is handled as a block: status and time go into the
        // session, then UserBlockedActivity starts. The value must be non-null, because the !!
        // throws on null.
        roomViewModel.roomsResponse.observe(viewLifecycleOwner, object : Observer<RoomsResponse?> {
            override fun onChanged(response: RoomsResponse?) {
                ServiceLocator.sessionComponent.blockType = response!!.blockStatus
                ServiceLocator.sessionComponent.blockedUserTime = response.blockedUserTime
                startActivity(Intent(requireContext(), UserBlockedActivity::class.java))
            }
        })
        // The banner ad is requested once per view creation, and only without an active
        // subscription.
        if (isSubscriptionActive().not()) {
            val adRequest = AdRequest.Builder().build()
            roomFrag_adView.loadAd(adRequest)
        }

        // The header button and the in-feed button both run the same createRoom flow.
        bt_roomFrag_crateRoom.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                createRoom()
            }
        })

        bt_roomFrag_crateRoom_feed.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                createRoom()
            }
        })

        // Reset on each view creation, so pull-to-refresh starts out enabled.
        isRefreshLocked = false

        layout_my_coins_feeds_room.setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    WalletActivity::class.java
                )
            )
        }

        // The coins label is filled at once from the session, then kept current by the LiveData
        // that watches the "user_coins_data" preference.
        tv_roomActivity_coin.setUpdatedCoins(ServiceLocator.sessionComponent.userCoinsData)

        UserCoinsPrefLiveData(ServiceLocator.sessionComponent.userPrefs, "user_coins_data")
            .observe(viewLifecycleOwner, object : Observer<UserCoinsData?> {
                override fun onChanged(userCoinsData: UserCoinsData?) {
                    tv_roomActivity_coin.setUpdatedCoins(userCoinsData)
                }
            })

        // A layout manager is set only if the layout has not already supplied one.
        if (rv_roomFrag.layoutManager == null) {
            rv_roomFrag.layoutManager = LinearLayoutManager(context)
        }

        rv_roomFrag.adapter = roomAdapter
        // Each new page list is submitted to the adapter, the refresh spinner is stopped, and the
        // in-feed create button visibility is updated.
        roomViewModel.pagedList
            .observe(viewLifecycleOwner, object : Observer<PagedList<RoomsData>> {
                override fun onChanged(list: PagedList<RoomsData>?) {
                    roomAdapter.submitList(list)
                    //swipe refresh loader should be dismissed when data received
                    swipeRefreshLayout_roomFrag.isRefreshing
                    swipeRefreshLayout_roomFrag.isRefreshing = false
                    observeFeedButtonVisibility()
                }
            })

        // When unlocked, a refresh observes the empty flag. For an empty list it runs the boundary
        // callback's onZeroItemsLoaded, which does nothing if there is no callback. For a
        // non-empty list it calls refreshRooms. When locked, the gesture only stops the spinner.
        swipeRefreshLayout_roomFrag.setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (isRefreshLocked.not()) {
                    roomViewModel.isRoomListEmpty().observe(viewLifecycleOwner, object : Observer<Boolean> {
                        override fun onChanged(isEmpty: Boolean?) {
                            if (isEmpty!!) {
                                roomViewModel.getBoundaryCallback()?.onZeroItemsLoaded()
                            } else {
                                roomViewModel.refreshRooms()
                            }

                        }
                    })
                } else {
                    swipeRefreshLayout_roomFrag.isRefreshing = false
                }
            }
        })


        // During the first load, the loading layout serves as the list's empty view, the
        // empty-state layout is hidden and the spinner runs. Afterward the empty-state layout
        // takes over that role and the loading layout is hidden. The value must be non-null,
        // because the !! throws on null.
        roomViewModel.firstLoading.observe(viewLifecycleOwner, object : Observer<Boolean?> {
            override fun onChanged(firstLoading: Boolean?) {
                if (firstLoading!!) {
                    rv_roomFrag
                        .setEmptyView(linearLayout_roomLoadingLayout_parent)
                    constraintLayout_roomEmptyView_parent.visibility = View.GONE
                    swipeRefreshLayout_roomFrag.isRefreshing = true
                } else {
                    rv_roomFrag.setEmptyView(constraintLayout_roomEmptyView_parent)
                    linearLayout_roomLoadingLayout_parent.visibility = View.GONE
                    if (swipeRefreshLayout_roomFrag.isRefreshing) {
                        swipeRefreshLayout_roomFrag.isRefreshing = false
                    }
                }
            }
        })


        // A null error message falls back to the generic text.
        roomViewModel.errorMessage.observe(viewLifecycleOwner, object : Observer<String?> {
            override fun onChanged(errorMsg: String?) {
                requireActivity().showToast(
                    errorMsg ?: getString(R.string.oops_something_went_wrong),
                    Toast.LENGTH_LONG
                )
            }
        })

        // scroll back to the top when the first items change
        roomAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only onItemRangeChanged is overridden, so inserts and removals never scroll; only a
            // change range that starts at position 0 does.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                if (positionStart == 0) {
                    rv_roomFrag?.scrollToPosition(positionStart)
                }
            }
        })

        // Toggles the bottom loader while further pages are fetched; the value must be non-null,
        // because the !! throws on null.
        roomViewModel.nextLoading.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(isLoading: Boolean?) {
                if (isLoading!!) {
                    lottie_roomFrag_loader.visibility = View.VISIBLE
                } else {
                    lottie_roomFrag_loader.visibility = View.GONE
                }
            }
        })

        ServiceLocator.sessionComponent.roomId.toString()
        // If the session already holds a room id when the view is created, that room is joined
        // straight away through the same coin check and join flow.
        ServiceLocator.sessionComponent.roomId?.let { joinRoom(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
