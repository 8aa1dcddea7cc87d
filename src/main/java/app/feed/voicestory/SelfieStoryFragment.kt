/*
 * Shows one selfie story page: the poster's photo, name, age and gender, like, comment, reply and
 * follow controls, and a 3-second progress bar that closes the page when it runs out.
 * `newInstance` supplies the feed item and the pager callback. `onViewCreated` fills the views and
 * then observes the view model's copy of the feed item, re-binding the action handlers on each
 * update. A single `CountDownTimer` is kept in the companion object and shared by every instance.
 * Touch holds, the options popup and the nav-state LiveData pause it, and `durationMs` lets it
 * resume from the time left.
 */
package app.feed.voicestory

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.feed.event.request.FeedEventRequest
import app.feed.list.FeedItem
import app.follow.FollowRequest
import app.ui.pager.StoriesPagerAdapter
import app.viewmodel.FeedsViewModel
import app.viewmodel.ProfileViewModel
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.velvitix.android.R
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.NavState
import com.velvitix.android.utils_new.QueuedAudioPlayer
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.PostAction
import com.velvitix.android.utils_new.convertDpToPx
import com.velvitix.android.utils_new.loadSelfieImage
import com.velvitix.android.utils_new.loadUserImageWithContext
import com.velvitix.android.view.activities.ChatParentActivity
import com.velvitix.android.view.activities.CommentsActivity
import com.velvitix.android.view.fragments.main.StoryFeedFrag
import java.util.Calendar
import java.util.Locale
import com.velvitix.android.utils_new.isOnline

class SelfieStoryFragment : Fragment() {

    /**
     * Set only through `newInstance` and replaced whenever the view model emits a newer copy of
     * the item.
     */
    private var feedData: FeedItem? = null
    /**
     * Pager callback used to move to the next page (`onPageClosed`), the previous page
     * (`onPageOpened`), and for delete, report and share actions.
     */
    private var storyListener : StoriesPagerAdapter.StoryActionListener? = null
    private val storyViewModel: ProfileViewModel by lazy { ViewModelProvider(this).get(ProfileViewModel::class.java) }
    private val feedViewModel: FeedsViewModel by lazy { ViewModelProvider(this).get(FeedsViewModel::class.java) }
    /**
     * Share of the story already shown, from 0 to 100, recomputed on each timer tick.
     */
    private var progressPercent = 0.0
    /**
     * Milliseconds still left on the story; each tick overwrites it so a paused timer can restart
     * from the same point, and `onPause` puts it back to the full 3000.
     */
    private var durationMs = 3000L


    companion object {

        /**
         * Lives in the companion, so all fragment instances share one slot; `currentTimer()` and
         * `cancel()` act on whichever timer was started last.
         */
        private var timer: CountDownTimer? = null

        fun currentTimer(): CountDownTimer? = timer

        /**
         * Builds the fragment and hands it the item and callback directly as fields, not through
         * arguments.
         */
        fun newInstance(
            feedData: FeedItem,
            onStoryClickListener: StoriesPagerAdapter.StoryActionListener
        ): SelfieStoryFragment {
            val fragment = SelfieStoryFragment()
            fragment.feedData = feedData
            fragment.storyListener = onStoryClickListener
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_selfie_story, container, false)
    }

    /**
     * Stops the shared timer and restores the full length, so a page that comes back to the
     * foreground plays its 3 seconds from the start.
     */
    override fun onPause() {
        super.onPause()
        timer?.cancel()
        durationMs = 3000L
    }

