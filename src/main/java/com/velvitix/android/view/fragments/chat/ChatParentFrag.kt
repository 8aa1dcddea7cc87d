/*
 * Drives the chat screen's header and its tab pager from the conversation stored in
 * sessionManager. onViewCreated wires the header buttons, attaches ChatViewPagerAdapter to the
 * ViewPager and links the tabs. It then fills the header from selectedChatFriends or, for a story
 * reply, from selectedFeedData, and runs both paths when both are set. For a chat friend, the
 * message list from ChatFragViewModel sets the heart's image level, and once each side has sent 40
 * messages a photo reveal flow starts. That flow writes photoRevealed and tapToReveal back into
 * sessionManager and rolls them back when a request fails, while presence data drives the
 * last-seen line.
 */
package com.velvitix.android.view.fragments.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.velvitix.android.Adapters.viewpagerAdapter.ChatViewPagerAdapter
import com.velvitix.android.R
import com.velvitix.android.Utils.analytics
import com.velvitix.android.Utils.getFirstName
import com.velvitix.android.Utils.loadCircularImage
import com.velvitix.android.Utils.loadImage
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.Utils.sharedPrefLiveData.SharedPrefereneSelectedUserLiveData
import com.velvitix.android.Utils.showAlertDialog
import com.velvitix.android.Utils.showChattingTipsPopup
import com.velvitix.android.Utils.showHeartPopup
import com.velvitix.android.Utils.selectBottomNav
import com.velvitix.android.data.remote.chat.chatRevealBot.request.ChatRevealUserImageBotRequest
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse
import com.velvitix.android.data.remote.feed.getFeeds.response.Data
import com.velvitix.android.viewModel.ChatFragViewModel
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Tab host and header for one conversation; everything it shows is read from sessionManager, so
 * the selection must be stored there before this fragment's view is created.
 */
