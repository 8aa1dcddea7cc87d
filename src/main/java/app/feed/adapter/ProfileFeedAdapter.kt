/*
 * Shows a paged list of one user's feed posts in a RecyclerView, picking one of four row layouts
 * from each item's feedType. Each holder first calls bindCommonViews for the shared header,
 * comment, menu, like and share controls, then fills in its own content. User actions go out
 * through the constructor callbacks rather than being handled here. Voice rows drive the shared
 * AudioPlayer from the item's isPlaying value, and one polling runnable held by the adapter moves
 * a single seek bar at a time. At construction the adapter uses reflection to swap the paged
 * differ's main-thread executor for one that posts asynchronous Handler messages.
 */
package app.feed.adapter

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.PopupMenu
import androidx.cardview.widget.CardView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.userfeeds.UserFeedsData
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.RequestManager
import com.velvitix.android.R
import com.velvitix.android.utils_new.AudioPlayer
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.PostAction
import com.velvitix.android.utils_new.chatevents.PostType
import com.velvitix.android.utils_new.formatTimeUnit
import com.velvitix.android.utils_new.getFirstName
import com.velvitix.android.utils_new.loadSelfieImage
import com.velvitix.android.utils_new.loadUserImageWithContext
import com.velvitix.android.utils_new.showFeedTime
import com.velvitix.android.view.activities.ViewImageActivity
import kotlinx.android.extensions.LayoutContainer
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.Executor

/**
 * context may be null. In that case profile and selfie images are not loaded, the time label gets
 * null text, and tapping the overflow menu throws NullPointerException.
 */
