/*
 * Binds the paged feed into four row layouts chosen from each item's post type. Every holder first
 * runs bindCommonViews for the header, like, comment, reply, follow and share controls, then fills
 * in its own content. User actions leave the adapter only through the constructor callbacks. Voice
 * rows drive the shared AudioPlayer from the item's playing state and keep their seek bar in step
 * through one self-reposting task on the adapter's handler. At construction, reflection replaces
 * the paging differ's main-thread executor with one that posts through an asynchronous main-looper
 * handler.
 */
package app.feed.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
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
import androidx.cardview.widget.CardView
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.feed.list.FeedItem
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.RequestManager
import com.velvitix.android.R
import com.velvitix.android.utils_new.AudioPlayer
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.PostAction
import com.velvitix.android.utils_new.chatevents.PostType
import com.velvitix.android.utils_new.ceilToWhole
import com.velvitix.android.utils_new.formatTimeUnit
import com.velvitix.android.utils_new.getCountryCode
import com.velvitix.android.utils_new.getFirstName
import com.velvitix.android.utils_new.loadSelfieImage
import com.velvitix.android.utils_new.loadUserImageWithContext
import com.velvitix.android.utils_new.showFeedTime
import com.velvitix.android.view.activities.ChatParentActivity
import com.velvitix.android.view.activities.ViewImageActivity
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.selfie_feed_recycler_layout.*
import kotlinx.android.synthetic.main.voice_feed_recycler_layout.view.*
import java.lang.reflect.InvocationTargetException
import java.util.Locale
import java.util.concurrent.Executor

/**
 * The callbacks are the adapter's only outlet. listener gets a FeedItem for most events but the
 * row's View for SHARE. sendFeedReply gets true from the comment controls and false from the reply
 * button. onFeedPlayAndStop gets true once audio starts and false when it completes.
 */
