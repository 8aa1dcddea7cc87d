/*
 * Shows one voice story page inside a story pager: the creator's photo, name, age and gender, the
 * like and comment counts, and playback of the story's audio through the shared QueuedAudioPlayer.
 * onViewCreated binds the static parts and observes the feed by id, and each emission rebinds the
 * counts and the action buttons. onResume starts audio in two phases: bindAudio(0) resets the
 * controls and starts loading, then the player's prepared callback calls bindAudio(1) to turn on
 * the seek bar, play/pause and completion handling. playbackState is shared by the play button,
 * the options menu and the completion callback, and a Handler loop moves the seek bar along with
 * the player position.
 */
package app.feed.voicestory

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.velvitix.android.R
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.AudioPlayer
import com.velvitix.android.utils_new.NavState
import com.velvitix.android.utils_new.QueuedAudioPlayer
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.VoiceFeedCache
import com.velvitix.android.utils_new.chatevents.PostAction
import com.velvitix.android.utils_new.formatDuration
import com.velvitix.android.utils_new.loadUserImageWithContext
import com.velvitix.android.view.activities.ChatParentActivity
import com.velvitix.android.view.activities.CommentsActivity
import com.velvitix.android.view.fragments.main.StoryFeedFrag
import app.ui.pager.StoriesPagerAdapter
import app.feed.event.request.FeedEventRequest
import app.feed.list.FeedItem
import app.follow.FollowRequest
import app.viewmodel.FeedsViewModel
import app.viewmodel.ProfileViewModel
import com.velvitix.android.utils_new.isOnline
import java.util.Calendar
import java.util.Locale

/**
 * Lives inside a StoriesPagerAdapter page and reports navigation and option choices back through
 * storyListener.
 */
class VoiceStoryFragment : Fragment() {

    /**
     * Set by create and replaced by every non-null feed emission. While null, onViewCreated binds
     * nothing and bindAudio returns without touching the player.
     */
    private var feedData: FeedItem? = null
    /**
     * Pager callbacks that receive the previous and next taps, option picks, and the automatic
     * advance when the audio ends.
     */
    private var storyListener: StoriesPagerAdapter.StoryActionListener? = null
    /**
     * Created when the fragment is constructed, so progress updates run on that thread's looper,
     * normally the main thread.
     */
    private val handler = Handler()
    /**
     * Holds the single seek-bar polling loop. onPause removes it and onResume posts it again;
     * onDestroyView also sets it to null, so a later onResume posts nothing until playback is
     * bound again.
     */
    private var progressRunnable: Runnable? = null
    // 0 = stopped, 1 = playing, 2 = paused
    private var playbackState = 0

    /**
     * The JVM getter is renamed because the property's default getter name would clash with the
     * explicit getFeedViewModel() below.
     */
    @get:JvmName("feedViewModelLazy")
    private val feedViewModel by lazy {
        // Scoped to this fragment, so each story page gets its own FeedsViewModel instance.
        ViewModelProvider(this).get(FeedsViewModel::class.java)
    }

    /**
     * Same renaming, to avoid a clash with getFollowViewModel().
     */
    @get:JvmName("followViewModelLazy")
    private val followViewModel by lazy {
        ViewModelProvider(this).get(ProfileViewModel::class.java)
    }