class ProfileFeedAdapter(
    val requestManager: RequestManager,
    val context: Context?,
    openFrag: () -> Unit,
    val feedEvents: (data: Any, action: String) -> Unit,
    val onPlayAndStop: (data: UserFeedsData, isPlaying: Boolean) -> Unit,
    val onProgress: (item: UserFeedsData) -> Unit,
    val openComment: (item: UserFeedsData) -> Unit
) :
    ThrottledListAdapter<UserFeedsData, RecyclerView.ViewHolder>(FeedDiffCallback()) {

    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so the
     * progress runnable runs on that thread.
     */
    private val mainHandler = Handler()
    /**
     * There is only one runnable and one tracked seek bar for the whole adapter, so at most one
     * row's seek bar is kept in step with the player at a time.
     */
    private var progressRunnable: Runnable? = null
    /**
     * VoiceViewHolder.bind compares this by identity with its own seek bar to tell whether the
     * recycled row is the one being polled.
     */
    private var progressSeekBar: SeekBar? = null

    /**
     * The first tick is posted with no delay. Each tick then copies the player's currentPosition
     * into the bar and reposts itself after 100 ms, until stopProgressUpdates removes it.
     */
    fun startProgressUpdates(seekBar: SeekBar) {
        progressSeekBar = seekBar
        progressRunnable = object : Runnable {
            override fun run() {
                val currentPosition = AudioPlayer.player.currentPosition
                seekBar.progress = currentPosition
                mainHandler.postDelayed(this, 100)
            }
        }
        progressRunnable?.let { mainHandler.postDelayed(it, 0) }
    }

    /**
     * Only the currently stored runnable is removed. progressSeekBar is left set, so the identity
     * check in bind still matches that bar later.
     */
    fun stopProgressUpdates() {
        progressRunnable?.let { mainHandler.removeCallbacks(it) }
    }

    /**
     * The position is looked up at call time through the parent RecyclerView, not captured at bind
     * time, so it stays correct after items move. If the view has been detached, or its parent is
     * not a RecyclerView, the result is NO_POSITION and nothing is notified.
     */
    private fun notifyRowChanged(itemView: View) {
        val position = (itemView.parent as? RecyclerView)?.getChildAdapterPosition(itemView) ?: RecyclerView.NO_POSITION
        if (position != RecyclerView.NO_POSITION) notifyItemChanged(position)
    }

    init {
        // Replaces the differ's main-thread executor with one backed by an async handler
        try {
            // The differ is read from the PagedListAdapter layer of this instance. If either field
            // name is missing, the exception is printed by the outer catch and the stock executor
            // stays in place.
            val field = PagedListAdapter::class.java.getDeclaredField("mDiffer")
            val fieldExecutor = AsyncPagedListDiffer::class.java.getDeclaredField("mMainThreadExecutor")
            field.isAccessible = true
            fieldExecutor.isAccessible = true
            val differ = field.get(this) as AsyncPagedListDiffer<*>
            // Every command the differ sends to its main-thread executor is posted to a
            // main-looper handler whose messages are asynchronous, so sync barriers do not hold
            // them back. An exception thrown by a command is printed instead of crashing the
            // looper.
            fieldExecutor.set(differ, object : Executor {
                private val handler = createAsyncHandler(Looper.getMainLooper())

                override fun execute(command: Runnable?) {
                    try {
                        handler.post {
                            try {
                                command?.run()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * On API 28 and above the public Handler.createAsync is used. On 21–27 the hidden (Looper,
     * Callback, boolean) constructor is called with the async flag set to true. For example, on
     * API 26 a NoSuchMethodException is swallowed and control falls through to a plain synchronous
     * Handler. An InvocationTargetException returns a plain Handler at once.
     */
    private fun createAsyncHandler(looper: Looper): Handler {
        if (Build.VERSION.SDK_INT >= 28) {
            return Handler.createAsync(looper)
        }
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                return Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                ).newInstance(looper, null, true)
            } catch (ignored: IllegalAccessException) {
            } catch (ignored: InstantiationException) {
            } catch (ignored: NoSuchMethodException) {
            } catch (e: InvocationTargetException) {
                return Handler(looper)
            }
        }
        return Handler(looper)
    }


    /**
     * The same integers are used in onCreateViewHolder and onBindViewHolder. A null item, such as
     * a paging placeholder, or any unlisted feedType maps to 3, the question layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item?.feedType) {
            PostType.FEELING.event -> 2
            PostType.AUDIO.event -> 4
            PostType.SELFIE.event -> 5
            else -> 3
        }
    }

    /**
     * If getItem returns null at this position, the holder keeps whatever its views showed from an
     * earlier bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            3 -> {
                val item = getItem(position)
                item?.let { (holder as QuestionViewHolder).bind(it) }
            }

            2 -> {
                val item = getItem(position)
                item?.let { (holder as FeelingViewHolder).bind(it) }
            }

            4 -> {
                val item = getItem(position)
                item?.let { (holder as VoiceViewHolder).bind(it) }
            }

            5 -> {
                val item = getItem(position)
                item?.let { (holder as SelfieViewHolder).bind(it) }
            }
        }
    }

    /**
     * Any viewType not handled below also gets a question row, which matches the fallback of 3 in
     * getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        when (viewType) {
            3 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.questions_feed_recycler_layout, parent, false)
                return QuestionViewHolder(view)
            }

            2 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.feelings_feed_recycler_layout, parent, false)


                return FeelingViewHolder(view)
            }

            4 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.voice_feed_recycler_layout, parent, false)

                return VoiceViewHolder(view)
            }

            5 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.selfie_feed_recycler_layout, parent, false)

                return SelfieViewHolder(view)
            }
        }

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.questions_feed_recycler_layout, parent, false)
        return QuestionViewHolder(view)
    }

    inner class FeelingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This colour is read from the freshly inflated layout before any bind changes it, so the
         * parse fallback restores the layout's colour even after the holder has been recycled for
         * a row that had a custom colour.
         */
        private val defaultCardColor = itemView.findViewById<CardView>(R.id.cardView_postDownDialog_question_feedContainer).cardBackgroundColor

        fun bind(feedData: UserFeedsData) {
            bindCommonViews(itemView, feedData, adapterPosition)
            val questionText = itemView.findViewById<TextView>(R.id.textView_postDownDialog_answer)
            questionText.text = feedData.feedText
            val textView = itemView.findViewById<TextView>(R.id.tv_feed_feelings)
            textView.visibility = View.VISIBLE
            // The text comes from the feeling_hastag string resource with the item's hashtag as
            // its argument. It is null when there is no context.
            textView.text =
                context?.getString(R.string.feeling_hastag, feedData.hashtag)
                try {
                    val cardBackground = itemView.findViewById<CardView>(R.id.cardView_postDownDialog_question_feedContainer)
                    // An unparsable colour string throws IllegalArgumentException, which is
                    // caught. The card then falls back to its layout colour.
                    cardBackground.setCardBackgroundColor(Color.parseColor(feedData.mediaData.colorCode))
                } catch (e: IllegalArgumentException) {
                    // For example, colorCode "#12" is neither 6 nor 8 hex digits after the '#', so
                    // Color.parseColor throws and the card reverts to defaultCardColor.
                    itemView.findViewById<CardView>(R.id.cardView_postDownDialog_question_feedContainer)
                        .setCardBackgroundColor(defaultCardColor)
                }

        }
    }

    inner class QuestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This is captured at construction for the same reason as in FeelingViewHolder: it keeps
         * the layout's colour for the parse fallback.
         */
        private val defaultCardColor = itemView.findViewById<CardView>(R.id.cardView_postDownDialog_question_feedContainer).cardBackgroundColor

        fun bind(feedData: UserFeedsData) {
            bindCommonViews(itemView, feedData, adapterPosition)


            try {
                val cardBackground = itemView.findViewById<CardView>(R.id.cardView_postDownDialog_question_feedContainer)
                cardBackground.setCardBackgroundColor(Color.parseColor(feedData.mediaData.colorCode))
            } catch (e: IllegalArgumentException) {
                itemView.findViewById<CardView>(R.id.cardView_postDownDialog_question_feedContainer)
                    .setCardBackgroundColor(defaultCardColor)
            }


            val questionText = itemView.findViewById<TextView>(R.id.textView_postDownDialog_question)
            // Null and empty question text are treated the same way, and the view is set visible
            // again otherwise because recycled rows may have hidden it.
            if (feedData.questionText.isNullOrEmpty()) {
                questionText.visibility = View.GONE
            } else {
                questionText.visibility = View.VISIBLE
                questionText.text = feedData.questionText
            }

            val answerText = itemView.findViewById<TextView>(R.id.textView_postDownDialog_feedtext)
            answerText.text = feedData.feedText



        }
    }


    inner class VoiceViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * This is the layout colour taken before any bind, and it is used when colorCode does not
         * parse.
         */
        private val defaultCardColor = containerView.findViewById<CardView>(R.id.cardView_postDownDialog_question_feedContainer).cardBackgroundColor


        /**
         * The row's state comes only from feedData.isPlaying. A value of 2 shows live progress
         * with a pause icon, 1 shows a loading spinner while the player prepares, and any other
         * value is idle. Nothing in this bind changes isPlaying itself.
         */
        fun bind(feedData: UserFeedsData) {
            // Stops the polling loop when it drives this holder's seek bar or a new loop starts
            // below, so it cannot keep moving this row's seek bar.
            if (progressSeekBar === containerView.findViewById<AppCompatSeekBar>(R.id.seekBar_layout_audio) || feedData.isPlaying == 2) stopProgressUpdates()

            bindCommonViews(containerView, feedData, adapterPosition)


            // This replaces the share listener that bindCommonViews just set, so voice rows report
            // SHARE_VOICE_FEED with the item, while other rows report SHARE with the view.
            containerView.findViewById<AppCompatImageView>(R.id.imageView_feedRecyclerBottom_shareother)
                .setOnClickListener {
                    ServiceLocator.appComponent.logEvent("share_feed_from_profile", null)
                    feedEvents(feedData, PostAction.SHARE_VOICE_FEED.event)
                }


            // A null duration counts as 60000. For example, 45000 gives "00:" plus
            // formatTimeUnit(45000), while 60000 or more always shows "01:00" and the bar's max is
            // that same value.
            val time = feedData.mediaData.duration ?: 60000
            val timeString = if (time < 60000)
                "00:" + formatTimeUnit(time)
            else
                "01:00"

            containerView.findViewById<TextView>(R.id.tv_audio_time).text = timeString

            // The spinner, play button, bar position, max and icon are reset to idle defaults
            // before the state branches run, because the holder may come from a row that was
            // loading or playing.
            containerView.findViewById<ProgressBar>(R.id.music_loading).isVisible = false
            containerView.findViewById<AppCompatImageView>(R.id.btn_feed_play).isVisible = true
            containerView.findViewById<AppCompatSeekBar>(R.id.seekBar_layout_audio).progress = 0
            containerView.findViewById<AppCompatSeekBar>(R.id.seekBar_layout_audio).max = time
            containerView.findViewById<AppCompatImageView>(R.id.btn_feed_play)
                .setImageResource(R.drawable.ic_play_white)

            // Any listener left from an earlier bind of this recycled view is dropped, so only the
            // active branch installs a new one.
            containerView.findViewById<AppCompatSeekBar>(R.id.seekBar_layout_audio)
                .setOnSeekBarChangeListener(null)

            val isActiveTrack = feedData.isPlaying == 2


            // Returning true consumes the touch before the seek bar handles it, which is what
            // blocks dragging outside the active state.
            containerView.findViewById<AppCompatSeekBar>(R.id.seekBar_layout_audio)
                .setOnTouchListener { v, event ->
                    // Touches reach the seek bar only in state 2
                    !isActiveTrack
                }
            // The first argument is the static progress line's visibility and the second is the
            // seek bar's. The active state swaps them.
            val seekBarVisibilityUpdater = { progress: Int, seekBar: Int ->
                containerView.findViewById<AppCompatSeekBar>(R.id.seekBar_layout_audio).visibility = seekBar
                containerView.findViewById<View>(R.id.view_progress_line).visibility = progress
            }


            if (isActiveTrack) {
                seekBarVisibilityUpdater(View.GONE, View.VISIBLE)
                // This row's bar becomes the one polled every 100 ms from the player's position.
                startProgressUpdates(containerView.findViewById(R.id.seekBar_layout_audio))

                // Only drags by the user seek the player. Every progress change, including the
                // polling ticks, rewrites the time label from the current progress.
                containerView.findViewById<AppCompatSeekBar>(R.id.seekBar_layout_audio)
                    .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(
                            seekBar: SeekBar?,
                            progress: Int,
                            fromUser: Boolean
                        ) {
                            if (fromUser) {

                                AudioPlayer.player.seekTo(progress)
                            }
                            containerView.findViewById<TextView>(R.id.tv_audio_time).text =
                                "00:" + formatTimeUnit(progress)

                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar?) {

                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
                    })




                containerView.findViewById<AppCompatImageView>(R.id.btn_feed_play)
                    .setImageResource(R.drawable.ic_pause_white)
                // This is registered on the shared player and captures this holder's views. On
                // completion it shows the play icon, restores the full-length label, fills the bar
                // to its max, stops AudioPlayer and reports false through onPlayAndStop.
                AudioPlayer.player.setOnCompletionListener {
                    containerView.findViewById<AppCompatImageView>(R.id.btn_feed_play)
                        .setImageResource(R.drawable.ic_play_white)
                    containerView.findViewById<TextView>(R.id.tv_audio_time).text = timeString
                    containerView.findViewById<AppCompatSeekBar>(R.id.seekBar_layout_audio).progress =
                        time
                    AudioPlayer.stop()

                    onPlayAndStop(feedData, false)
                }
            } else if (feedData.isPlaying == 1) {
                // While preparing, the play button is hidden and the spinner shown, so the button
                // cannot be tapped in this state.
                seekBarVisibilityUpdater(View.VISIBLE, View.GONE)
                containerView.findViewById<TextView>(R.id.tv_audio_time).text = timeString
                containerView.findViewById<ProgressBar>(R.id.music_loading).isVisible = true
                containerView.findViewById<AppCompatImageView>(R.id.btn_feed_play).isVisible = false

                // Once the player is prepared, it starts playback and reports true through
                // onPlayAndStop.
                AudioPlayer.player.setOnPreparedListener {
                    AudioPlayer.player.start()
                    onPlayAndStop(feedData, true)
                }
            } else {
                seekBarVisibilityUpdater(View.VISIBLE, View.GONE)
                containerView.findViewById<AppCompatImageView>(R.id.btn_feed_play)
                    .setImageResource(R.drawable.ic_play_white)
                containerView.findViewById<TextView>(R.id.tv_audio_time).text = timeString
            }

            // The same colour parse and fallback as the other row types.
            try {
                val cardBackground = containerView.findViewById<CardView>(R.id.cardView_postDownDialog_question_feedContainer)
                cardBackground.setCardBackgroundColor(Color.parseColor(feedData.mediaData.colorCode))
            } catch (e: IllegalArgumentException) {
                containerView.findViewById<CardView>(R.id.cardView_postDownDialog_question_feedContainer)
                    .setCardBackgroundColor(defaultCardColor)
            }

            containerView.findViewById<AppCompatImageView>(R.id.btn_feed_play).setOnClickListener {

                // From idle, the row's adapter position and feedText go to AudioPlayer.play, and
                // onProgress reports the item. The row then changes state only when it is bound
                // again with a new isPlaying value.
                if (feedData.isPlaying == 0) {
                    AudioPlayer.play(adapterPosition, feedData.feedText)
                    onProgress(feedData)

                    return@setOnClickListener
                }

                // In the active state the tap toggles the player between pause and start and swaps
                // the icon to match. In the loading state the tap does nothing.
                if (feedData.isPlaying == 2) {
                    if (AudioPlayer.player.isPlaying) {
                        AudioPlayer.player.pause()
                        containerView.findViewById<AppCompatImageView>(R.id.btn_feed_play)
                            .setImageResource(R.drawable.ic_play_white)
                    } else {

                        AudioPlayer.player.start()
                        containerView.findViewById<AppCompatImageView>(R.id.btn_feed_play)
                            .setImageResource(R.drawable.ic_pause_white)
                    }
                }
            }

        }
    }

    inner class SelfieViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(feedData: UserFeedsData) {
            bindCommonViews(containerView, feedData, adapterPosition)
            // The selfie layout gets its own background for the reply label.
            containerView.findViewById<TextView>(R.id.textView_feedRecyclerBottom_reply)
                .setBackgroundResource(R.drawable.circular_trans_white)

            if (context != null) {
                // feedText is used as the image source, and unencryptedId is passed as well.
                // Nothing is loaded without a context.
                requestManager.loadSelfieImage(
                    containerView.findViewById<AppCompatImageView>(R.id.iv_selfie_post),
                    feedData.feedText, R.drawable.ic_placeholder_profile,
                    feedData.unencryptedId, animate = true
                )
            }

            // The viewer opens with the same feedText as "image_url" and the item id as "feed_id".
            containerView.findViewById<AppCompatImageView>(R.id.iv_selfie_post).setOnClickListener {
                val intent = Intent(context, ViewImageActivity::class.java)
                intent.putExtra("image_url", feedData.feedText)
                intent.putExtra("feed_id", feedData.unencryptedId)
                context?.startActivity(intent)
            }

        }
    }




    /**
     * Shared by all four holders. It sets the header, comment, overflow menu, like and share
     * controls, and every listener closes over this bind's feedData.
     */
    fun bindCommonViews(itemView: View, feedData: UserFeedsData, position: Int) {
        // The follow button never shows on these rows.
        itemView.findViewById<TextView>(R.id.btn_follow_on_post).visibility = View.GONE

        val profilePic = itemView.findViewById<AppCompatImageView>(R.id.imageView_feedRecyclerTop_profileImage)
        // Only the text after the first "profile_" up to any next occurrence is kept. For example,
        // "x/profile_abc.jpg" gives "abc.jpg". A value without "profile_" gives "", so the URL is
        // the avatar base alone.
        val senderImage =
            if (feedData.profilePic.contains("profile_")) feedData.profilePic.split("profile_")[1] else ""
        context?.let {
            // When the session has no glide signature, a fixed fallback string is passed instead.
            requestManager.loadUserImageWithContext(
                profilePic,
                ServiceLocator.sessionComponent.checkAppVersion?.avatarImage50 + senderImage,
                R.drawable.ic_placeholder_profile, ServiceLocator.sessionComponent.glideSignature ?: "c_t", it
            )
        }

        itemView.findViewById<TextView>(R.id.textView_postDownDialogTop_name).text =
            feedData.name.getFirstName()
        itemView.findViewById<TextView>(R.id.textView_postDownDialogTop_time).text =
            context?.showFeedTime(feedData.createdAt)

        // One listener serves both the comment icon and the count text, so tapping either opens
        // comments for this item.
        val commentListener = View.OnClickListener {
            openComment(feedData)
        }
        itemView.findViewById<ImageView>(R.id.imageView_feedRecyclerBottom_comment).setOnClickListener(commentListener)
        itemView.findViewById<TextView>(R.id.textView_feedRecyclerBottom_commentCount).setOnClickListener(commentListener)

        itemView.findViewById<TextView>(R.id.textView_feedRecyclerBottom_commentCount).text = feedData.commentCount.toString()

        itemView.findViewById<AppCompatImageView>(R.id.imageView_feedRecyclerTop_more).setOnClickListener { view ->
            val popupMenu = PopupMenu(context ?: throw NullPointerException(), view)
            popupMenu.inflate(R.menu.feed_options)

            val deleteOption = popupMenu.menu.findItem(R.id.feed_options_delete)
            // Delete is offered only on the creator's own posts.
            deleteOption.isVisible = feedData.isCreator

            val reportOption = popupMenu.menu.findItem(R.id.feed_options_report)
            reportOption.isVisible = false

            // Delete goes out as a DELETE event. Any other item returns false so the menu handles
            // it as usual.
            popupMenu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.feed_options_delete -> {
                        feedEvents(feedData, PostAction.DELETE.event)
                        true
                    }

                    R.id.feed_options_report -> {
                        true
                    }

                    else -> false
                }
            }
            popupMenu.show()
        }

        val likeButton = itemView.findViewById<LottieAnimationView>(R.id.lottie_feedRecyclerBottom_like)
        // likeButton and likeAnimationView look up the same Lottie view. The later lines hide it
        // again, so the net state after binding is hidden.
        likeButton.isVisible = true  // Keep it visible from the start

        val imageViewContainer = itemView.findViewById<RelativeLayout>(R.id.relative_layout_like)
        imageViewContainer.isVisible = true  // Keep it visible from the start

        val itemCount = itemView.findViewById<TextView>(R.id.textView_feedRecyclerBottom_likeCount)
        itemCount.isVisible = true  // Keep it visible from the start
        itemCount.text = feedData.likeCount.toString()

        // The static heart shows the liked or unliked icon from isLiked until it is tapped.
        val likeImageView= itemView.findViewById<ImageView>(R.id.imageView_feedRecyclerBottom_like)
        likeImageView.isVisible = true // Keep it visible from the start
        val isLike = feedData.isLiked

        if (isLike) {
            likeImageView.setImageResource(R.drawable.ic_like_white)
        } else {
            likeImageView.setImageResource(R.drawable.ic_dislike_white)
        }

        val likeAnimationView = itemView.findViewById<LottieAnimationView>(R.id.lottie_feedRecyclerBottom_like)
        // Listeners and any running animation are cleared first, so a recycled row does not run an
        // end callback that belongs to a previous item.
        likeAnimationView.removeAllAnimatorListeners()
        likeAnimationView.cancelAnimation()
        likeAnimationView.isVisible = false // Hide it from the start


        // The tap updates the item in place before the animation plays: it flips isLiked, changes
        // likeCount and sends an event at once. The static icon is hidden while the Lottie view
        // plays.
        likeImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                likeImageView.isVisible = false // Hide the like/dislike image view
                likeAnimationView.isVisible = true // Show the Lottie animation

                // Unliking lowers the count but never below zero. For example, a liked item with
                // likeCount 0 stays at 0.
                if (feedData.isLiked) {
                    feedData.isLiked = false
                    if (feedData.likeCount > 0)
                        feedData.likeCount = feedData.likeCount - 1
                    else
                        feedData.likeCount = 0
                    feedEvents(feedData, PostAction.DISLIKE.event)

                    // Reverse animation for disliking
                    likeAnimationView.speed = -1f // Set speed to -1 to play in reverse
                    // When the reverse animation ends, the row is rebound, the unliked icon is
                    // restored, the Lottie view is hidden and its listeners are removed, so they
                    // do not pile up across taps.
                    likeAnimationView.addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}

                        override fun onAnimationEnd(animation: Animator) {
                            // Rebinds the row at its current adapter position, so the count
                            // text picks up the changed likeCount.
                            notifyRowChanged(itemView)

                            likeImageView.setImageResource(R.drawable.ic_dislike_white)

                            likeImageView.isVisible = true // Show the dislike image view
                            likeAnimationView.isVisible = false // Hide the Lottie animation
                            likeAnimationView.removeAllAnimatorListeners()
                        }

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    likeAnimationView.playAnimation()

                } else {
                    // Liking adds one to the count with no upper check, then sends LIKE.
                    feedData.isLiked = true
                    feedData.likeCount = feedData.likeCount + 1
                    feedEvents(feedData, PostAction.LIKE.event)

                    // Forward animation for liking
                    likeAnimationView.speed = 1f // Set speed to normal
                    // When the forward animation ends, the same cleanup runs as in the unlike
                    // branch, with the liked icon.
                    likeAnimationView.addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}

                        override fun onAnimationEnd(animation: Animator) {
                            notifyRowChanged(itemView)

                            likeImageView.setImageResource(R.drawable.ic_like_white)
                            likeImageView.isVisible = true // Show the like image view
                            likeAnimationView.isVisible = false // Hide the Lottie animation
                            likeAnimationView.removeAllAnimatorListeners()
                        }

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    likeAnimationView.playAnimation()

                }
            }
        })



        val replyContainer = itemView.findViewById<LinearLayout>(R.id.linearLayout_feedRecyclerBottom_replyContainer)
        val replyTextView = itemView.findViewById<TextView>(R.id.textView_feedRecyclerBottom_reply)
        // INVISIBLE keeps the reply label's space in the layout, so the creator's own rows keep
        // the same bottom spacing.
        replyTextView.visibility = if (feedData.isCreator) View.INVISIBLE else View.VISIBLE

        itemView.findViewById<AppCompatImageView>(R.id.imageView_feedRecyclerBottom_shareother)
            .setOnClickListener {
                ServiceLocator.appComponent.logEvent("share_feed_from_profile", null)
                // The reply container is hidden only while feedEvents runs, so anything the
                // callback does with itemView at that moment sees the row without it. It is shown
                // again right after.
                replyContainer.isGone = true
                feedEvents(itemView, PostAction.SHARE.event)
                replyContainer.isVisible = true
            }
    }



    /**
     * Items with the same unencryptedId are matched as the same row.
     */
    class FeedDiffCallback : DiffUtil.ItemCallback<UserFeedsData>() {
        override fun areItemsTheSame(oldItem: UserFeedsData, newItem: UserFeedsData): Boolean {
            return oldItem.unencryptedId == newItem.unencryptedId
        }

        /**
         * Only the play state, comment count, like count and liked flag are compared. A change to
         * the text, name or colour alone does not cause a rebind.
         */
        override fun areContentsTheSame(oldItem: UserFeedsData, newItem: UserFeedsData): Boolean {
            return oldItem.isPlaying == newItem.isPlaying && oldItem.commentCount == newItem.commentCount &&
                oldItem.likeCount == newItem.likeCount && oldItem.isLiked == newItem.isLiked
        }
    }

}
