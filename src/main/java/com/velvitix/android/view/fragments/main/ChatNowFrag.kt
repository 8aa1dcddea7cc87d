/*
 * Runs the chat tab of the main screen. It shows the paged list of chat friends and lets the user
 * pick a connect mode (text chat, audio call or video call) and a gender filter. It then opens the
 * matching search or call screen, and shows an interstitial ad first when one is loaded. The mode
 * and filter are held in the selected state of buttons and in genderFilter: updateConnectUi reads
 * them to set the coin-cost label, and connectSelectedMode reads them again to store a CoinsEntry
 * in the session and start the flow. When an ad is shown, its dismiss callback finishes the
 * pending action using connectType and coinsPerMinute, so those must be set before show() is
 * called. A broadcast receiver, registered in onResume and unregistered in onPause, arms a
 * one-shot adapter observer that scrolls the list back to the top.
 */
package com.velvitix.android.view.fragments.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.velvitix.android.R
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import com.velvitix.android.data.remote.chat.MatchPreferences
import com.velvitix.android.data.remote.chat.endconvo.EndConvoResponse
import com.velvitix.android.data.remote.coins.coins_data.CoinsEntry
import com.velvitix.android.data.remote.coins.coins_data.UserCoinsData
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.EmptyRecyclerView
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.ChatEndEvent
import com.velvitix.android.utils_new.livedata.ChatPrefLiveData
import com.velvitix.android.utils_new.livedata.UserCoinsPrefLiveData
import com.velvitix.android.utils_new.checkSubscription
import com.velvitix.android.utils_new.getMaxValueForGender
import com.velvitix.android.utils_new.getMinAge
import com.velvitix.android.utils_new.getTertiaryPreferenceValue
import com.velvitix.android.utils_new.isPhilippines
import com.velvitix.android.utils_new.isSubscriptionActive
import com.velvitix.android.utils_new.setUpdatedCoins
import com.velvitix.android.utils_new.showCoinsOverPopup
import com.velvitix.android.utils_new.showEndChatDialog
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.trackSelectionOption
import com.velvitix.android.view.activities.AudioVideoCallActivity
import com.velvitix.android.view.activities.ChatNowSearchingActivity
import com.velvitix.android.view.activities.ChatParentActivity
import com.velvitix.android.view.activities.DummyVideoCallActivity
import com.velvitix.android.view.activities.MainActivity
import com.velvitix.android.view.activities.coins_block.WalletActivity

import app.feed.adapter.ChatListAdapter
import app.viewmodel.ChatFragViewModel
import app.viewmodel.PresenceViewModel

import androidx.paging.PagedList

class ChatNowFrag : Fragment() {

    /**
     * Holds the last banner request built in onCreate or onViewCreated. The loadBannerAd and
     * loadInterstitialAd methods build their own local requests instead.
     */
    private var adRequest: AdRequest? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * Tells the interstitial dismiss callback what to resume: 1 resumes an audio call, 2 opens the
     * text-chat search, and 0 (the initial value) does nothing but reload the ad. The video path
     * never changes it.
     */
    private var connectType = 0
    /**
     * Set only by the audio branch of connectSelectedMode. The dismiss callback passes it to
     * showCoinsOverPopup once the ad closes, so it must be written before the ad is shown.
     */
    private var coinsPerMinute = 0

    /**
     * Both view models come from the hosting activity's ViewModelProvider, so they are shared with
     * anything else that asks the same activity for them, and they outlive this fragment's view.
     */
    private val mainViewModel by lazy { ViewModelProvider(requireActivity()).get(PresenceViewModel::class.java) }
    private val chatViewModel by lazy { ViewModelProvider(requireActivity()).get((ChatFragViewModel::class.java)) }