    override fun onResume() {
        super.onResume()
        // Starts playback only while the story feed is showing and the view exists. It clears any
        // pending nav-state LiveData and stops queued audio first. The progress timer starts right
        // away once the explanation overlay has been seen; otherwise the overlay must be tapped
        // first.
        if (StoryFeedFrag.storiesVisible && view != null) {
            NavState.navVisibilityLiveData = null
            QueuedAudioPlayer.stop()
            if (ServiceLocator.sessionComponent.storyExplainationPopUp) {
                startProgressTimer(durationMs,requireView().findViewById(R.id.seekbar_line_progress))
            } else {
                showTapToContinue()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The right touch area goes forward and the left one goes back; both pause while held.
        requireView().findViewById<View>(R.id.view_next).setOnTouchListener(HoldTouchListener(true))
        requireView().findViewById<View>(R.id.view_previous).setOnTouchListener(HoldTouchListener(false))

        requireView().findViewById<AppCompatImageView>(R.id.imageView_feedRecyclerBottom_shareother).setOnClickListener (
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    storyListener?.onStoryOptionsClicked(feedData!!,requireView().findViewById<ConstraintLayout>(R.id.parent_selfie_share))
                }
            }
        )

        // Negative half of 8dp in pixels, applied to the left, top and right of the bar. For
        // example, 8dp at a density where it equals 16px gives -8px on each of those sides.
        val padding = -requireContext().convertDpToPx(8f) * 0.5f
        requireView().findViewById<SeekBar>(R.id.seekbar_line_progress).setPadding(padding.toInt(),padding.toInt(),padding.toInt(),0)

        // The timer writes whole percentages, so the maximum is 100.
        requireView().findViewById<SeekBar>(R.id.seekbar_line_progress).setMax(100)
        val requestManager = Glide.with(this)
        feedData?.let { feedData ->
            populateFeed(feedData)
            // Each emission replaces the stored item and is the only place `bindFeedActions` is
            // called. Until the view model first emits, the follow, comment, reply, like and more
            // buttons have no handlers.
            feedViewModel.getFeedById(feedData.unencryptedId)
                .observe(this, object : Observer<FeedItem> {
                    override fun onChanged(feed: FeedItem?) {
                        if(feed == null)
                            return
                        this@SelfieStoryFragment.feedData = feed
                        bindFeedActions(feed)
                        populateFeed(feed)
                    }
                })
            // Keeps only the text after the first "profile_" as the suffix for the thumbnail URL.
            // For example, "a/profile_b.jpg" gives "b.jpg". If the marker is missing, the suffix
            // is empty.
            val selfieUrl = if (feedData.profilePic.contains("profile_")) {
                feedData.profilePic.split("profile_")[1]
            } else {
                ""
            }
            // Both branches load the same thumbnail into the same view; the creator branch skips
            // the load when the context is already gone instead of requiring one.
            if (!feedData.creator) {
                requestManager.loadUserImageWithContext(
                    requireView().findViewById<AppCompatImageView>(R.id.imageView_feedRecyclerTop_profileImage),
                    ServiceLocator.sessionComponent.checkAppVersion?.thumbnailImage512 + selfieUrl,
                    R.drawable.ic_placeholder_profile,
                    ServiceLocator.sessionComponent.glideSignature ?: "c_t",
                    context!!
                )


            } else {
                context?.let {
                    requestManager.loadUserImageWithContext(
                        requireView().findViewById<AppCompatImageView>(R.id.imageView_feedRecyclerTop_profileImage),
                        ServiceLocator.sessionComponent.checkAppVersion?.thumbnailImage512 + selfieUrl,
                        R.drawable.ic_placeholder_profile,
                        ServiceLocator.sessionComponent.glideSignature ?: "c_t",
                        it
                    )

                }
            }
            val presentYear = Calendar.getInstance().get(Calendar.YEAR)

            requireView().findViewById<TextView>(R.id.textView_postDownDialogTop_name).setText(feedData.name)
            // Age is the current calendar year minus the year of birth. A `yob` 25 years before
            // the current year shows 25, with no adjustment for the birthday.
            requireView().findViewById<TextView>(R.id.textView_age_story).setText((presentYear - feedData.yob).toString())
            requireView().findViewById<TextView>(R.id.textView_gender_story).setText((feedData.gender.toUpperCase(Locale.ENGLISH)))

            requireView().findViewById<AppCompatImageView>(R.id.imageView_feedRecyclerTop_profileImage).clipToOutline = true
            requestManager.loadSelfieImage(
                requireView().findViewById<AppCompatImageView>(R.id.iv_selfie_pic),
                feedData.feedText, R.drawable.ic_placeholder_profile,
                feedData.unencryptedId, true
            )
        }
    }