class NewFeedAdapter (
    val requestManager: RequestManager,
    val context: Context?,
    val listener: (data: Any?, event: String) -> Unit,
    val sendFeedReply: (data: FeedItem, boolean: Boolean) -> Unit,
    val checkProfile: (data: FeedItem) -> Unit,
    val onFeedPlayAndStop: (data: FeedItem, boolean: Boolean) -> Unit,
    val onProgressStatus: (data: FeedItem) -> Unit,
    val onFollowClick: (data: FeedItem, action: String) -> Unit

) : ThrottledListAdapter<FeedItem, RecyclerView.ViewHolder>(FeedDiffCallback()) {

   /**
    * Holds the single seek-bar update task. startSeekUpdates replaces it and stopSeekUpdatesIfIdle
    * unschedules it, so at most one task runs through this field.
    */
   private var progressRunnable: Runnable? = null
   /**
    * The dialog is built on the first profile-image tap, and context must be non-null at that
    * moment.
    */
   private val loadingDialogLazy: Lazy<LoadingDialog> = lazy { LoadingDialog(context!!) }
   private val loadingDialog: LoadingDialog get() = loadingDialogLazy.value
   /**
    * Tied to the looper of the thread that constructs the adapter; the seek-bar task is posted
    * here and runs on that thread.
    */
   private val handler = Handler()

    init {
        // Swap the paged differ's main-thread executor for one that posts through an async handler
        try {
            // The field is looked up on PagedListAdapter but read from this adapter, so this works
            // only when this instance is one. Any lookup, access or cast failure lands in the
            // outer catch, and the differ keeps its own executor.
            val asyncDifferField = PagedListAdapter::class.java.getDeclaredField("mDiffer")
            val executorField = AsyncPagedListDiffer::class.java.getDeclaredField("mMainThreadExecutor")

            asyncDifferField.isAccessible = true
            executorField.isAccessible = true

            val asyncDiffer = asyncDifferField.get(this) as AsyncPagedListDiffer<*>
            // The differ delivers its results to the main thread through this executor. The
            // executor creates its handler once, when it is built.
            executorField.set(asyncDiffer, object : Executor {

                private val mainHandler = createHandler(Looper.getMainLooper())

                override fun execute(runnable: Runnable?) {
                    try {
                        // Each task is wrapped in SafeRunnable before posting. A failure to post
                        // is printed and not thrown back into the differ.
                        mainHandler.post(SafeRunnable(runnable))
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
     * Returns a handler whose messages are asynchronous, so the looper's synchronization barriers
     * do not hold them back. API 28 and up has a public factory. From API 21 the three-argument
     * constructor is called by reflection with async set to true. If that constructor can't be
     * reached, and below API 21, a plain synchronous handler is used.
     */
    private fun createHandler(looper: Looper): Handler {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                Handler.createAsync(looper)
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                try {
                    val ctor = Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                    ctor.newInstance(looper, null, true)
                } catch (e: IllegalAccessException) {
                    Handler(looper)
                } catch (e: InstantiationException) {
                    Handler(looper)
                } catch (e: NoSuchMethodException) {
                    Handler(looper)
                } catch (e: InvocationTargetException) {
                    Handler(looper)
                }
            }
            else -> Handler(looper)
        }
    }

    /**
     * Cancels the seek-bar task only while the player is idle; during playback the task keeps
     * running. progressRunnable keeps its reference either way.
     */
    fun stopSeekUpdatesIfIdle() {
        if (!AudioPlayer.player.isPlaying()) {
            progressRunnable?.let { handler.removeCallbacks(it) }
        }
    }

    /**
     * A null item, such as a paging placeholder, gets -1. Feeling maps to 0, audio to 2 and selfie
     * to 3, and any other post type becomes a question row with 1.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item == null) -1 else when (item.feedType) {
            PostType.FEELING.event -> 0
            PostType.AUDIO.event -> 2
            PostType.SELFIE.event -> 3
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val feedData = getItem(position)

        // Null items are left unbound, so a placeholder row keeps whatever its layout shows.
        feedData?.let {

            // Type 2 and any unmatched type go to the voice holder, matching onCreateViewHolder.
            // The casts hold only while these two mappings stay in step.
            when (holder.itemViewType) {

                0 -> {
                    val feelingHolder = holder as FeelingViewHolder
                    feelingHolder.bindFeeling(it,position)
                }
                1 -> {
                    val questionHolder = holder as QuestionViewHolder
                    questionHolder.bindQuestion(it,position)
                }
                3 -> {
                    val selfieHolder = holder as SelfieViewHolder
                    selfieHolder.bindSelfie(it,position)

                }
                else -> {
                    val voiceHolder = holder as VoiceViewHolder
                    voiceHolder.bindVoice(it,position)
                }
            }
        }
    }

    /**
     * The else branch also serves -1, so placeholder rows are given a voice layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.feelings_feed_recycler_layout, parent, false)
                FeelingViewHolder(view)
            }
            1 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.questions_feed_recycler_layout, parent, false)
                QuestionViewHolder(view)
            }
            2 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.voice_feed_recycler_layout, parent, false)
                VoiceViewHolder(view)
            }
            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.selfie_feed_recycler_layout, parent, false)
                SelfieViewHolder(view)
            }
            else -> {

                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.voice_feed_recycler_layout, parent, false)
                VoiceViewHolder(view)
            }
        }
    }

    inner class FeelingViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Read once from the freshly inflated layout, before any bind recolors the card, so a
         * recycled row can return to the layout's own color.
         */
        private val defaultCardColor = itemView.findViewById<CardView>(R.id.cardView_postDownDialog_question_feedContainer).cardBackgroundColor

        fun bindFeeling(feedData: FeedItem, position: Int) {
            bindCommonViews(itemView,feedData,position)

            val answer = itemView.findViewById<TextView>(R.id.textView_postDownDialog_answer)

            answer.text = feedData.feedText

            val feeling = itemView.findViewById<TextView>(R.id.tv_feed_feelings)
            feeling.visibility = View.VISIBLE

            // The hashtag fills the feeling_hastag string. With a null context the label text
            // becomes null.
            feeling.text = context?.getString(R.string.feeling_hastag, feedData.hashtag)

            // parseColor throws IllegalArgumentException on a malformed color string. The layout's
            // default card color is then restored.
            try {
                itemView.findViewById<CardView>(R.id.cardView_postDownDialog_question_feedContainer).setCardBackgroundColor(
                    Color.parseColor(feedData.mediaData?.colorCode))
            } catch (e: RuntimeException) {
                itemView.findViewById<CardView>(R.id.cardView_postDownDialog_question_feedContainer).setCardBackgroundColor(defaultCardColor)
            }
        }

    }

    inner class QuestionViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Captured the same way as in FeelingViewHolder, to serve as the same fallback.
         */
        private val defaultCardColor = itemView.findViewById<CardView>(R.id.cardView_postDownDialog_question_feedContainer).cardBackgroundColor

        fun bindQuestion(feedData: FeedItem, position: Int) {

            bindCommonViews(itemView,feedData,position)

            // Any runtime failure while parsing colorCode, including a missing one, restores
            // defaultCardColor.
            try {
                itemView.findViewById<CardView>(R.id.cardView_postDownDialog_question_feedContainer).setCardBackgroundColor(
                Color.parseColor(feedData.mediaData?.colorCode))
            } catch (e: RuntimeException) {
                itemView.findViewById<CardView>(R.id.cardView_postDownDialog_question_feedContainer).setCardBackgroundColor(defaultCardColor)
            }

            val question = itemView.findViewById<TextView>(R.id.textView_postDownDialog_question)

            // Visibility is set in both branches because holders are recycled. Without that, a row
            // with no question could keep a previous row's visible question.
            if (feedData.questionText.isNullOrEmpty()){
                question.visibility = View.GONE
            } else{
                question.visibility = View.VISIBLE
                question.text = feedData.questionText
            }

            val answer = itemView.findViewById<TextView>(R.id.textView_postDownDialog_feedtext)
            answer.text = feedData.feedText
         }

    }

    /**
     * Synthetic view properties such as iv_selfie_post are resolved within containerView through
     * LayoutContainer.
     */
    inner class SelfieViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindSelfie(feedData: FeedItem, position: Int) {
            bindCommonViews(containerView,feedData,position)

            // This runs after bindCommonViews, which leaves the reply view's background alone, so
            // only selfie rows get this background.
            textView_feedRecyclerBottom_reply.setBackgroundResource(R.drawable.circular_trans_white)

            // For selfie posts, feedText holds the image URL. It and unencryptedId must be
            // non-null, since the !! throws otherwise. The image load is skipped when context is
            // null.
            if (context != null) {
                requestManager.loadSelfieImage(
                    iv_selfie_post,
                    feedData.feedText!!,
                    R.drawable.ic_placeholder_profile,feedData.unencryptedId!!, true)
            }

            // A tap opens ViewImageActivity with the same URL and feed id, under the extras
            // "image_url" and "feed_id".
            iv_selfie_post.setOnClickListener{
                val intent = Intent(context, ViewImageActivity::class.java)
                intent.putExtra("image_url",feedData.feedText)
                intent.putExtra("feed_id",feedData.unencryptedId)
                context?.startActivity(intent)
            }
        }
    }

    /**
     * Voice rows follow feedData.playing. 2 is the active track, playing or paused. 1 means the
     * track is being prepared. Any other value means idle.
     */
    inner class VoiceViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        private val defaultCardColor = containerView.findViewById<CardView>(R.id.cardView_postDownDialog_question_feedContainer).cardBackgroundColor

        fun bindVoice(feedData: FeedItem, position: Int) {

            // Stops a leftover seek task from an earlier bind unless audio is still playing. State
            // 2 below replaces the task anyway.
            stopSeekUpdatesIfIdle()

            bindCommonViews(containerView,feedData,position)

            // A missing mediaData counts as 60000 ms. The label is "00:" plus formatTimeUnit for
            // anything under 60000 and "01:00" otherwise. For example, 75000 shows "01:00" while
            // the seek bar max stays 75000.
            val maxDuration = feedData.mediaData?.duration ?: 60000

            val duration = if (maxDuration < 60000) "00:" + formatTimeUnit(maxDuration) else "01:00"

            // The label, loader, play button and seek bar are reset first, so a recycled holder
            // carries nothing over from its previous row. The state branches below then change
            // only what differs.
            val time = containerView.findViewById<TextView>(R.id.tv_audio_time)
            time.text = duration

            val loader = containerView.findViewById<ProgressBar>(R.id.music_loading)
            loader.visibility = View.GONE

            val playPause = containerView.findViewById<AppCompatImageView>(R.id.btn_feed_play)
            playPause.visibility = View.VISIBLE

            containerView.seekBar_layout_audio.progress = 0
            containerView.seekBar_layout_audio.max = maxDuration
            containerView.btn_feed_play.setImageResource(R.drawable.ic_play_white)
            containerView.seekBar_layout_audio.setOnSeekBarChangeListener(null)

            // The seek bar only accepts touches while the track is playing
            val isPlaying = feedData.playing == 2
            containerView.seekBar_layout_audio.setOnTouchListener(VoiceSeekTouchListener(isPlaying))

            when (feedData.playing) {

                2 -> {

                    containerView.seekBar_layout_audio.visibility = View.VISIBLE
                    containerView.view_progress_line.visibility = View.GONE

                    // Starts copying the player's position into this row's seek bar every 100 ms.
                    startSeekUpdates(containerView.seekBar_layout_audio)

                    containerView.seekBar_layout_audio.setOnSeekBarChangeListener( object :
                        SeekBar.OnSeekBarChangeListener {
                        // Runs for both user drags and the polled updates. Only drags seek the
                        // player, but either way the label switches from the total duration to the
                        // elapsed position.
                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                            if (fromUser) {
                                AudioPlayer.player.seekTo(progress)
                            }
                            val time = containerView.findViewById<TextView>(R.id.tv_audio_time)
                            time.text = "00:" + formatTimeUnit(progress)
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar?) {
                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        }
                    })

                    // The icon stays on play from the reset above unless audio is actually
                    // playing, so a paused active track shows play.
                    if (AudioPlayer.player.isPlaying()) {
                        containerView.btn_feed_play.setImageResource(R.drawable.ic_pause_white)
                    }

                    // Set on the shared player, and each state-2 bind installs its own tied to
                    // that row's views. On completion the row shows the play icon, the full
                    // duration label and the seek bar at its max. The player is then stopped, and
                    // false goes to onFeedPlayAndStop.
                    AudioPlayer.player.setOnCompletionListener(object :
                        MediaPlayer.OnCompletionListener {
                        override fun onCompletion(mp: MediaPlayer?) {
                            containerView.btn_feed_play.setImageResource(R.drawable.ic_play_white)
                            val time = containerView.findViewById<TextView>(R.id.tv_audio_time)
                            time.text = duration
                            containerView.seekBar_layout_audio.progress = maxDuration
                            AudioPlayer.stop()

                            onFeedPlayAndStop(feedData,false)
                        }
                    })

                }
                // While the track is preparing, the loader takes the play button's place and the
                // static progress line replaces the seek bar.
                1 -> {
                    containerView.seekBar_layout_audio.visibility = View.GONE
                    containerView.view_progress_line.visibility = View.VISIBLE

                    val time = containerView.findViewById<TextView>(R.id.tv_audio_time)
                    time.text = duration

                    val loader = containerView.findViewById<ProgressBar>(R.id.music_loading)
                    loader.visibility = View.VISIBLE

                    val playPause = containerView.findViewById<AppCompatImageView>(R.id.btn_feed_play)
                    playPause.visibility = View.GONE

                    // When preparation ends, the player starts at once and the parent is told with
                    // true. Like the completion listener, this is installed on the shared player.
                    AudioPlayer.player.setOnPreparedListener(object :
                        MediaPlayer.OnPreparedListener {
                        override fun onPrepared(mp: MediaPlayer?) {
                            AudioPlayer.player.start()
                            onFeedPlayAndStop(feedData, true)
                        }
                    })

                }
                else -> {
                    // Idle rows show the static line, the play icon and the total duration.
                    containerView.seekBar_layout_audio.visibility = View.GONE
                    containerView.view_progress_line.visibility = View.VISIBLE

                    containerView.btn_feed_play.setImageResource(R.drawable.ic_play_white)

                    val time = containerView.findViewById<TextView>(R.id.tv_audio_time)
                    time.text = duration
                }
            }

            try {
                containerView.findViewById<CardView>(R.id.cardView_postDownDialog_question_feedContainer).setCardBackgroundColor(
                    Color.parseColor(feedData.mediaData?.colorCode))

            } catch (e: RuntimeException) {
                containerView.findViewById<CardView>(R.id.cardView_postDownDialog_question_feedContainer).setCardBackgroundColor(defaultCardColor)
            }

            // The tap acts on the state captured at bind time. Idle passes adapterPosition and
            // feedText to AudioPlayer.play and reports through onProgressStatus. State 2 toggles
            // pause and start with the matching icon. State 1 ignores the tap.
            containerView.btn_feed_play.setOnClickListener {
                when(feedData.playing){
                    0 -> {
                        AudioPlayer.play(adapterPosition, feedData.feedText)
                        onProgressStatus(feedData)

                    }
                    2 -> {
                        if (AudioPlayer.player.isPlaying){
                            AudioPlayer.player.pause()
                            containerView.btn_feed_play.setImageResource(R.drawable.ic_play_white)
                        } else{
                            AudioPlayer.player.start()
                            containerView.btn_feed_play.setImageResource(R.drawable.ic_pause_white)
                        }
                    }
                }
            }

            // Set after bindCommonViews, so it replaces the common share handler. Voice rows log
            // "feed_share" and send the FeedItem with SHARE_VOICE_FEED, not the row view with
            // SHARE.
            containerView.imageView_feedRecyclerBottom_shareother.setOnClickListener {
                ServiceLocator.appComponent.logEvent("feed_share",null)
                listener(
                    feedData,
                    PostAction.SHARE_VOICE_FEED.event
                )

            }

        }
    }

    /**
     * Binds the controls that every row layout shares. It must run before type-specific setup,
     * because voice rows override its share handler afterwards. Every handler closes over feedData
     * as bound, so a row sees new state only after a rebind.
     */
    fun bindCommonViews(itemView: View, feedData: FeedItem, position: Int) {

        val imageViewProfile = itemView.findViewById<AppCompatImageView>(R.id.imageView_feedRecyclerTop_profileImage)
        // A profile tap shows the loading dialog, clears the session's selected chat friend,
        // stores this item as the selected feed data, and opens ChatParentActivity with
        // goToProfile set.
        imageViewProfile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                loadingDialog.showDialog(false)
                val component = ServiceLocator.sessionComponent
                component.selectedChatFriend = null
                component.selectedFeedData = feedData
                val intent = Intent(context, ChatParentActivity::class.java)
                intent.putExtra("goToProfile",true)
                context?.startActivity(intent)

            }

        })

        val followButton = itemView.findViewById<TextView>(R.id.btn_follow_on_post)
        // Creators never see a follow button on their own posts. For others, the label and the
        // action sent on tap come from follow at bind time. FeedDiffCallback compares follow, so a
        // new item with a flipped value rebinds the row and the next tap sends the opposite
        // action.
        if (!feedData.creator){

            followButton.visibility = View.VISIBLE
            followButton.isSelected = feedData.follow
            followButton.text = if (feedData.follow) context?.getString(R.string.following) else context?.getString(R.string.follow)
            var action = if (feedData.follow) "unfollow" else "follow"
            followButton.setOnClickListener(FollowClickListener(action, this, feedData, itemView))
        } else{
            followButton.visibility = View.GONE
        }

        // Keeps the piece after the first "profile_" marker, up to any second one;
        // "x/profile_a.jpg" gives "a.jpg". With no marker it is empty. Only the creator branch
        // uses it, appending it to the session's avatarImage50.
        val url = if (feedData.profilePic.contains("profile_")) feedData.profilePic.split("profile_")[1] else ""

        if (!feedData.creator){
            context?.let {
                // A null glideSignature falls back to the fixed key "c_t". Image loads are skipped
                // when context is null.
                requestManager.loadUserImageWithContext(imageViewProfile, feedData.profilePic, R.drawable.ic_placeholder_profile, ServiceLocator.sessionComponent.glideSignature ?: "c_t", it)
            }
        } else{
            context?.let {
                requestManager.loadUserImageWithContext(imageViewProfile, ServiceLocator.sessionComponent.checkAppVersion?.avatarImage50 + url, R.drawable.ic_placeholder_profile, ServiceLocator.sessionComponent.glideSignature ?: "c_t", it)
            }
        }

        val textViewTime = itemView.findViewById<TextView>(R.id.textView_postDownDialog_time)

        // The upper-cased country code picks the unit. With a null context it is null, and
        // kilometres are used.
        val countryCode = context?.getCountryCode()?.toUpperCase(Locale.US)

        // For US, the distance is multiplied by 0.621371 and passed through ceilToWhole and toInt;
        // 10 gives 6.21371 before that step. Everyone else sees the raw distance in the kms
        // string.
        val distance = if (countryCode == "US") context?.getString(R.string.miles, ceilToWhole(feedData.distance.times(0.621371)).toInt().toString()) else
            context?.getString(R.string.kms, feedData.distance.toString())

                // Creators see only the post time; others see time and distance together, through
                // time_distance_follow.
                if (feedData.creator){
                    textViewTime.text = context?.showFeedTime(feedData.createdAt)
                } else{
                    textViewTime.text = context?.getString(R.string.time_distance_follow, context?.showFeedTime(feedData.createdAt), distance)
                }

        // Tapping the time line or the name calls checkProfile, which is separate from the
        // profile-image path above.
        textViewTime.setOnClickListener {
            checkProfile(feedData)
        }

        val commentCount = itemView.findViewById<TextView>(R.id.textView_feedRecyclerBottom_commentCount)
        commentCount.text = feedData.commentCount.toString()

        val name = itemView.findViewById<TextView>(R.id.textView_postDownDialog_name)
        name.text = feedData.name.getFirstName()
        name.setOnClickListener {
            checkProfile(feedData)
        }

        val overflow = itemView.findViewById<ImageView>(R.id.imageView_feedRecyclerTop_more)

        overflow.setOnClickListener(MoreOptionsListener(this, feedData))

        val likeContainer = itemView.findViewById<RelativeLayout>(R.id.relative_layout_like)
        likeContainer.visibility = View.VISIBLE

        val likeCount = itemView.findViewById<TextView>(R.id.textView_feedRecyclerBottom_likeCount)
        likeCount.visibility = View.VISIBLE
        likeCount.text = feedData.likeCount.toString()

        val likeImageView = itemView.findViewById<ImageView>(R.id.imageView_feedRecyclerBottom_like)
        likeImageView.visibility = View.VISIBLE

        // The static icon reflects liked at bind time. A like tap changes the item, and the count
        // text updates only through the animator listener's rebind.
        if (feedData.liked) {
            likeImageView.setImageResource(R.drawable.ic_like_white)
        } else {
            likeImageView.setImageResource(R.drawable.ic_dislike_white)
        }

        val lottieView = itemView.findViewById<LottieAnimationView>(R.id.lottie_feedRecyclerBottom_like)
        // A recycled row may still hold a running animation with a listener aimed at its previous
        // position. Listeners are removed before the cancel, so no old callback runs against this
        // row.
        lottieView.removeAllAnimatorListeners()
        lottieView.cancelAnimation()
        lottieView.visibility = View.GONE

        // position is the binding position, which the animator listener later passes to
        // notifyItemChanged.
        likeImageView.setOnClickListener(LikeClickListener(this,lottieView,feedData,position,likeImageView))

        // The comment icon and the comment count share this handler, and both send true to
        // sendFeedReply. The reply button below sends false.
        val commentOpen = object : View.OnClickListener {

            override fun onClick(v: View?) {
                sendFeedReply(feedData, true)
            }
        }

        itemView.findViewById<ImageView>(R.id.imageView_feedRecyclerBottom_comment)
            .setOnClickListener(commentOpen)

        itemView.findViewById<TextView>(R.id.textView_feedRecyclerBottom_commentCount)
            .setOnClickListener(commentOpen)

        val replyContainer = itemView.findViewById<LinearLayout>(R.id.linearLayout_feedRecyclerBottom_replyContainer)

        val reply = itemView.findViewById<TextView>(R.id.textView_feedRecyclerBottom_reply)
        // INVISIBLE rather than GONE keeps the reply button's space in creators' rows.
        reply.visibility = if (feedData.creator) View.INVISIBLE else View.VISIBLE

        reply.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ServiceLocator.appComponent.logEvent("feed_reply",null)
                sendFeedReply(feedData, false)

            }

        })

        itemView.findViewById<ImageView>(R.id.imageView_feedRecyclerBottom_shareother)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // The reply row is hidden only while the listener runs synchronously with the
                    // whole item view, then shown again. Anything the listener does with the view
                    // later sees the row visible.
                    replyContainer.visibility = View.GONE

                    listener(itemView, PostAction.SHARE.event)

                    replyContainer.visibility = View.VISIBLE
                }

            })

    }

    /**
     * Cancels any earlier task, then posts one that copies the player's current position into this
     * seek bar. The task reposts itself every 100 ms until it is removed. The first update runs as
     * soon as the handler's queue reaches it.
     */
    fun startSeekUpdates(seekBar: SeekBar) {
        progressRunnable?.let { handler.removeCallbacks(it) }
        progressRunnable = object : Runnable {
            override fun run() {
                seekBar.progress = AudioPlayer.player.currentPosition
                handler.postDelayed(this, 100)
            }
        }
        progressRunnable?.let { handler.postDelayed(it, 0) }

    }

    /**
     * Rows match by unencryptedId. Content equality checks only id, liked, likeCount, playing,
     * follow and commentCount, so changes to other fields such as text or name do not rebind a row
     * already shown.
     */
    class FeedDiffCallback : DiffUtil.ItemCallback<FeedItem>() {
        override fun areContentsTheSame(oldItem: FeedItem, newItem: FeedItem): Boolean {
            return oldItem.unencryptedId == newItem.unencryptedId &&
                    oldItem.liked == newItem.liked &&
                    oldItem.likeCount == newItem.likeCount &&
                    oldItem.playing == newItem.playing &&
                    oldItem.follow == newItem.follow &&
                    oldItem.commentCount == newItem.commentCount
        }

        override fun areItemsTheSame(oldItem: FeedItem, newItem: FeedItem): Boolean {
            return oldItem.unencryptedId == newItem.unencryptedId
        }
    }

}