    companion object {
        /**
         * Assigns both fields directly on the new instance before it is attached, so they are set
         * by the time onViewCreated and onResume read them.
         */
        fun create(feedData: FeedItem, onStoryClickListener: StoriesPagerAdapter.StoryActionListener): VoiceStoryFragment {
            return VoiceStoryFragment().apply {
                this.feedData = feedData
                this.storyListener = onStoryClickListener
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_voice_story, container, false)
    }

    /**
     * Only the seek-bar updates stop here; the shared player is not paused by this callback.
     */
    override fun onPause() {
        super.onPause()
        progressRunnable?.let { handler.removeCallbacks(it) }
    }

    /**
     * Polling restarts first. Audio then restarts from the beginning through playBackgroundAudio,
     * but only while the stories screen is visible and this fragment has a view.
     */
    override fun onResume() {
        super.onResume()
        progressRunnable?.let { handler.post(it) }
        // The infix and evaluates both sides; the view check keeps bindAudio's requireView calls
        // from throwing.
        if (StoryFeedFrag.storiesVisible and (view != null)) {
            playBackgroundAudio()
        }
    }

    /**
     * Whatever the shared player was playing stops first. Once the explanation flag is true, the
     * story plays at once; until then the tap overlay is shown, and its click sets the flag.
     */
    private fun playBackgroundAudio() {
        QueuedAudioPlayer.stop()
        if (ServiceLocator.sessionComponent.storyExplainationPopUp) {
            bindAudio(0)
        } else {
            showTapToContinue()
        }
    }

    /**
     * Tap zones, the share button and the feed's static fields are wired here. Follow, like,
     * comment and reply handlers come later, from the feed LiveData.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.findViewById(R.id.view_next) as View).setOnClickListener {
            // Both side zones only notify the pager; this fragment does not change pages itself.
            storyListener?.onPageClosed()
        }
        (view.findViewById(R.id.view_previous) as View).setOnClickListener {
            storyListener?.onPageOpened()
        }

        (view.findViewById(R.id.imageView_feedRecyclerBottom_shareother) as AppCompatImageView).setOnClickListener {
            // Needs feedData to be non-null; otherwise the !! throws when the share button is
            // tapped.
            storyListener?.onStoryOptionsClicked(feedData!!, null)
        }


        // Glide
        val gtr = Glide.with(this)
        // Inside run, name, yob, gender, profilePic and creator are the FeedItem's own properties.
        // Color.parseColor throws IllegalArgumentException if colorCode is not a colour string it
        // accepts.
        feedData?.run {
            (view.findViewById(R.id.parent_voice_story_background) as ConstraintLayout).
                    setBackgroundColor(Color.parseColor(mediaData.colorCode))

            // Counts show straight away from the passed item, before the LiveData delivers
            // anything.
            bindCounts(this)
            // Each emission replaces feedData and rebinds. bindFeedActions runs only here, so the
            // follow, like, comment and reply listeners exist only after the first non-null
            // emission.
            getFeedViewModel().getFeedById(unencryptedId).observe(this@VoiceStoryFragment, object : Observer<FeedItem> {
                override fun onChanged(feed: FeedItem?) {
                    // A null emission is ignored and the last bound data stays on screen.
                    if (feed == null) return
                    feedData = feed
                    bindFeedActions(feed)
                    bindCounts(feed)
                }
            })

            // Profile pic
            val fileName = if (profilePic.startsWith("profile_")) profilePic.split("profile_")[1] else ""
            // fileName is the part after the prefix, so "profile_x1.jpg" becomes "x1.jpg"; any
            // other profilePic gives an empty name. Both branches load the same two images with
            // the same URL, placeholder and signature. The only difference is that the creator's
            // first load is skipped when context is null, while the others use context!!.
            if (!creator) {
                gtr.loadUserImageWithContext(view.findViewById(R.id.imageView_feedRecyclerTop_profileImage),
                    ServiceLocator.sessionComponent.checkAppVersion?.thumbnailImage512 + fileName,
                    R.drawable.ic_placeholder_profile, ServiceLocator.sessionComponent.glideSignature?: "c_t", context!!)

                gtr.loadUserImageWithContext(view.findViewById(R.id.imageView_feedRecyclerCenter_profileImage),
                    ServiceLocator.sessionComponent.checkAppVersion?.thumbnailImage512 + fileName,
                    R.drawable.ic_placeholder_profile, ServiceLocator.sessionComponent.glideSignature?: "c_t", context!!)
            } else {
                context?.let {
                    gtr.loadUserImageWithContext(view.findViewById(R.id.imageView_feedRecyclerTop_profileImage),
                        ServiceLocator.sessionComponent.checkAppVersion?.thumbnailImage512 + fileName,
                        R.drawable.ic_placeholder_profile, ServiceLocator.sessionComponent.glideSignature?: "c_t", it)
                }

                gtr.loadUserImageWithContext(view.findViewById(R.id.imageView_feedRecyclerCenter_profileImage),
                    ServiceLocator.sessionComponent.checkAppVersion?.thumbnailImage512 + fileName,
                    R.drawable.ic_placeholder_profile, ServiceLocator.sessionComponent.glideSignature?: "c_t", context!!)
            }

            // Clip profile pics to their outline
            (view.findViewById(R.id.imageView_feedRecyclerTop_profileImage) as ImageView).setClipToOutline(true)
            (view.findViewById(R.id.imageView_feedRecyclerCenter_profileImage) as ImageView).setClipToOutline(true)

            // Profile name, age and gender
            val presentYear = Calendar.getInstance().get(Calendar.YEAR)
            (view.findViewById(R.id.textView_postDownDialogTop_name) as TextView).text = name
            (view.findViewById(R.id.textView_age_story) as TextView).text =  (presentYear - yob).toString()
            (view.findViewById(R.id.textView_gender_story) as TextView).text = gender.toUpperCase(Locale.ENGLISH)
        }
    }

    /**
     * The runnable holds the old seek bar, so it is removed and cleared along with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        progressRunnable?.let { handler.removeCallbacks(it) }
        progressRunnable = null
    }

    /**
     * The overlay stays until tapped. The tap sets the session flag so later pages skip the
     * overlay, then starts loading this story.
     */
    private fun showTapToContinue() {
        (requireView().findViewById(R.id.on_tap_ok) as FrameLayout).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                ServiceLocator.sessionComponent.storyExplainationPopUp = true
                bindAudio(0)
            }
        }
    }

    /**
     * setFlag 0 resets the controls and starts loading the audio. setFlag 1 is the second phase,
     * reached from the prepared callback, which enables seeking, pause and completion. Both phases
     * first reset the time label, spinner, play icon and seek bar.
     */
    private fun bindAudio(setFlag: Int) {
        (requireView().findViewById(R.id.on_tap_ok) as FrameLayout).apply {
            visibility = View.GONE
        }

        // The seek bar and the thin progress line take turns: the defaults show the line during
        // loading, and phase 1 passes the reverse.
        fun updateVisibility(viewVisibility: Int = View.VISIBLE, layoutVisibility: Int = View.GONE) {
            (requireView().findViewById(R.id.seekBar_layout_audio) as AppCompatSeekBar).apply {
                visibility = layoutVisibility
            }
            (requireView().findViewById(R.id.view_progress_line) as View).apply {
                visibility = viewVisibility
            }
        }

        feedData?.let {
            // A null duration counts as 60000 ms. Durations of 60000 ms or more show the fixed
            // label "01:00", and shorter ones are formatted after an "00:" prefix.
            val duration = (it.mediaData.duration) ?: 60000
            val audioTime = if (duration < 60000) {
                "00:${formatDuration(duration)}"
            } else "01:00"
            (requireView().findViewById(R.id.tv_audio_time) as TextView).apply {
                text = audioTime
            }
            (requireView().findViewById(R.id.music_loading) as ProgressBar).apply {
                visibility = View.GONE
            }
            (requireView().findViewById(R.id.btn_feed_play) as ImageView).apply {
                visibility = View.VISIBLE
            }
            (requireView().findViewById(R.id.seekBar_layout_audio) as AppCompatSeekBar).apply {
                // The seek bar works in milliseconds, with max equal to the duration, so the
                // player's currentPosition can be written to it directly.
                progress = 0
            }
            (requireView().findViewById(R.id.seekBar_layout_audio) as AppCompatSeekBar).apply {
                max = duration
            }
            (requireView().findViewById(R.id.btn_feed_play) as AppCompatImageView).apply {
                setImageResource(R.drawable.ic_play_white)
            }
            (requireView().findViewById(R.id.seekBar_layout_audio) as AppCompatSeekBar).setOnSeekBarChangeListener(null)

            (requireView().findViewById(R.id.seekBar_layout_audio) as AppCompatSeekBar).setOnTouchListener(TouchBlocker(setFlag == 1))

            // Phase 0 blocks seek-bar touches, because the TouchBlocker above is built with false.
            if (setFlag == 0) {
                playbackState = 0
                // feedType serves as the audio source. On a cache miss caching is started and the
                // source itself is played; on a hit the cached local path is played.
                val path = VoiceFeedCache.getCachedPath(it.feedType)

                if (path == null) {
                    VoiceFeedCache.cacheIfMissing(it.feedType)
                    QueuedAudioPlayer.playUrl(it.feedType)
                } else {
                    QueuedAudioPlayer.playUrl(path)
                }

                // During loading the spinner replaces the play button and the progress line
                // replaces the seek bar.
                updateVisibility()
                (requireView().findViewById(R.id.tv_audio_time) as TextView).apply {
                    text = audioTime
                }
                (requireView().findViewById(R.id.music_loading) as ProgressBar).apply {
                    visibility = View.VISIBLE
                }
                (requireView().findViewById(R.id.btn_feed_play) as AppCompatImageView).apply {
                    visibility = View.GONE
                }

                QueuedAudioPlayer.player.apply {

                    // The player starts only if this fragment still has a view; otherwise it stays
                    // prepared but silent. Phase 1 then wires the interactive controls.
                    setOnPreparedListener {
                        if (view != null) {
                            QueuedAudioPlayer.player.start()
                            bindAudio(1)
                        }
                    }
                }
            } else {
                // Phase 1 assumes the prepared callback has just called start, so the state is set
                // to playing.
                playbackState = 1
                updateVisibility(layoutVisibility = View.VISIBLE, viewVisibility = View.GONE)

                (requireView().findViewById(R.id.seekBar_layout_audio) as AppCompatSeekBar).apply {
                    // The polling loop now updates the seek bar, now visible, every 100 ms.
                    startProgressUpdates(this)
                }

                (requireView().findViewById(R.id.seekBar_layout_audio) as AppCompatSeekBar).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {

                    // p2 is true only for user drags, so only drags seek. Every change, including
                    // the polling writes, updates the time label, which always carries the "00:"
                    // prefix.
                    override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
                        if (p2) {
                            AudioPlayer.player.seekTo(progress)
                        }

                        // Checks the view because the listener can fire after the view is gone;
                        // requireView would throw then.
                        if (view != null) {
                            val time = "00:${formatDuration(progress)}"
                            (requireView().findViewById(R.id.tv_audio_time) as TextView).apply {
                                text = time
                            }
                        }
                    }

                    override fun onStartTrackingTouch(p0: SeekBar?) { }

                    override fun onStopTrackingTouch(p0: SeekBar?) { }

                })

                // The pause icon shows only if the player is already running.
                if (QueuedAudioPlayer.player.isPlaying)
                    (requireView().findViewById(R.id.btn_feed_play) as AppCompatImageView).setImageResource(R.drawable.ic_pause_white)

                // At the end of playback the shared player stops and the state goes back to 0. The
                // seek listener is removed so later polling writes stop changing the label. The
                // pager then advances even if the view is gone.
                QueuedAudioPlayer.player.setOnCompletionListener {
                    QueuedAudioPlayer.stop()
                    playbackState = 0
                    if (view != null) {
                        (requireView().findViewById(R.id.seekBar_layout_audio) as AppCompatSeekBar).setOnSeekBarChangeListener(null)
                        (requireView().findViewById(R.id.btn_feed_play) as AppCompatImageView).setImageResource(R.drawable.ic_play_white)
                    }
                    storyListener?.onPageClosed()
                }

                (requireView().findViewById(R.id.btn_feed_play) as AppCompatImageView).setOnClickListener {
                    // In state 0 (after completion or a stop) the story reloads from the start.
                    // Otherwise the tap toggles between pause (state 2) and resume (state 1) from
                    // the current position.
                    if (playbackState == 0) {
                        resetAudio()
                    } else {
                        if (QueuedAudioPlayer.player.isPlaying) {
                            playbackState = 2
                            QueuedAudioPlayer.player.pause()
                            (requireView().findViewById(R.id.btn_feed_play) as AppCompatImageView).setImageResource(R.drawable.ic_play_white)
                        } else {
                            playbackState = 1
                            QueuedAudioPlayer.player.start()
                            (requireView().findViewById(R.id.btn_feed_play) as AppCompatImageView).setImageResource(R.drawable.ic_pause_white)
                        }
                    }
                }
            }
        }
    }

    /**
     * Any earlier loop is removed first, so only one runs. Each run copies currentPosition into
     * the seek bar and reschedules itself 100 ms later. A player exception is swallowed, so the
     * loop keeps going until onPause or onDestroyView removes it.
     */
    private fun startProgressUpdates(seekBar: SeekBar) {
        progressRunnable?.let { handler.removeCallbacks(it) }
        progressRunnable = object : Runnable {
            override fun run() {
                try {
                    seekBar.progress = QueuedAudioPlayer.player.currentPosition
                } catch (e: Exception) {}
                handler.postDelayed(this, 100)
            }
        }

        // A delay of 0 runs the first update on the next looper turn.
        handler.postDelayed(progressRunnable!!, 0)
    }

    /**
     * Opens chat about this feed: it clears any selected friend and stores the feed in the session
     * after starting ChatParentActivity.
     */
    private class ReplyClickListener(val replyView: TextView, val fragment: VoiceStoryFragment, val feed: FeedItem): View.OnClickListener {

        override fun onClick(p0: View?) {
            ServiceLocator.sessionComponent.selectedChatFriend = null
            fragment.startActivity(Intent(replyView.context, ChatParentActivity::class.java))
            ServiceLocator.sessionComponent.selectedFeedData  = feed
        }
    }

    /**
     * Ignores the dislike response; observing only ties the response LiveData to this fragment's
     * lifecycle.
     */
    private object NullObserver: Observer<ApiResponse> {
        override fun onChanged(apiResponse: ApiResponse?) { }
    }

    /**
     * Ignores the like response in the same way.
     */
    private object IgnoringObserver: Observer<ApiResponse> {
        override fun onChanged(apiResponse: ApiResponse?) { }
    }

    /**
     * Called after the click handler has already set liked and likeCount, so updateLikeCount
     * receives the new values. The server event uses the lower-cased LIKE name.
     */
    private fun sendLikeEvent(feed: FeedItem) {
        feedViewModel.updateLikeCount(feed.likeCount, feed.liked, feed.unencryptedId)
        val feedEvent = PostAction.LIKE.event.toLowerCase(Locale.ENGLISH)
        val feedEventRequest = FeedEventRequest(feedEvent, feed.feedId, null)
        feedViewModel.sendFeedEvent(feedEventRequest, feed).observe(this, IgnoringObserver)
    }

    /**
     * Same flow as a like, with values the click handler has already changed back.
     */
    private fun sendDislikeEvent(feed: FeedItem) {
        feedViewModel.updateLikeCount(feed.likeCount, feed.liked, feed.unencryptedId)
        val feedEvent = PostAction.DISLIKE.event.toLowerCase(Locale.ENGLISH)
        val feedEventRequest = FeedEventRequest(feedEvent, feed.feedId, null)
        feedViewModel.sendFeedEvent(feedEventRequest, feed).observe(this, NullObserver)
    }

    /**
     * Runs on every feed emission; each setOnClickListener replaces the previous listener, so
     * handlers do not pile up. The follow button is shown only for other users' stories, and its
     * label and selected state follow d.follow.
     */
    private fun bindFeedActions(d: FeedItem) {
        // Following
        if (!d.creator) {
            (requireView().findViewById(R.id.btn_follow_on_post) as TextView).run {
                visibility = View.VISIBLE
                isSelected = d.follow
                val text = if (d.follow) getString(R.string.following) else getString(R.string.follow)
                setText(text)

                setOnClickListener {
                    toggleFollow(d)
                }
            }
        } else {
            (requireView().findViewById(R.id.btn_follow_on_post) as TextView).visibility = View.GONE
        }

        // Feed Layout - Top
        (requireView().findViewById(R.id.imageView_feedRecyclerTop_more) as AppCompatImageView).setOnClickListener(OptionsClickListener(d))

        // Shared by the comment icon and the comment count, so a tap on either opens comments for
        // this feed.
        val onCommentClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                ServiceLocator.sessionComponent.selectedChatFriend = null
                startActivity(Intent(context, CommentsActivity::class.java))
                ServiceLocator.sessionComponent.selectedFeedData  = d
            }
        }

        // Feed Layout - Bottom
        (requireView().findViewById(R.id.imageView_feedRecyclerBottom_comment) as AppCompatImageView).setOnClickListener(onCommentClickListener)
        (requireView().findViewById(R.id.textView_feedRecyclerBottom_commentCount) as TextView).setOnClickListener(onCommentClickListener)

        // Chat icon
        (requireView().findViewById(R.id.textView_feedRecyclerBottom_reply) as TextView).apply {
            // INVISIBLE keeps the layout space, so the other bottom icons do not move for the
            // creator's own story.
            if (d.creator) {
                visibility = View.INVISIBLE
            } else {
                visibility = View.VISIBLE
                setOnClickListener(ReplyClickListener(this, this@VoiceStoryFragment, d))
            }
        }

        (requireView().findViewById(R.id.imageView_feedRecyclerBottom_like) as AppCompatImageView).setOnClickListener(object : View.OnClickListener {
            // The static icon is swapped for the Lottie animation during a toggle. Each branch
            // removes all animator listeners when the animation ends, so listeners from earlier
            // taps do not pile up. The count label is not changed here; it changes only when
            // bindCounts runs again.
            override fun onClick(v: View?) {
                v?.visibility = View.GONE
                (requireView().findViewById(R.id.lottie_feedRecyclerBottom_like) as LottieAnimationView).apply {
                    visibility = View.VISIBLE
                }
                // Unlike path: the count never goes below zero, so 3 becomes 2 and 0 stays 0. The
                // animation plays in reverse at speed -1 and ends on the dislike icon.
                if (d.liked) {
                    d.liked = false
                    if (d.likeCount > 0) {
                        d.likeCount -= 1
                    } else {
                        d.likeCount = 0
                    }
                    sendDislikeEvent(d)

                    (requireView().findViewById(R.id.lottie_feedRecyclerBottom_like) as LottieAnimationView).speed = -1F
                    (requireView().findViewById(R.id.lottie_feedRecyclerBottom_like) as LottieAnimationView).addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator) {
                            (requireView().findViewById(R.id.imageView_feedRecyclerBottom_like) as AppCompatImageView).setImageResource(R.drawable.ic_dislike_white)
                            v?.visibility = View.VISIBLE
                            (requireView().findViewById(R.id.lottie_feedRecyclerBottom_like) as LottieAnimationView).apply {
                                visibility = View.GONE
                            }
                            (requireView().findViewById(R.id.lottie_feedRecyclerBottom_like) as LottieAnimationView).removeAllAnimatorListeners()
                        }
                        override fun onAnimationRepeat(animation: Animator?) {}
                        override fun onAnimationCancel(animation: Animator?) {}
                        override fun onAnimationStart(animation: Animator?) {}
                    })
                    (requireView().findViewById(R.id.lottie_feedRecyclerBottom_like) as LottieAnimationView).playAnimation()
                } else {
                    // Like path: the count goes up by one, the animation plays forward and ends on
                    // the like icon.
                    d.liked = true
                    d.likeCount += 1
                    sendLikeEvent(d)

                    (requireView().findViewById(R.id.lottie_feedRecyclerBottom_like) as LottieAnimationView).speed = 1F
                    (requireView().findViewById(R.id.lottie_feedRecyclerBottom_like) as LottieAnimationView).addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator) {
                            (requireView().findViewById(R.id.imageView_feedRecyclerBottom_like) as AppCompatImageView).setImageResource(R.drawable.ic_like_white)
                            (requireView().findViewById(R.id.imageView_feedRecyclerBottom_like) as AppCompatImageView).apply {
                                visibility = View.VISIBLE
                            }
                            (requireView().findViewById(R.id.lottie_feedRecyclerBottom_like) as LottieAnimationView).apply {
                                visibility = View.GONE
                            }
                            (requireView().findViewById(R.id.lottie_feedRecyclerBottom_like) as LottieAnimationView).removeAllAnimatorListeners()
                        }
                        override fun onAnimationRepeat(animation: Animator?) {}
                        override fun onAnimationCancel(animation: Animator?) {}
                        override fun onAnimationStart(animation: Animator?) {}
                    })
                    (requireView().findViewById(R.id.lottie_feedRecyclerBottom_like) as LottieAnimationView).playAnimation()
                }
            }
        })
    }

    /**
     * Sets both count labels and picks the like or dislike icon from feed.liked.
     */
    private fun bindCounts(feed: FeedItem) {
        (requireView().findViewById(R.id.textView_feedRecyclerBottom_commentCount) as TextView).text = feed.commentCount.toString()
        (requireView().findViewById(R.id.textView_feedRecyclerBottom_likeCount) as TextView).text = feed.likeCount.toString()

        if (feed.liked)
            (requireView().findViewById(R.id.imageView_feedRecyclerBottom_like) as AppCompatImageView).setImageResource(R.drawable.ic_like_white)
        else
            (requireView().findViewById(R.id.imageView_feedRecyclerBottom_like) as AppCompatImageView).setImageResource(R.drawable.ic_dislike_white)
    }

    // Consumes touches on the seek bar unless the audio is playing
    private class TouchBlocker(val playing: Boolean): View.OnTouchListener {

        /**
         * playing is fixed when the blocker is built; bindAudio installs a new one for each phase,
         * so pausing in phase 1 still leaves the seek bar draggable.
         */
        override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
            return !playing
        }
    }

    /**
     * Inner class, so it can reach storyListener and the audio helpers. Delete is shown only to
     * the creator and Report only to others.
     */
    private inner class OptionsClickListener(val feed: FeedItem): View.OnClickListener {

        override fun onClick(v: View) {
            val menu = PopupMenu(context!!, v)
            menu.inflate(R.menu.feed_options)
            menu.menu.findItem(R.id.feed_options_delete).isVisible = feed.creator
            menu.menu.findItem(R.id.feed_options_report).isVisible = !feed.creator
            menu.setOnMenuItemClickListener(OptionsMenuItemListener(menu))
            menu.show()
            // Opening the menu pauses audio. State 1 clicks the play button, which pauses and
            // moves to state 2; state 0 stops the player; state 2 is left as it is.
            onAudioReady()
            menu.setOnDismissListener(OptionsDismissListener())
        }

        /**
         * A chosen item sets up observeAudioState before handing the feed to the pager. The
         * dismiss that follows then finds NavState non-null and does not restart the audio.
         */
        private inner class OptionsMenuItemListener(val menu: PopupMenu): PopupMenu.OnMenuItemClickListener {

            override fun onMenuItemClick(item: MenuItem?): Boolean {
                when (item?.itemId) {
                    R.id.feed_options_delete -> {
                        observeAudioState()
                        storyListener?.onStoryClicked(feed)
                        menu.dismiss()
                    }
                    R.id.feed_options_report -> {
                        observeAudioState()
                        storyListener?.onStoryLongPressed(feed)
                        menu.dismiss()
                    }
                    else -> {
                        menu.dismiss()
                        return false
                    }
                }

                return true
            }
        }

        /**
         * Puts a new LiveData holding true into NavState. Once the fragment is started, the
         * observer gets that true and calls onAudioReady, which does nothing while paused in state
         * 2. A later false clears NavState and restarts the story; a null value makes the !!
         * throw.
         */
        private fun observeAudioState() {
            NavState.navVisibilityLiveData = MutableLiveData(true)
            NavState.navVisibilityLiveData?.observe(this@VoiceStoryFragment, object : Observer<Boolean> {
                override fun onChanged(isVisible: Boolean?) {
                    if (isVisible!!) {
                        onAudioReady()
                    } else {
                        NavState.navVisibilityLiveData = null
                        resetAudio()
                    }
                }
            })
        }

        private inner class OptionsDismissListener: PopupMenu.OnDismissListener {

            override fun onDismiss(menu: PopupMenu?) {
                // With no pending NavState, as when the menu closes without a handled choice, the
                // story reloads from the start.
                if (NavState.navVisibilityLiveData == null) {
                    resetAudio()
                }
            }
        }
    }

    /**
     * State 1 pauses through the play button's click handler, and state 0 stops the player. State
     * 2 is already paused, so nothing happens.
     */
    private fun onAudioReady() {
        when (playbackState) {
            1 -> {
                (requireView().findViewById(R.id.btn_feed_play) as AppCompatImageView).performClick()
            }
            0 -> {
                QueuedAudioPlayer.stop()
            }
        }
    }

    /**
     * Restarts this story from the loading phase with fresh controls.
     */
    private fun resetAudio() {
        QueuedAudioPlayer.stop()
        bindAudio(0)
    }

    /**
     * Explicit accessor for the lazy view model; its JVM name does not clash because of the rename
     * above.
     */
    private fun getFeedViewModel(): FeedsViewModel {
        return feedViewModel
    }

    private fun getFollowViewModel(): ProfileViewModel {
        return followViewModel
    }

    /**
     * Acts only when the user is not yet following and the device is online. It then marks the
     * creator as followed and sends a "follow" request that carries the current user's name, or ""
     * when that is unknown. When already following, nothing is sent.
     */
    private fun toggleFollow(feed: FeedItem) {
        val following = feed.follow
        val followStatus = if (following) "unfollow" else "follow"
        if ((!following) && requireContext().isOnline()) {
            getFollowViewModel().setFollowStatus(feed.userId, !following)
            getFollowViewModel().sendFollowRequest(FollowRequest(feed.userId, feed.name, ServiceLocator.sessionComponent.onboardingData?.userData?.name ?: "", followStatus))
        }
    }
}