    private val parentActivity: MainActivity by lazy { activity as MainActivity }
    /**
     * A tap clears selectedFeedData and then starts ChatParentActivity. selectedChatFriend is set
     * after startActivity, which only queues the launch, so the field is filled before the new
     * activity runs. A long press passes the friend and an event string to handleChatAction.
     */
    private val chatAdapter by lazy {
        ChatListAdapter(Glide.with(this), context,
            listener = { friend ->
                ServiceLocator.sessionComponent.selectedFeedData = null
                startActivity(Intent(context, ChatParentActivity::class.java))
                ServiceLocator.sessionComponent.selectedChatFriend = friend
            }, onLongPressListener = { friend: ChatFriendsModel, event: String ->
                handleChatAction(friend, event)
            })
    }

    /**
     * Main-thread handler used only by submitChatList. That is why submitChatList can clear every
     * pending message on it without affecting other work.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val loadingDialog by lazy { LoadingDialog(requireContext()) }

    /**
     * True while adapterDataObserver is registered with chatAdapter. This keeps the receiver from
     * registering the observer twice and lets onPause unregister it only when needed.
     */
    private var receiverActive = false
    /**
     * Acts once: it reacts only to a change range that starts at row 0. It then scrolls the list
     * to the top, unregisters itself and clears receiverActive. Changes at other positions leave
     * it registered, waiting for a top-row change.
     */
    private val adapterDataObserver by  lazy {
        object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                if (positionStart == 0) {
                    requireView().findViewById<EmptyRecyclerView>(R.id.recyclerViewChatFragment).scrollToPosition(0)
                    chatAdapter.unregisterAdapterDataObserver(this)
                    receiverActive = false
                }
            }
        }
    }

    private val newFriendReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (!receiverActive) {
                chatAdapter.registerAdapterDataObserver(adapterDataObserver)
            }
            receiverActive = true
            val textWaitingObj = ServiceLocator.sessionComponent.matchPreferences
            val newMsgPayload = intent?.getStringExtra("new_friend")
            // A null matchPreferences makes null == false evaluate to false, so this branch is
            // skipped, as it is when the broadcast has no "new_friend" extra.
            if (textWaitingObj?.enabled == false && newMsgPayload != null) {
                val matchId = Gson().fromJson<ChatFriendsModel>(newMsgPayload, ChatFriendsModel::class.java).matchId
                if (matchId == textWaitingObj.target) {
                    ServiceLocator.sessionComponent.matchPreferences = MatchPreferences()
                }
            }
        }
    }
    /**
     * Mirrors the session's optionSelected. restoreFilterSelection sets it from the session, and
     * the filter click listeners in onViewCreated change both at once.
     */
    private var genderFilter = GenderFilter.ANYONE

    /**
     * Sets a LinearLayoutManager only when none is set, leaving an existing one in place. It
     * attaches the adapter and empty view, then wires the three mode buttons as a radio group. The
     * text-chat button passes show=false, so updateConnectUi may start the search at once; the
     * audio and video buttons only refresh the label.
     */
    private fun setupRecyclerView() {
        if (requireView().findViewById<EmptyRecyclerView>(R.id.recyclerViewChatFragment).layoutManager == null) {
            requireView().findViewById<EmptyRecyclerView>(R.id.recyclerViewChatFragment).layoutManager = LinearLayoutManager(context)
        }
        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerViewChatFragment).adapter = chatAdapter
        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerViewChatFragment).setEmptyView(requireView().findViewById<LinearLayout>(R.id.constraintLayout_chatNowEmptyView_parent))

        requireView().findViewById<AppCompatImageButton>(R.id.btn_chat_now).setOnClickListener {
            it.isSelected = true
            requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_call).isSelected = false
            requireView().findViewById<AppCompatImageButton>(R.id.btn_video_call).isSelected = false
            updateConnectUi(false)
        }
        requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_call).setOnClickListener {
            it.isSelected = true
            requireView().findViewById<AppCompatImageButton>(R.id.btn_chat_now).isSelected = false
            requireView().findViewById<AppCompatImageButton>(R.id.btn_video_call).isSelected = false
            updateConnectUi(true)
        }
        requireView().findViewById<AppCompatImageButton>(R.id.btn_video_call).setOnClickListener {
            it.isSelected = true
            requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_call).isSelected = false
            requireView().findViewById<AppCompatImageButton>(R.id.btn_chat_now).isSelected = false
            updateConnectUi(true)
        }
    }

    /**
     * Debounces list updates: each call drops any pending submission and schedules this list 2000
     * ms later. If three lists arrive within two seconds, only the last is submitted. The delayed
     * block also sets friendsList, which makes onCreate's observer send every later list through
     * this delay.
     */
    private fun submitChatList(list: PagedList<ChatFriendsModel>) {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            list.toString()
            chatAdapter.submitList(list)
            ServiceLocator.sessionComponent.friendsList = true
        }, 2000)
    }

    /**
     * DELETE checks the friend on Firestore or Realtime depending on isFireStore, and a null value
     * takes the Realtime path. END asks for confirmation first. Any other event string is ignored.
     */
    private fun handleChatAction(friend: ChatFriendsModel, event: String) {
        if (event == ChatEndEvent.DELETE.event) {
            if (friend.isFireStore == true) chatViewModel.checkFriendOnFireStore(friend) else chatViewModel.checkFriendOnRealtime(friend)
        } else if (event == ChatEndEvent.END.event) {
            context?.let {
                it.showEndChatDialog(
                    getString(R.string.are_you_sure_you_want_to_end_this_conversation),
                    getString(R.string.end),
                    getString(R.string.no),
                    buttonClicked = {
                        loadingDialog.showDialog(false)
                        ServiceLocator.appComponent.logEvent("end_chat", null)
                        ServiceLocator.sessionComponent.selectedChatFriend = friend
                        (friend.isFireStore == true).toString()
                        chatViewModel.createChatRequest(null, friend.isFireStore == true).observe(this@ChatNowFrag, object :
                            Observer<ApiResponse> {
                            override fun onChanged(t: ApiResponse) {
                                ServiceLocator.sessionComponent.selectedChatFriend = null
                                handleEndConvoResponse(t)
                            }
                        })
                    }
                )
            }
        }
    }

    /**
     * Response and error are handled independently. If both are set, the loading dialog is
     * dismissed twice and two snackbars are shown. The cast means this handler expects
     * createChatRequest to deliver an EndConvoResponse. A missing server message falls back to a
     * local string.
     */
    private fun handleEndConvoResponse(it: ApiResponse) {
        it.response?.let { response ->
            loadingDialog.dismissDialog()
            val endC = response as EndConvoResponse
            if (endC.success) {
                ServiceLocator.appComponent.logEvent("end_chat_success", null)
                requireView().findViewById<CoordinatorLayout>(R.id.coordinatorLayout_chatFragment_parent).showSnackbar(endC.message ?: getString(R.string.chat_ended_successfully), Snackbar.LENGTH_SHORT)
            } else requireView().findViewById<CoordinatorLayout>(R.id.coordinatorLayout_chatFragment_parent).showSnackbar(endC.message ?: getString(R.string.please_try_again), Snackbar.LENGTH_SHORT)
        }
        it.error?.let { error ->
            loadingDialog.dismissDialog()
            requireView().findViewById<CoordinatorLayout>(R.id.coordinatorLayout_chatFragment_parent).showSnackbar(error.message ?: getString(R.string.internal_server_error), Snackbar.LENGTH_SHORT)
        }
    }

    /**
     * Loads the banner into chatNowFrag_adView, then starts the interstitial load cycle.
     */
    private fun loadBannerAd() {
        val adRequest = AdRequest.Builder().build()
        requireView().findViewById<AdView>(R.id.chatNowFrag_adView).loadAd(adRequest)
        loadInterstitialAd()
    }

    /**
     * The loaded ad is stored in interstitialAd, and its callback clears that field as soon as the
     * ad is shown, so each loaded ad is shown at most once. Dismissal resumes the pending action
     * and loads a new ad. A failure to load or to show also clears the field, so callers use their
     * `?: run` fallback. A failure to show does not reload, so no ad is available until
     * loadBannerAd runs again.
     */
    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            requireActivity(),
            getString(R.string.ad_unit_id_interstitial_ad),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    this@ChatNowFrag.interstitialAd = interstitialAd

                    // Set up event listeners for the interstitial ad
                    this@ChatNowFrag.interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {

                        // For audio, the coin popup is shown after the ad, and the call starts
                        // only if the popup returns true. The search screen is launched through
                        // the activity with request code 100, so its result goes to the activity's
                        // onActivityResult rather than to this fragment.
                        override fun onAdDismissedFullScreenContent() {
                            if (connectType == 1) {
                                activity?.let {
                                    if (it.showCoinsOverPopup(coinsPerMinute)) {
                                        startCall(true)
                                    }
                                }
                            } else if (connectType == 2) {
                                requireActivity().startActivityForResult(Intent(context, ChatNowSearchingActivity::class.java), 100)
                            }
                            // Reload the interstitial ad when it is dismissed
                            loadInterstitialAd()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            this@ChatNowFrag.interstitialAd = null
                        }

                        override fun onAdShowedFullScreenContent() {
                            // Interstitial ad is shown
                            this@ChatNowFrag.interstitialAd = null
                        }
                    }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    loadAdError.message
                    this@ChatNowFrag.interstitialAd = null
                }
            }
        )
    }

    /**
     * Refreshes the connect row from the current selection, with audio taking precedence over
     * video and video over text chat. Audio counts as selected if any of the four audio buttons is
     * selected, including the gender-filter audio buttons. The show flag matters only on the
     * text-chat branch. For example, with btn_audio_now_any selected the label becomes
     * "<getMinAge()>/Min", and then the ANYONE check below hides the cost row.
     */
    private fun updateConnectUi(show: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.btn_connect_acc_selection).visibility = View.VISIBLE
        var isAudioSelected = requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_call).isSelected
        isAudioSelected = isAudioSelected || requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_now_any).isSelected
        isAudioSelected = isAudioSelected || requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_now_female).isSelected
        isAudioSelected = isAudioSelected || requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_now_male).isSelected
        val isVideoSelected = requireView().findViewById<AppCompatImageButton>(R.id.btn_video_call).isSelected
        val isChatSelected = requireView().findViewById<AppCompatImageButton>(R.id.btn_chat_now).isSelected
        if (isAudioSelected) {
            requireView().findViewById<TextView>(R.id.tv_per_chat_coins).text = "${getMinAge()}/Min"
            requireView().findViewById<LinearLayout>(R.id.layout_per_coin).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_connect).text = getString(R.string.connect_caps)
        } else if (isVideoSelected) {
            requireView().findViewById<TextView>(R.id.tv_per_chat_coins).text = "${getTertiaryPreferenceValue()}/Min"
            requireView().findViewById<LinearLayout>(R.id.layout_per_coin).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_connect).text = getString(R.string.connect_caps)
        } else if (isChatSelected) {
            requireView().findViewById<TextView>(R.id.tv_per_chat_coins).text = "${getMaxValueForGender()} Coins"
            val textWaitingObj = ServiceLocator.sessionComponent.matchPreferences
            if (textWaitingObj != null) {
                // A disabled match preference hides the connect button. When called from the
                // text-chat click (show=false), it also sets connectType to 2, disables that
                // button, and either shows the ad (whose dismissal opens the search) or opens the
                // search directly.
                if (!textWaitingObj.enabled) {
                    requireView().findViewById<LinearLayout>(R.id.btn_connect_acc_selection).visibility = View.GONE
                    if (!show) {
                        connectType = 2
                        requireView().findViewById<AppCompatImageButton>(R.id.btn_chat_now).isEnabled = false
                        interstitialAd?.show(requireActivity()) ?: run { requireActivity().startActivityForResult(Intent(context, ChatNowSearchingActivity::class.java), 100) }
                    }
                } else {
                    requireView().findViewById<LinearLayout>(R.id.layout_per_coin).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_connect).text = getString(R.string.connect_caps)
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.layout_per_coin).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_connect).text = getString(R.string.connect_caps)
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_per_coin).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_connect).text = getString(R.string.connect_caps)
        }
        // The ANYONE filter always hides the cost row, whichever mode was chosen, matching the
        // zero cost that connectSelectedMode stores for ANYONE.
        if (genderFilter == GenderFilter.ANYONE) {
            requireView().findViewById<LinearLayout>(R.id.layout_per_coin).visibility = View.GONE
        }
    }

    /**
     * Uses the same audio > video > text-chat precedence as updateConnectUi. Each branch stores a
     * CoinsEntry of the filter's event and a cost, which is 0 for ANYONE and a per-mode value
     * otherwise. Audio shows the ad first and checks coins after it closes. Video never shows an
     * ad. Text chat checks coins first and then shows the ad or opens the search. With no mode
     * selected, only a snackbar appears.
     */
    private fun connectSelectedMode() {
        trackSelectionOption(genderFilter)
        val isAudio = requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_call).isSelected ||
                requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_now_any).isSelected ||
                requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_now_male).isSelected ||
                requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_now_female).isSelected
        val isVideo = requireView().findViewById<AppCompatImageButton>(R.id.btn_video_call).isSelected
        val isChat = requireView().findViewById<AppCompatImageButton>(R.id.btn_chat_now).isSelected
        if (isAudio) {
            connectType = 1
            coinsPerMinute =
                if (genderFilter == GenderFilter.ANYONE) 0
                else getMinAge()
            ServiceLocator.sessionComponent.chatCoinsData = CoinsEntry("${genderFilter.event}",coinsPerMinute)
            // If the ad is shown, the dismiss callback runs the coin check and the call using
            // connectType=1 and coinsPerMinute set just above. Otherwise the same check and call
            // run immediately.
            interstitialAd?.show(requireActivity()) ?: run { activity?.let { if (it.showCoinsOverPopup(coinsPerMinute)) startCall(true) } }
        } else if (isVideo) {
            val coinPerMin = if (genderFilter == GenderFilter.ANYONE) 0 else getTertiaryPreferenceValue()
            ServiceLocator.sessionComponent.chatCoinsData = CoinsEntry("${genderFilter.event}",coinPerMin)
            activity?.let { if (it.showCoinsOverPopup(coinPerMin)) startCall(false) }
        } else if (isChat) {
            connectType = 2
            val maxCoins = if (genderFilter == GenderFilter.ANYONE) 0 else getMaxValueForGender()
            ServiceLocator.sessionComponent.chatCoinsData = CoinsEntry("${genderFilter.event}",maxCoins)
            activity?.let {
                if (it.showCoinsOverPopup(maxCoins)) {
                    // Disabling btn_connect_acc_selection here keeps repeated taps from launching
                    // the search twice. onResume enables it again.
                    interstitialAd?.show(requireActivity()) ?: run {
                        requireView().findViewById<LinearLayout>(R.id.btn_connect_acc_selection).isEnabled = false
                        requireActivity().startActivityForResult(Intent(context, ChatNowSearchingActivity::class.java), 100)
                    }
                }
            }
        } else requireView().findViewById<CoordinatorLayout>(R.id.coordinatorLayout_chatFragment_parent).showSnackbar(getString(R.string.please_choose_chat_type), Snackbar.LENGTH_SHORT)
    }

    /**
     * The call screen is opened only when phoneCallStatus is true; otherwise a toast is shown. The
     * connect button stays disabled until onResume. Audio opens AudioVideoCallActivity and video
     * opens DummyVideoCallActivity, after checkSubscription runs.
     */
    private fun startCall(isAudio: Boolean) {
        val toastText = if (isAudio) "Cannot use audio call while you are on call" else "Cannot use video call while you are on call"
        if (ServiceLocator.sessionComponent.phoneCallStatus) {
            requireView().findViewById<LinearLayout>(R.id.btn_connect_acc_selection).isEnabled = false
            checkSubscription()
            if (isAudio) startActivity(Intent(context, AudioVideoCallActivity::class.java))
            else startActivity(Intent(context, DummyVideoCallActivity::class.java))
        } else {
            Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Clears all six mode and filter buttons, then picks one of two layouts. The gender-filter row
     * uses the audio filter buttons and preselects "any". The options and chat-type rows preselect
     * the audio call. The stored option, which defaults to ANYONE's event, then selects
     * genderFilter and the matching checks. If no event matches, genderFilter keeps its previous
     * value and no check is set.
     */
    private fun restoreFilterSelection() {
        val selected = ServiceLocator.sessionComponent.optionSelected ?: GenderFilter.ANYONE.event
        requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_call).isSelected = false
        requireView().findViewById<AppCompatImageButton>(R.id.btn_chat_now).isSelected = false
        requireView().findViewById<AppCompatImageButton>(R.id.btn_video_call).isSelected = false
        requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_now_any).isSelected = false
        requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_now_female).isSelected = false
        requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_now_male).isSelected = false
        // A null context counts as false, so it gets the same layout as isPhilippines() returning
        // true: the options and chat-type rows.
        val isAllCountriesEnabled = context?.let { !it.isPhilippines() } ?: false
        if (isAllCountriesEnabled) {
            requireView().findViewById<ConstraintLayout>(R.id.layout_chatNow_filterGender).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.layout_options_choices).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.layout_chtNow_chatType).visibility = View.GONE
            requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_now_any).isSelected = true
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.layout_chatNow_filterGender).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.layout_options_choices).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.layout_chtNow_chatType).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_call).isSelected = true
        }
        // FEMALE is checked before MALE, since "FEMALE" contains "MALE"
        if (selected.contains(GenderFilter.FEMALE.event)) {
            genderFilter = GenderFilter.FEMALE
            if (isAllCountriesEnabled) updateAudioFilterButtons(male = false, any = false, female = true)
            else updateGenderChecks(male = false, any = false, female = true)
        } else if (selected.contains(GenderFilter.MALE.event)) {
            genderFilter = GenderFilter.MALE
            if (isAllCountriesEnabled) updateAudioFilterButtons(male = true, any = false, female = false)
            else updateGenderChecks(male = true, any = false, female = false)
        } else if (selected.contains(GenderFilter.ANYONE.event)) {
            genderFilter = GenderFilter.ANYONE
            if (isAllCountriesEnabled) updateAudioFilterButtons(male = false, any = true, female = false)
            else updateGenderChecks(male = false, any = true, female = false)
        }
    }

    /**
     * Drives the selected state of the male, female and "any" controls in the options row used by
     * the chat-type layout.
     */
    private fun updateGenderChecks(male: Boolean, any: Boolean, female: Boolean) {
        requireView().findViewById<AppCompatImageView>(R.id.image_male).isSelected = male
        requireView().findViewById<TextView>(R.id.tv_male_option).isSelected = male
        requireView().findViewById<ConstraintLayout>(R.id.layout_male_check).isSelected = male
        requireView().findViewById<AppCompatImageView>(R.id.image_female).isSelected = female
        requireView().findViewById<TextView>(R.id.tv_female_option).isSelected = female
        requireView().findViewById<ConstraintLayout>(R.id.layout_female_check).isSelected = female
        requireView().findViewById<TextView>(R.id.tv_any).isSelected = any
    }

    /**
     * Drives the three audio filter buttons in the gender-filter row. They also count as "audio
     * selected" in updateConnectUi and connectSelectedMode.
     */
    private fun updateAudioFilterButtons(male: Boolean, any: Boolean, female: Boolean) {
        requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_now_male).isSelected = male
        requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_now_any).isSelected = any
        requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_now_female).isSelected = female
    }

    /**
     * With a non-empty list, the toolbar scrolls away and re-enters collapsed. With flags 0, it
     * stays fixed. Assigning layoutParams back to the view makes the change apply.
     */
    private fun applyToolbarScrollFlags(showFlag: Boolean) {
        val collapsingToolbarLayout = requireView().findViewById<CollapsingToolbarLayout>(R.id.collapseToolbar_chatNowFrag_toolbar)
        val toolbar = requireView().findViewById<CollapsingToolbarLayout>(R.id.collapseToolbar_chatNowFrag_toolbar)
        val appBarParams = toolbar.layoutParams as AppBarLayout.LayoutParams
        if (showFlag) {
            appBarParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED
        } else {
            appBarParams.scrollFlags = 0
        }
        collapsingToolbarLayout.layoutParams = appBarParams
    }

    /**
     * Observes the activity-shared selectedNavItem with the fragment's own lifecycle, not the
     * view's, so the setup runs again each time the chat tab is chosen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list and banner setup runs only when selectedNavItem emits R.id.action_chat.
        mainViewModel.selectedNavItem.observe(this, Observer {
            if (it == R.id.action_chat) {

                if(!isSubscriptionActive()) {
                    adRequest = AdRequest.Builder().build()
                    requireView().findViewById<AdView>(R.id.chatNowFrag_adView).loadAd(adRequest!!)
                }

                // When the list has no observer yet, the toolbar is fixed until the first list
                // arrives and sets the flags from its size.
                if (!chatViewModel.getChatFriendsList().hasObservers()) {
                    applyToolbarScrollFlags(false)
                }
                // Removing this fragment's earlier observers first means selecting the tab again
                // replaces the list observer instead of adding another. Until friendsList becomes
                // true, lists are submitted at once; after that they go through the 2-second
                // debounce.
                chatViewModel.getChatFriendsList().removeObservers(this)
                chatViewModel.getChatFriendsList().observe(this, Observer {
                    it?.let {
                        if (ServiceLocator.sessionComponent.friendsList) submitChatList(it) else chatAdapter.submitList(it)
                        applyToolbarScrollFlags(it.size != 0)
                    }
                })
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_now, container, false)
    }

    /**
     * Unregisters the scroll observer only if it was armed. RecyclerView throws
     * IllegalStateException when asked to remove an observer it does not hold, so the catch resets
     * the flag in that case too. The receiver is unregistered here because onResume registers it
     * again.
     */
    override fun onPause() {
        super.onPause()
        loadingDialog.dismissDialog()
        try {
            if (receiverActive) {
                chatAdapter.unregisterAdapterDataObserver(adapterDataObserver)
                receiverActive = false
            }
        } catch (ex: IllegalStateException) {
            receiverActive = false
        }
        activity?.unregisterReceiver(newFriendReceiver)
    }

    /**
     * Enables the connect and text-chat buttons again, since the call and search flows disable
     * them before leaving this screen. It then registers the receiver for the two actions that
     * newFriendReceiver handles.
     */
    override fun onResume() {
        super.onResume()
        ServiceLocator.appEventsLogger.logEvent("switch_to_chats")
        requireView().findViewById<LinearLayout>(R.id.btn_connect_acc_selection).isEnabled = true
        requireView().findViewById<AppCompatImageButton>(R.id.btn_chat_now).isEnabled = true
        activity?.registerReceiver(newFriendReceiver,
            IntentFilter().apply {
                addAction("new_friend_added")
                addAction("new_message_added")
            })
    }

    /**
     * restoreFilterSelection must run before updateConnectUi so the label reads the restored
     * selection. Passing show=true keeps a disabled match preference from starting the search
     * automatically on view creation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restore filter selection
        restoreFilterSelection()

        // Without an active subscription, this loads the banner and starts the interstitial cycle.
        // With one, interstitialAd stays null and every connect path skips the ad.
        if (!isSubscriptionActive()) {
            adRequest = AdRequest.Builder().build()
            requireView().findViewById<AdView>(R.id.chatNowFrag_adView).loadAd(adRequest!!)
            // Load interstitial ad only if the subscription is not active
            loadBannerAd()
        }

        updateConnectUi(true)
        // Clears any CoinsEntry left from a previous connect attempt. connectSelectedMode stores a
        // new one for each attempt.
        ServiceLocator.sessionComponent.chatCoinsData = null

        // Each filter listener writes the session option, genderFilter and the selected states
        // together, so a later restoreFilterSelection reproduces the same choice.
        requireView().findViewById<ConstraintLayout>(R.id.layout_male_check).setOnClickListener {
            ServiceLocator.sessionComponent.optionSelected = GenderFilter.MALE.event
            genderFilter = GenderFilter.MALE
            updateGenderChecks(male = true, any = false, female = false)
            updateConnectUi(true)
        }
        requireView().findViewById<ConstraintLayout>(R.id.layout_female_check).setOnClickListener {
            ServiceLocator.sessionComponent.optionSelected = GenderFilter.FEMALE.event
            genderFilter = GenderFilter.FEMALE
            updateGenderChecks(male = false, any = false, female = true)
            updateConnectUi(true)
        }
        requireView().findViewById<TextView>(R.id.tv_any).setOnClickListener {
            ServiceLocator.sessionComponent.optionSelected = GenderFilter.ANYONE.event
            genderFilter = GenderFilter.ANYONE
            updateGenderChecks(male = false, any = true, female = false)
            updateConnectUi(true)
        }
        requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_now_male).setOnClickListener {
            ServiceLocator.sessionComponent.optionSelected = GenderFilter.MALE.event
            genderFilter = GenderFilter.MALE
            updateAudioFilterButtons(male = true, any = false, female = false)
            updateConnectUi(true)
        }
        requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_now_any).setOnClickListener {
            ServiceLocator.sessionComponent.optionSelected = GenderFilter.ANYONE.event
            genderFilter = GenderFilter.ANYONE
            updateAudioFilterButtons(male = false, any = true, female = false)
            updateConnectUi(true)
        }
        requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_now_female).setOnClickListener {
            ServiceLocator.sessionComponent.optionSelected = GenderFilter.FEMALE.event
            genderFilter = GenderFilter.FEMALE
            updateAudioFilterButtons(male = false, any = false, female = true)
            updateConnectUi(true)
        }
        requireView().findViewById<ConstraintLayout>(R.id.layout_my_coins).setOnClickListener {
            startActivity(Intent(activity, WalletActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.btn_connect_acc_selection).setOnClickListener { connectSelectedMode() }
        requireView().findViewById<TextView>(R.id.tv_my_coins).setUpdatedCoins(ServiceLocator.sessionComponent.userCoinsData)
        // Keeps the coin label in step with the "user_coins_data" preference for as long as this
        // view lives.
        UserCoinsPrefLiveData(ServiceLocator.sessionComponent.userPrefs, "user_coins_data").observe(viewLifecycleOwner, Observer<UserCoinsData> {
            requireView().findViewById<TextView>(R.id.tv_my_coins).setUpdatedCoins(it)
        })
        ChatPrefLiveData(ServiceLocator.sessionComponent.userPrefs, "text_chat_waiting").observe(viewLifecycleOwner, Observer<MatchPreferences> {
            // A stored preference with enabled == false shows "Searching"; a null preference or
            // one with enabled true shows the text-chat label. Either way the connect row is
            // refreshed with show=true.
            if (it?.enabled == false) requireView().findViewById<TextView>(R.id.tv_text_chat).text = getString(R.string.searching)
            else requireView().findViewById<TextView>(R.id.tv_text_chat).text = getString(R.string.text_chat)
            updateConnectUi(true)
        })
        ServiceLocator.appComponent.logEvent("switch_to_chats", null)
        context?.let { LocaleWrapper().wrapWithLocale(it, ServiceLocator.sessionComponent.language) }

        // Runs last, after the filters are restored, so the mode-button listeners and adapter are
        // attached to the view in its final state.
        setupRecyclerView()
    }
}