class ChatParentFrag : Fragment() {
    /**
     * Created on first use and scoped to this fragment, so every observer below shares one
     * ChatFragViewModel instance.
     */
    private val chatFragViewModel by lazy {
        ViewModelProvider(this)[ChatFragViewModel::class.java]
    }
    /**
     * Keeps the preference LiveData created in checkHeartLevel so its observers can be removed
     * before a new one replaces it; stays null until both message counts first reach 40.
     */
    private var selectedFriendLiveData: SharedPrefereneSelectedUserLiveData? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_chat_parent, container, false)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initLsteners calls requireView(), which works here because the view returned by
        // onCreateView is already attached to the fragment.
        initLsteners()
        view.findViewById<ViewPager>(R.id.viewPager_chatParentFrag_parentFrag).apply {
            // If the fragment has no context, the adapter stays null and the pager shows no pages.
            adapter = this@ChatParentFrag.context?.let { ChatViewPagerAdapter(it, childFragmentManager) }
        }
        // setupWithViewPager builds the tabs from the adapter assigned just above, so the adapter
        // has to be set first.
        view.findViewById<TabLayout>(R.id.tabLayout_chatParentFrag_tabselector)
            .setupWithViewPager(view.findViewById(R.id.viewPager_chatParentFrag_parentFrag))

        // Not an else-if: when both a chat friend and feed data are stored, the feed view runs
        // second and its name and picture are set after the friend's.
        if (sessionManager.selectedChatFriends != null)
            initChatFriendView()
        sessionManager.selectedFeedData?.let {
            analytics.logAnalyticsEvent("story_reply_screen", null)
            initFeedView(it)
        }
    }

    private fun initFeedView(data: Data) {
        // A story reply has no heart, so it is hidden whatever initLsteners chose.
        requireView().findViewById<ImageView>(R.id.imageView_chatFrag_heart).visibility = View.GONE
        // On this path the poster's userId is passed where the chat path passes a channelId.
        checkUserLastSeen(data.userId)
        requireView().findViewById<TextView>(R.id.textView_chatFrag_userName).text =
            data.name.getFirstName()
        loadImage(
            Glide.with(this),
            requireView().findViewById<ImageView>(R.id.imageView_chatFrag_userProfileImage),
            data.profilePic,
            R.drawable.default_user
        )
    }

    private fun initChatFriendView() {
        checkHeartLevel()
        changeRevealStatus()
        // Presence is looked up only when the friend has a channelId.
        sessionManager.selectedChatFriends?.channelId?.let {
            checkUserLastSeen(it)
        }
        requireView().findViewById<TextView>(R.id.textView_chatFrag_userName).text =
            sessionManager.selectedChatFriends?.name?.getFirstName()
        // Redraws the avatar whenever the stored chat friend under this preference key changes;
        // tied to the view lifecycle, so it stops when the view is destroyed.
        SharedPrefereneSelectedUserLiveData(
            sessionManager.pref,
            "selected_chat_friend"
        ).observe(viewLifecycleOwner) {
            changeRevealStatus()
        }
    }

    fun switchFragment() {
        // Selects the second tab; does nothing if there are fewer than two tabs, and throws if
        // called while the fragment has no view.
        requireView().findViewById<TabLayout>(R.id.tabLayout_chatParentFrag_tabselector)
            .getTabAt(1)?.select()
    }

    private fun checkUserLastSeen(channelId: String) {
        // A null presence and an offline presence older than the window below both hide the
        // last-seen line.
        chatFragViewModel.getUserOnline(channelId).observe(viewLifecycleOwner) { userPresence ->
            if (userPresence != null) {
                if (userPresence.isOnline) {
                    requireView().findViewById<TextView>(R.id.textView_chatFrag_lastSeen).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.textView_chatFrag_lastSeen).text = getString(R.string.online)
                } else {
                    // Offline users show a time only within 86,400,000 ms (24 hours) of
                    // lastOnline: last online 3 hours ago shows the clock time, 30 hours ago hides
                    // the line. Only the time of day is printed, so a time from the previous day
                    // looks like one from today.
                    val difference = System.currentTimeMillis() - userPresence.lastOnline
                    if (difference < 86400000L) {
                        requireView().findViewById<TextView>(R.id.textView_chatFrag_lastSeen).visibility = View.VISIBLE
                        val sdf = SimpleDateFormat("h:mm a", Locale.getDefault()) // Example format: "5:30 PM"
                        val formattedTime = sdf.format(Date(userPresence.lastOnline))
                        requireView().findViewById<TextView>(R.id.textView_chatFrag_lastSeen).text = getString(R.string.last_seen_at, formattedTime)
                    } else {
                        requireView().findViewById<TextView>(R.id.textView_chatFrag_lastSeen).visibility = View.GONE
                    }
                }
            } else {
                requireView().findViewById<TextView>(R.id.textView_chatFrag_lastSeen).visibility = View.GONE
            }
        }
    }

    private fun changeRevealStatus() {
        // photoRevealed picks the image: true loads avatarImage50 plus the URL-encoded channelId,
        // false loads blurPic40 plus the same, and null leaves the current image untouched.
        sessionManager.selectedChatFriends?.photoRevealed.apply {
            if (this != null) {
                if (this) {
                    loadCircularImage(Glide.with(this@ChatParentFrag),
                        requireView().findViewById<ImageView>(R.id.imageView_chatFrag_userProfileImage),
                        sessionManager.checkAppVersion?.avatarImage50 + URLEncoder.encode(sessionManager.selectedChatFriends?.channelId, "UTF-8"),
                        null, null)
                } else {
                    loadCircularImage(Glide.with(this@ChatParentFrag),
                        requireView().findViewById<ImageView>(R.id.imageView_chatFrag_userProfileImage),
                        sessionManager.checkAppVersion?.blurPic40 + URLEncoder.encode(sessionManager.selectedChatFriends?.channelId, "UTF-8"),
                        null, null)
                }
            }
        }
    }

    private fun initLsteners() {
        requireView().findViewById<ImageView>(R.id.imageView_chatFrag_back).setOnClickListener {
            // The back arrow defers to the host activity's back handling.
            activity?.onBackPressed()
        }
        requireView().findViewById<ImageView>(R.id.imageView_chatFrag_heart).setOnClickListener {
            // Tapping the heart only logs and opens a popup; the heart's level is set by
            // checkHeartLevel.
            analytics.logAnalyticsEvent("on_click_heart", null)
            context?.showHeartPopup()
        }
        requireView().findViewById<ImageView>(R.id.imageView_chatParentFrag_tips)
            .setOnClickListener {
                analytics.logAnalyticsEvent("chat_tips", null)
                context?.showChattingTipsPopup()
            }
        // The heart shows only for a friend whose matchStatus is 1 and only when no feed data is
        // selected; with no chat friend the layout's own visibility stands.
        sessionManager.selectedChatFriends?.apply {
            if (matchStatus == 1)
                requireView().findViewById<ImageView>(R.id.imageView_chatFrag_heart).visibility =
                    View.VISIBLE
            else
                requireView().findViewById<ImageView>(R.id.imageView_chatFrag_heart).visibility =
                    View.GONE
            sessionManager.selectedFeedData?.let {
                requireView().findViewById<ImageView>(R.id.imageView_chatFrag_heart).visibility =
                    View.GONE
            }
        }

    }

    /**
     * Check heart level according to updated value from viewModel.
     */
    private fun checkHeartLevel() {
        sessionManager.selectedChatFriends?.let {
            // Runs again on each emission of the message list, so the heart level follows new
            // messages.
            chatFragViewModel.getAllMessages(it.matchId).observe(viewLifecycleOwner) { messages ->
                messages.apply {

                    if (this != null) {
                        // Counting runs on the IO dispatcher; every view change and observer
                        // registration switches back to Main.
                        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {

                            // Without the current user's playerId nothing is counted and the heart
                            // is left as it was.
                            sessionManager.userData?.userDetails?.playerId?.let { playerId ->
                                val countAll = size
                                var myMessage =
                                    filter { message -> message.senderId == playerId }.size
                                // Every message not sent by the current user counts for the other
                                // side. For example, 100 messages with 55 from the user give 55
                                // and 45; both are at least 40, so the reveal branch runs.
                                var otherMessage = countAll - myMessage

                                if (myMessage >= 40 && otherMessage >= 40) {
                                    withContext(Dispatchers.Main) {
                                        // Counts are capped at 40 each, so the heart level tops
                                        // out at min(20, 20) = 20.
                                        myMessage = 40
                                        otherMessage = 40
                                        changeHeartVisibility(myMessage, otherMessage)
                                        // Every emission past the threshold lands here again, so
                                        // the previous preference observer is removed first to
                                        // keep one live observer instead of one per emission.
                                        selectedFriendLiveData?.removeObservers(this@ChatParentFrag)
                                        // Observed with the fragment itself as owner, not the
                                        // view, which matches the owner passed to removeObservers
                                        // above.
                                        SharedPrefereneSelectedUserLiveData(
                                            sessionManager.pref,
                                            "selected_chat_friend"
                                        ).also { selectedFriendLiveData = it }.observe(
                                            this@ChatParentFrag
                                        ) { chatFriend ->
                                            if (chatFriend != null) {
                                                // Any value other than true, null included, starts
                                                // revealUserProfile.
                                                if (chatFriend.photoRevealed != true)
                                                    revealUserProfile()
                                                if (chatFriend.photoRevealed == true && chatFriend.tapToReveal == false) {

                                                    // tapToReveal is set and saved before the
                                                    // heart-count call, so a repeat emission carrying
                                                    // the saved friend fails the check above and does
                                                    // not send the request twice.
                                                    chatFriend.tapToReveal = true
                                                    sessionManager.selectedChatFriends = chatFriend
                                                    chatFragViewModel.updateHeartCount(chatFriend.botMatchId)
                                                        .observe(
                                                            this@ChatParentFrag
                                                        ) { apiResponseWrapper ->
                                                            if (apiResponseWrapper.response != null) {
                                                                val response =
                                                                    apiResponseWrapper.response as EditUserDetailsResponse
                                                                // Only a successful heart-count update goes on to
                                                                // tapToReveal; an unsuccessful response or an error
                                                                // sets tapToReveal back to false, so a later
                                                                // emission can try again.
                                                                if (response.success) {
                                                                    chatFragViewModel.tapToReveal(
                                                                        chatFriend
                                                                    )

                                                                } else {
                                                                    chatFriend.tapToReveal = false
                                                                    sessionManager.selectedChatFriends =
                                                                        chatFriend
                                                                }
                                                            }
                                                            if (apiResponseWrapper.error != null) {
                                                                chatFriend.tapToReveal = false
                                                                sessionManager.selectedChatFriends =
                                                                    chatFriend
                                                            }
                                                        }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    withContext(Dispatchers.Main) {
                                        // Below the threshold the raw counts drive the heart; for
                                        // example, 13 and 9 give level min(6, 4) = 4.
                                        changeHeartVisibility(myMessage, otherMessage)

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Check package of user and make api call to reveal matched users profile.
     */
    private fun revealUserProfile() {
        // Does nothing when no chat friend is selected.
        sessionManager.selectedChatFriends?.let { chatDetails ->
            if (chatDetails.channelType == "android" || chatDetails.channelType == "ios") {
                revealUser()
            } else {
                val request = ChatRevealUserImageBotRequest(
                    chatDetails.matchId,
                    chatDetails.channelId,
                    sessionManager.userData?.userDetails?.playerId ?: ""
                )
                // photoRevealed is set to true before the request goes out, and it is set back to
                // false when the response is unsuccessful or an error arrives.
                sessionManager.selectedChatFriends =
                    sessionManager.selectedChatFriends?.apply { photoRevealed = true }
                chatFragViewModel.revealUserImageBot(request).observe(this) { apiResponseWrapper ->
                    if (apiResponseWrapper.response != null) {
                        val response = apiResponseWrapper.response as EditUserDetailsResponse
                        // On success, revealUser marks the friend revealed again and sends the
                        // reveal message.
                        if (response.success)
                            revealUser()
                        else {
                            sessionManager.selectedChatFriends =
                                sessionManager.selectedChatFriends?.apply { photoRevealed = false }
                            context?.showAlertDialog(
                                response.message ?: getString(R.string.internal_server_error)
                            )
                        }

                    }
                    // Checked separately from the response, so a wrapper carrying both a response
                    // and an error runs both branches.
                    if (apiResponseWrapper.error != null) {
                        context?.showAlertDialog(
                            apiResponseWrapper.error.message
                                ?: getString(R.string.internal_server_error)
                        )
                        sessionManager.selectedChatFriends =
                            sessionManager.selectedChatFriends?.apply { photoRevealed = false }
                    }
                }

            }
        }

    }

    private fun revealUser() {
        // Marks the friend revealed in sessionManager, then hands the updated object to
        // photoRevealedChatFriend under its matchId.
        sessionManager.selectedChatFriends =
            sessionManager.selectedChatFriends?.apply { photoRevealed = true }
        chatFragViewModel.photoRevealedChatFriend(
            sessionManager.selectedChatFriends?.matchId ?: "",
            sessionManager.selectedChatFriends
        )

        // Sends a message through the view model with the fixed arguments shown, passing the
        // current time and the friend's matchId and channelId, or empty strings when they are
        // absent.
        chatFragViewModel.sendMessage(
            null,
            5,
            "",
            System.currentTimeMillis(),
            sessionManager.selectedChatFriends?.matchId ?: "",
            0,
            sessionManager.selectedChatFriends?.channelId ?: "",
            true,
            null,
            null
        )
    }

    private fun changeHeartVisibility(
        messageCountMine: Int,
        messageCountOther: Int
    ) {
        requireView().findViewById<ImageView>(R.id.imageView_chatFrag_heart)?.apply {
            // Integer division drops odd remainders, so the level rises by one for every two
            // messages from each side: 13 and 9 give 6 and 4, level 4, while 1 and 100 give level
            // 0.
            setImageLevel(min(messageCountMine / 2, messageCountOther / 2))
        }
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, not only on first display.
        analytics.logAnalyticsEvent("chat_live", null)
        // Updates the host's bottom navigation with false and index 0 each time the screen returns
        // to the foreground.
        activity?.selectBottomNav(false, 0)

    }
}