    /**
     * First-run overlay: tapping it hides it, records that it has been seen so later `onResume`
     * calls skip it, and starts the progress timer with whatever time is left.
     */
    private fun showTapToContinue() {
        requireView().findViewById<FrameLayout>(R.id.on_tap_ok).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.on_tap_ok).setOnClickListener {
            it.visibility = View.GONE
            ServiceLocator.sessionComponent.storyExplainationPopUp = true
            startProgressTimer(durationMs, requireView().findViewById(R.id.seekbar_line_progress))
        }
    }


    /**
     * Attaches click handlers that close over this particular `feedData` instance. It runs again
     * on every view-model emission, so handlers always act on the latest copy. The follow button
     * is wired only for other users' posts, and reply is shown only for them.
     */
    private fun bindFeedActions(feedData: FeedItem) {
        if (!feedData.creator)
            requireView().findViewById<TextView>(R.id.btn_follow_on_post).setOnClickListener {
                followUser(feedData)
            }

        requireView().findViewById<AppCompatImageView>(R.id.imageView_feedRecyclerTop_more).setOnClickListener(
            MoreOptionsClickListener(this, feedData)
        )

        // Clears the chat friend, launches the comments screen, and then stores the selected feed
        // item in the session; the comment icon and the count label share this handler.
        val commentClickListener = View.OnClickListener {
            ServiceLocator.sessionComponent.selectedChatFriend = null
            val intent = Intent(context, CommentsActivity::class.java)
            startActivity(intent)
            ServiceLocator.sessionComponent.selectedFeedData = feedData
        }
        requireView().findViewById<AppCompatImageView>(R.id.imageView_feedRecyclerBottom_comment).setOnClickListener(commentClickListener)
        requireView().findViewById<TextView>(R.id.textView_feedRecyclerBottom_commentCount).setOnClickListener(commentClickListener)

        val replyTextView =
            requireView().findViewById<TextView>(R.id.textView_feedRecyclerBottom_reply)
        if (feedData.creator) {
            replyTextView.visibility = View.INVISIBLE
        } else {
            replyTextView.visibility = View.VISIBLE
            replyTextView.setOnClickListener(ChatReplyClickListener(replyTextView, this, feedData))

        }

        requireView().findViewById<AppCompatImageView>(R.id.imageView_feedRecyclerBottom_like).setOnClickListener {

            // The static icon is hidden while the Lottie view plays the like animation in its
            // place; the animation end handler swaps them back.
            it.visibility = View.GONE
            requireView().findViewById<LottieAnimationView>(R.id.lottie_feedRecyclerBottom_like).visibility = View.VISIBLE

            // Unliking lowers the count but never below 0, so a count of 0 stays at 0. The new
            // state and count are sent, and the animation plays backwards because its speed is -1.
            if (feedData.liked) {
                feedData.liked = false
                if (feedData.likeCount > 0) feedData.likeCount =
                    feedData.likeCount - 1 else feedData.likeCount = 0
                sendDislikeEvent(feedData)

                requireView().findViewById<LottieAnimationView>(R.id.lottie_feedRecyclerBottom_like).speed = -1f

                requireView().findViewById<LottieAnimationView>(R.id.lottie_feedRecyclerBottom_like).addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        requireView().findViewById<AppCompatImageView>(R.id.imageView_feedRecyclerBottom_like).setImageResource(R.drawable.ic_dislike_white)
                        it.visibility = View.VISIBLE
                        requireView().findViewById<LottieAnimationView>(R.id.lottie_feedRecyclerBottom_like).visibility = View.GONE
                        // Listeners are cleared once the animation ends; without this, each tap
                        // would add another end listener to the same Lottie view.
                        requireView().findViewById<LottieAnimationView>(R.id.lottie_feedRecyclerBottom_like).removeAllAnimatorListeners()
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }

                })
                requireView().findViewById<LottieAnimationView>(R.id.lottie_feedRecyclerBottom_like).playAnimation()
            } else {
                // Liking raises the count by one, sends the event, and plays the animation
                // forwards.
                feedData.liked = true
                feedData.likeCount = feedData.likeCount + 1
                sendLikeEvent(feedData)

                requireView().findViewById<LottieAnimationView>(R.id.lottie_feedRecyclerBottom_like).speed = 1f

                requireView().findViewById<LottieAnimationView>(R.id.lottie_feedRecyclerBottom_like).addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        requireView().findViewById<AppCompatImageView>(R.id.imageView_feedRecyclerBottom_like).setImageResource(R.drawable.ic_like_white)
                        requireView().findViewById<AppCompatImageView>(R.id.imageView_feedRecyclerBottom_like).visibility = View.VISIBLE
                        requireView().findViewById<LottieAnimationView>(R.id.lottie_feedRecyclerBottom_like).visibility = View.GONE
                        requireView().findViewById<LottieAnimationView>(R.id.lottie_feedRecyclerBottom_like).removeAllAnimatorListeners()
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }

                })
                requireView().findViewById<LottieAnimationView>(R.id.lottie_feedRecyclerBottom_like).playAnimation()

            }
        }
    }

    /**
     * Counts down `duration` in 50 ms ticks and stores the time left in `durationMs` on each tick.
     * When the countdown finishes, the bar is set to full and the pager is told to close this
     * page. The new timer replaces the shared companion reference.
     */
    private fun startProgressTimer(duration: Long, progressBar: SeekBar) {
        timer = object : CountDownTimer(duration, 50) {
            override fun onTick(millisUntilFinished: Long) {
                durationMs = millisUntilFinished
                // progress is measured against the full 3 second story length
                progressPercent = (3000 - durationMs).toDouble() / 3000 * 100
                progressBar.progress = progressPercent.toInt()
            }

            override fun onFinish() {
                progressBar.progress = 100
                storyListener?.onPageClosed()
            }
        }.start()
    }

    /**
     * Opens the chat screen from the reply label, clearing the chat friend and then storing this
     * feed item in the session after the launch call.
     */
    private class ChatReplyClickListener(
        private val textView: TextView,
        private val fragment: SelfieStoryFragment,
        private val feedData: FeedItem
    ) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            ServiceLocator.sessionComponent.selectedChatFriend = null
            val intent = Intent(textView.context, ChatParentActivity::class.java)
            fragment.startActivity(intent)
            ServiceLocator.sessionComponent.selectedFeedData = feedData
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Copies the counts, the like icon and the follow button state from the item into the views.
     * The follow button is hidden on the user's own posts, and its selected state and label
     * reflect `feed.follow`.
     */
    private fun populateFeed(feed: FeedItem) {
        requireView().findViewById<TextView>(R.id.textView_feedRecyclerBottom_commentCount).text =
            feed.commentCount.toString()
        requireView().findViewById<TextView>(R.id.textView_feedRecyclerBottom_likeCount).text =
            feed.likeCount.toString()
        if (feed.liked) {
            requireView().findViewById<AppCompatImageView>(R.id.imageView_feedRecyclerBottom_like).setImageResource(R.drawable.ic_like_white)
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.imageView_feedRecyclerBottom_like).setImageResource(R.drawable.ic_dislike_white)
        }
        requireView().findViewById<TextView>(R.id.btn_follow_on_post).visibility =
            if (feed.creator) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.btn_follow_on_post).isSelected = feed.follow
        requireView().findViewById<TextView>(R.id.btn_follow_on_post).text = getString(
            if (feed.follow) R.string.following else R.string.follow
        )
    }

    //LIKES
    private fun sendLikeEvent(feed: FeedItem) {
        // Updates the stored like count and state in the view model, then sends a LIKE event using
        // the lower-cased event name and the item's `feedId`.
        feedViewModel.updateLikeCount(feed.likeCount, feed.liked, feed.unencryptedId)
        val feedEventRequest =
            FeedEventRequest(
                PostAction.LIKE.event.toLowerCase(Locale.ENGLISH),
                feed.feedId,
                null
            )
        feedViewModel.sendFeedEvent(feedEventRequest, feed).observe(this, LikeResultObserver)
    }

    /**
     * Builds the options popup each time it is clicked. Delete is shown only on the user's own
     * posts and report only on others'. Showing the popup cancels the shared timer.
     */
    private class MoreOptionsClickListener(
        private val fragment: SelfieStoryFragment,
        private val feedData: FeedItem
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val popup = PopupMenu(fragment.context!!, v)
            popup.inflate(R.menu.feed_options)
            popup.getMenu().findItem(R.id.feed_options_delete).setVisible(feedData.creator)
            popup.getMenu().findItem(R.id.feed_options_report).setVisible(!feedData.creator)
            popup.setOnMenuItemClickListener(
                MoreOptionsItemClickListener(
                    popup,
                    this
                )
            )
            popup.show()
            currentTimer()?.cancel()
            popup.setOnDismissListener(MoreOptionsDismissListener(this))
        }

        /**
         * Restarts the timer from the time left only when no nav-state LiveData is set, that is,
         * when neither delete nor report started the nav-state pause.
         */
        private class MoreOptionsDismissListener(private val clickListener: MoreOptionsClickListener) :
            PopupMenu.OnDismissListener {
            override fun onDismiss(menu: PopupMenu?) {
                if (NavState.navVisibilityLiveData == null) {
                    clickListener.fragment.startProgressTimer(
                        clickListener.fragment.durationMs,
                        clickListener.fragment.requireView().findViewById(R.id.seekbar_line_progress))
                }
            }
        }

        private class MoreOptionsItemClickListener(
            private val popupMenu: PopupMenu,
            private val clickListener: MoreOptionsClickListener
        ) :
            PopupMenu.OnMenuItemClickListener {
            /**
             * Delete and report first install the nav-state observer and then dismiss the popup.
             * Because of that order, the dismiss listener sees a non-null LiveData and does not
             * restart the timer. Other items just dismiss and report the click as unhandled.
             */
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {

                    R.id.feed_options_delete -> {
                        clickListener.fragment.observePlaybackState()
                        // Delete is passed to the pager as `onStoryClicked` and report as
                        // `onStoryLongPressed`.
                        clickListener.fragment.storyListener?.onStoryClicked(clickListener.feedData)
                        popupMenu.dismiss()
                    }

                    R.id.feed_options_report -> {
                        clickListener.fragment.observePlaybackState()
                        clickListener.fragment.storyListener?.onStoryLongPressed(clickListener.feedData)
                        popupMenu.dismiss()
                    }
                    else -> {
                        popupMenu.dismiss()
                        return false
                    }
                }
                return true
            }
        }
    }

    /**
     * The like request's result is observed but not acted on.
     */
    private object LikeResultObserver : Observer<ApiResponse> {
        override fun onChanged(result: ApiResponse?) {
        }
    }

    /**
     * Publishes a new LiveData that starts as true, so observing it immediately cancels the timer.
     * A later false clears the shared reference and resumes the story from the time left.
     */
    private fun observePlaybackState() {
        NavState.navVisibilityLiveData = MutableLiveData(true)
        NavState.navVisibilityLiveData?.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (t!!) {
                    timer?.cancel()
                } else {
                    NavState.navVisibilityLiveData = null
                    startProgressTimer(durationMs, requireView().findViewById(R.id.seekbar_line_progress))
                }
            }
        })
    }

    /**
     * The dislike request's result is observed but not acted on.
     */
    private object DislikeResultObserver : Observer<ApiResponse> {
        override fun onChanged(result: ApiResponse?) {
        }
    }

    /**
     * Same flow as `sendLikeEvent`, but sends the DISLIKE event name.
     */
    private fun sendDislikeEvent(feed: FeedItem) {
        feedViewModel.updateLikeCount(feed.likeCount, feed.liked, feed.unencryptedId)
        val feedEventRequest =
            FeedEventRequest(
                PostAction.DISLIKE.event.toLowerCase(Locale.ENGLISH),
                feed.feedId,
                null
            )
        feedViewModel.sendFeedEvent(feedEventRequest, feed).observe(this, DislikeResultObserver)
    }

    /**
     * Acts only when the user is not yet followed and the device is online. It marks the follow
     * status as true in the view model and then sends a follow request. The request carries the
     * poster's id and name and the current user's name, or an empty name if no onboarding data is
     * present.
     */
    private fun followUser(feedItem: FeedItem) {
        val isFollow = feedItem.follow
        val event = if (isFollow) "unfollow" else "follow"
        if (!isFollow && requireContext().isOnline()) {
            storyViewModel.setFollowStatus(feedItem.userId, !isFollow)
            storyViewModel.sendFollowRequest(
                FollowRequest(
                    feedItem.userId, feedItem.name,
                    ServiceLocator.sessionComponent.onboardingData?.userData?.name
                        ?: "", event
                )
            )
        }
    }

    // Holding pauses the story; a short tap moves to the next or previous story.
    private inner class HoldTouchListener(private val forward: Boolean) : View.OnTouchListener {
        /**
         * Posts to the main thread's looper through the no-argument `Handler` constructor.
         */
        private val handler = Handler()
        /**
         * Becomes true once the finger has stayed down for 300 ms.
         */
        private var longPressed = false
        private val resetRunnable = object : Runnable {
            override fun run() {
                longPressed = true

            }
        }

        /**
         * DOWN pauses the story and arms the 300 ms hold check. UP or CANCEL removes the pending
         * check. After a hold, the story resumes from the time left. After a short tap, the right
         * side moves to the next page; the left side moves back, or resumes in place on the first
         * page.
         */
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            return when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    longPressed = false
                    // Drops any hold check left from an earlier touch, so only this press can set
                    // `longPressed`.
                    handler.removeCallbacksAndMessages(null)
                    handler.postDelayed(resetRunnable, 300L)
                    currentTimer()?.cancel()

                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    handler.removeCallbacksAndMessages(null)
                    view.performClick()
                    if (longPressed) {
                        startProgressTimer(durationMs,requireView().findViewById(R.id.seekbar_line_progress))
                    } else {
                        if (forward) storyListener?.onPageClosed()
                        else {
                            // There is no earlier page at index 0, so the timer cancelled on DOWN
                            // is restarted with the time left.
                            if(StoryFeedFrag.pageIndex == 0) {
                                startProgressTimer(durationMs,requireView().findViewById(R.id.seekbar_line_progress))
                            } else {
                                storyListener?.onPageOpened()
                            }
                        }
                    }
                    true
                }
                // Moves are not consumed; only DOWN, UP and CANCEL are.
                MotionEvent.ACTION_MOVE -> false
                else -> false
            }
        }
    }
}
