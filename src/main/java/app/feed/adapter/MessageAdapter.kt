/*
 * Renders one chat conversation as a paged RecyclerView list. Each Message gets a view holder
 * chosen from its attachmentType, its sender and its isCom flag, and one header card sits after
 * the last message. getItemViewType picks an integer key, onCreateViewHolder inflates the layout
 * for that key, and onBindViewHolder casts the holder back and calls its bind, so all three must
 * agree on every key. Holders read the chat partner from ServiceLocator.sessionComponent and
 * report user actions through the constructor lambdas and MessageActionListener. Audio rows share
 * the single QueuedAudioPlayer and one adapter-wide seek bar polling loop, so the row bound last
 * in the playing state owns the player's listeners and the progress updates.
 */
package app.feed.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velvitix.android.R
import com.velvitix.android.data.remote.chat.Message
import com.velvitix.android.utils_new.QueuedAudioPlayer
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.blur
import com.velvitix.android.utils_new.chatevents.GenderPreference
import com.velvitix.android.utils_new.chatevents.ProfileAction
import com.velvitix.android.utils_new.formatTimeUnit
import com.velvitix.android.utils_new.formatTimestamp
import com.velvitix.android.utils_new.getFirstName
import com.velvitix.android.utils_new.getImageMediaDirectory
import com.velvitix.android.utils_new.hasPermissions
import com.velvitix.android.utils_new.loadImage
import com.velvitix.android.utils_new.loadMessageFromFile
import com.velvitix.android.utils_new.loadMessageImage
import com.velvitix.android.utils_new.loadMessageImageWithBlur
import com.velvitix.android.utils_new.loadSelfieImage
import com.velvitix.android.utils_new.loadUserImageWithContext
import com.velvitix.android.utils_new.saveBitmapAsJpeg
import com.velvitix.android.utils_new.setCustomDrawable
import com.velvitix.android.utils_new.unblur
import com.velvitix.android.view.activities.BaseActivity
import androidx.core.app.ActivityCompat
import com.vanniktech.emoji.EmojiTextView
import kotlinx.android.extensions.LayoutContainer
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.net.URLEncoder
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.view.MotionEvent
import androidx.core.app.ActivityOptionsCompat
import com.velvitix.android.data.remote.chat.ReplyData
import com.velvitix.android.view.activities.ViewImageActivity

/**
 * Constructor values are shared by every holder. context is nullable and each use goes through ?.,
 * so a null context skips disk loads, string lookups, permission checks and timestamp text, or
 * turns them into null. activity is used for dialogs, permission requests, Glide calls and
 * shared-element transitions. messageHandling receives true from the text and reply rows and false
 * from image and audio rows. replyMessageClicked receives the quoted message id, or an empty
 * string when that id is null.
 */
class MessageAdapter(
    val requestManager: RequestManager,
    val context: Context?,
    val activity: BaseActivity,
    val callbacks: MessageActionListener?,
    val bookmarkListener: (Message, String) -> Unit,
    val messageHandling: (Message, Boolean) -> Unit,
    val replyMessageClicked: (String) -> Unit
) :
    ThrottledListAdapter<Message, RecyclerView.ViewHolder>(MessageDiffCallback()) {

    /**
     * These keys are returned by getItemViewType and matched again in onCreateViewHolder and
     * onBindViewHolder. Only their distinctness matters, and together they use every value from 0
     * through 18, so a new row type needs a key outside that range. A key missing from
     * onCreateViewHolder falls into its else branch and gets the reveal layout.
     */
    companion object {
        private const val TEXT_TYPE_SELF = 0
        private const val TEXT_TYPE_OTHER = 1
        private const val HEADER_TYPE = 2
        private const val QNA_SELF = 3
        private const val QNA_OTHER = 6
        private const val TYPE_TOPIC_TO_DISCUSS = 7
        private const val FEED_TYPE = 4


        private const val IMAGE_SELF = 8
        private const val IMAGE_OTHER = 9

        private const val AUDIO_SELF = 10
        private const val AUDIO_OTHER = 11
        private const val FEED_VOICE = 12

        private const val REPLY_SELF = 13
        private const val REPLY_OTHER = 14

        private const val COINS_SELF = 15
        private const val COINS_OTHER = 16

        private const val SELFIE_TYPE = 17
        private const val WARNING = 18

        private const val REVEAL_TYPE = 5
    }

    /**
     * hasPermissions checks these storage permissions before an image row prefers its saved file.
     * The received-image row requests them with request code 0 when they are missing. Both image
     * holders share this one array.
     */
    private val permissions = arrayOf(
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE"
    )

    init {
        // Replace the differ's main thread executor with one that posts through an async main-looper handler
        try {
            // Both fields are looked up by their exact names "mDiffer" and "mMainThreadExecutor". If either lookup, the
            // access change or the cast fails, the exception is printed and the adapter keeps the
            // differ it was built with. Renaming either field breaks this step without any visible
            // sign.
            val asyncDiffField = PagedListAdapter::class.java.getDeclaredField("mDiffer")
            val mainThreadExecutorField = AsyncPagedListDiffer::class.java.getDeclaredField("mMainThreadExecutor")
            
            // setAccessible lifts the language access checks, so the following get and set work
            // whatever each field's declared visibility is.
            asyncDiffField.isAccessible = true
            mainThreadExecutorField.isAccessible = true
            
            // get(this) reads the differ held by this very adapter, which works only when this
            // object is a PagedListAdapter. Otherwise Field.get throws IllegalArgumentException,
            // which lands in the outer catch.
            val asyncDiff = asyncDiffField.get(this) as AsyncPagedListDiffer<*>
            
            // The replacement executor is installed once per adapter and keeps one handler for its
            // whole life. Every result the differ hands to its main-thread executor is posted
            // through this handler, so list updates are applied in a later main-looper turn rather
            // than during the execute call.
            mainThreadExecutorField.set(asyncDiff, object : Executor {
                private val handler = createHandlerFor(Looper.getMainLooper())
                override fun execute(runnable: Runnable) {
                    try {
                        // The try only covers posting. An exception thrown by the runnable itself
                        // surfaces later on the main thread, outside this catch. The boolean that
                        // post returns is ignored, so a runnable refused by a quitting looper is
                        // dropped without notice.
                        handler.post { runnable.run() }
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
     * Builds a handler whose messages are marked asynchronous, so the synchronization barriers the
     * main looper inserts while waiting for a frame do not hold them back. API 28 and up uses the
     * public createAsync. Below API 21 a plain handler is returned. In between, the (Looper,
     * Callback, boolean) constructor is invoked reflectively with async set to true.
     */
    private fun createHandlerFor(looper: android.os.Looper): android.os.Handler {
        val sdk = android.os.Build.VERSION.SDK_INT
        if (sdk >= Build.VERSION_CODES.P) {
            return android.os.Handler.createAsync(looper)
        }
        if (sdk < Build.VERSION_CODES.LOLLIPOP) {
            return android.os.Handler(looper)
        }
        // Three of the reflection failures are swallowed and fall through to the plain handler at
        // the end, and InvocationTargetException returns the same plain handler directly. Any
        // other exception type is not caught here. It propagates out of the executor's
        // construction into the init block's catch, and the executor swap does not happen.
        try {
            val ctor = android.os.Handler::class.java.getDeclaredConstructor(
                android.os.Looper::class.java,
                android.os.Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            )
            return ctor.newInstance(looper, null, true)
        } catch (ignored: IllegalAccessException) {
        } catch (ignored: InstantiationException) {
        } catch (ignored: NoSuchMethodException) {
        } catch (e: InvocationTargetException) {
            return android.os.Handler(looper)
        }
        return android.os.Handler(looper)
    }

    /**
     * One slot is added for the header only when the paged list is non-empty, so an empty chat
     * shows nothing, not even the header. With three messages the count is 4: positions 0 to 2 are
     * messages and position 3 is the header.
     */
    override fun getItemCount(): Int {
        return if (super.getItemCount() == 0) {
            super.getItemCount()
        } else {
            super.getItemCount() + /* header item */ 1
        }
    }

    // Messages flagged isCom that are not from the current user fall back to the topic-to-discuss card
    override fun getItemViewType(position: Int): Int {
        // The header check must come first, because the last position has no message behind it and
        // getItem would be asked for an index one past the paged list. After that the
        // attachmentType branches are tried in order and the first match wins. A value not listed,
        // such as 0 or 3, falls through to the plain text rows at the end.
        return when {
            position == (itemCount - 1) -> HEADER_TYPE
            getItem(position)
                ?.attachmentType == -1 -> WARNING
            getItem(position)
                ?.attachmentType == 5 -> REVEAL_TYPE
            getItem(position)
                ?.attachmentType == 7 -> FEED_TYPE
            getItem(position)
                ?.attachmentType == 8 -> {
                // QnA rows only split on the sender. Unlike image, audio, reply, coins and text
                // rows, they never fall back to the topic card, so an isCom QnA message from the
                // partner still becomes QNA_OTHER.
                if (getItem(position)?.senderId == ServiceLocator.sessionComponent.userData?.userDetails?.playerId) QNA_SELF else QNA_OTHER
            }
            getItem(position)?.attachmentType == 1 -> {
                if (getItem(position)?.senderId == ServiceLocator.sessionComponent.userData?.userDetails?.playerId) IMAGE_SELF else {
                    when {
                        getItem(position)?.isCom   == true -> TYPE_TOPIC_TO_DISCUSS
                        else -> IMAGE_OTHER
                    }
                }
            }
            getItem(position)
                ?.attachmentType == 2 -> {
                // Worked case: attachmentType 2 from the partner with isCom true becomes
                // TYPE_TOPIC_TO_DISCUSS. The same message with isCom false or null becomes
                // AUDIO_OTHER. From the current user it is AUDIO_SELF whatever isCom holds,
                // because the sender test runs first.
                if (getItem(position)?.senderId == ServiceLocator.sessionComponent.userData?.userDetails?.playerId) AUDIO_SELF else {
                    when {
                        getItem(position)?.isCom   == true  -> TYPE_TOPIC_TO_DISCUSS
                        else -> AUDIO_OTHER
                    }
                }
            }
            getItem(position)
                ?.attachmentType == 10 -> FEED_VOICE
            getItem(position)
                ?.attachmentType == 11 -> {
                if (getItem(position)?.senderId == ServiceLocator.sessionComponent.userData?.userDetails?.playerId)
                    REPLY_SELF else {
                    when {
                        getItem(position)?.isCom   == true -> TYPE_TOPIC_TO_DISCUSS
                        else -> REPLY_OTHER
                    }
                }
            }
            getItem(position)
                ?.attachmentType == 12 -> {
                if (getItem(position)?.senderId == ServiceLocator.sessionComponent.userData?.userDetails?.playerId)
                    COINS_SELF else {
                    when {
                        getItem(position)?.isCom   == true -> TYPE_TOPIC_TO_DISCUSS
                        else -> COINS_OTHER
                    }
                }
            }
            getItem(position)
                ?.attachmentType == 13 -> SELFIE_TYPE
            // A null item, as a paged list returns for a placeholder not loaded yet, matches no
            // attachmentType branch and reaches this comparison with a null senderId. It becomes
            // TEXT_TYPE_SELF only if the session playerId is also null, and TEXT_TYPE_OTHER
            // otherwise. Either way, onBindViewHolder then skips bind because its
            // getItem(...)?.let sees null.
            getItem(position)
                ?.senderId == ServiceLocator.sessionComponent.userData?.userDetails?.playerId -> TEXT_TYPE_SELF
            else -> {
                when  {
                    getItem(position)?.isCom  == true -> TYPE_TOPIC_TO_DISCUSS
                    else -> TEXT_TYPE_OTHER
                }
            }

        }
    }

    /**
     * Dispatches on the holder's own itemViewType rather than recomputing it, so each cast matches
     * the class that onCreateViewHolder built for that key. Every message row re-reads getItem and
     * binds only when the item is non-null. While the page for that position loads, a recycled
     * holder keeps showing its previous content. Header and warning rows bind without a message.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder.itemViewType) {
            HEADER_TYPE -> (viewHolder as HeaderViewHolder).bindHeader()
            TEXT_TYPE_SELF -> {
                getItem(position)?.let {
                    (viewHolder as SelfTextViewHolder).bind(it)
                }
            }
            TEXT_TYPE_OTHER -> {
                getItem(position)?.let {
                    (viewHolder as OtherTextViewHolder).bind(it)
                }
            }
            // The reveal row waits for a loaded item before binding, but bindReveal itself reads
            // the chat partner from the session, not from the message.
            REVEAL_TYPE -> {
                getItem(position)?.let {
                    (viewHolder as RevealViewHolder).bindReveal()
                }
            }
            QNA_SELF -> {
                getItem(position)?.let {
                    (viewHolder as QnaSelfViewHolder).bind(it)
                }
            }
            WARNING -> {
                (viewHolder as WarningViewHolder).bind()
            }
            SELFIE_TYPE -> {
                getItem(position)?.let {
                    (viewHolder as SelfieViewHolder).bind(it)
                }
            }
            TYPE_TOPIC_TO_DISCUSS -> {
                getItem(position)?.let {
                    (viewHolder as TopicToDiscussViewHolder).bind(it)
                }
            }
            QNA_OTHER -> {
                getItem(position)?.let {
                    (viewHolder as QnaOtherViewHolder).bind(it)
                }
            }
            FEED_TYPE -> {
                getItem(position)?.let {
                    (viewHolder as QuestionFeedViewHolder).bind(it)
                }
            }
            IMAGE_SELF -> {
                getItem(position)?.let {
                    (viewHolder as SelfImageViewHolder).bind(it)
                }
            }
            IMAGE_OTHER -> {
                getItem(position)?.let {
                    (viewHolder as OtherImageViewHolder).bind(it)
                }
            }
            AUDIO_SELF -> {
                getItem(position)?.let {
                    (viewHolder as SelfAudioViewHolder).bind(it)
                }
            }
            AUDIO_OTHER -> {
                getItem(position)?.let {
                    (viewHolder as OtherAudioViewHolder).bind(it)
                }
            }
            FEED_VOICE -> {
                getItem(position)?.let {
                    (viewHolder as VoiceFeedViewHolder).bind(it)
                }
            }
            REPLY_SELF -> {
                getItem(position)?.let {
                    (viewHolder as SelfReplyViewHolder).bind(it)
                }
            }
            REPLY_OTHER -> {
                getItem(position)?.let {
                    (viewHolder as OtherReplyViewHolder).bind(it)
                }
            }
            COINS_SELF -> {
                getItem(position)?.let {
                    (viewHolder as SelfCoinsViewHolder).bind(it)
                }
            }
            COINS_OTHER -> {
                getItem(position)?.let {
                    (viewHolder as OtherCoinsViewHolder).bind(it)
                }
            }
        }
    }

    /**
     * Each key inflates its own layout with attachToRoot false, as RecyclerView expects of
     * onCreateViewHolder. The else branch returns a reveal holder, so an unknown key still yields
     * a row. onBindViewHolder has no branch for such a key and leaves that row unbound.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            WARNING -> WarningViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.warning_message_for_chat_recovery, parent, false)
            )
            REVEAL_TYPE -> RevealViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.image_reveal_message_layout, parent, false)
            )
            TEXT_TYPE_SELF -> SelfTextViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.message_self_layout, parent, false)
            )
            TEXT_TYPE_OTHER -> OtherTextViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.message_other_layout, parent, false)
            )
            HEADER_TYPE -> HeaderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.message_header_layout, parent, false)
            )
            QNA_SELF -> QnaSelfViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.chat_recycler_qna_self_layout, parent, false)
            )
            QNA_OTHER -> QnaOtherViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.chat_recycler_qna_other_layout, parent, false)
            )
            TYPE_TOPIC_TO_DISCUSS -> TopicToDiscussViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.message_topic_to_discuss_layout, parent, false)
            )
            FEED_TYPE -> QuestionFeedViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.chat_recycler_feeds_layout, parent, false)
            )
            SELFIE_TYPE -> SelfieViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.chat_selfie_feeds_layout, parent, false)
            )
            IMAGE_SELF -> SelfImageViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.message_self_layout_image, parent, false)
            )
            IMAGE_OTHER -> OtherImageViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.message_other_layout_image, parent, false)
            )
            AUDIO_SELF -> SelfAudioViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.message_self_layout_audio, parent, false)
            )
            AUDIO_OTHER -> OtherAudioViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.message_other_layout_audio, parent, false)
            )
            FEED_VOICE -> VoiceFeedViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.chat_recycler_feeds_voice_layout, parent, false)
            )
            REPLY_SELF -> SelfReplyViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.message_self_reply_layout, parent, false)
            )
            REPLY_OTHER -> OtherReplyViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.message_other_reply_layout, parent, false)
            )
            COINS_SELF -> SelfCoinsViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.message_gift_coins_self_layout, parent, false)
            )
            COINS_OTHER -> OtherCoinsViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.message_gift_coins_other_layout, parent, false)
            )
            else -> RevealViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.image_reveal_message_layout, parent, false)
            )
        }
    }

    /**
     * Returns the whole hours between two millisecond timestamps, truncated toward zero. For
     * example, a difference of 5,400,000 ms (1.5 h) gives 1 and 28,800,000 ms gives 8. A
     * difference of -1,800,000 ms gives 0 and -7,200,000 ms gives -2. The header passes
     * expirationTime and createdTime, so the result is the stored window length and does not
     * depend on the current clock.
     */
    fun formatHours(expiration: Long, current: Long): String {
        val millis = expiration - current
        return TimeUnit.MILLISECONDS.toHours(millis).toString()
    }

    /**
     * Holds the polling loop shared by every audio row. startSeekBarUpdates replaces it and
     * stopSeekBarUpdates removes it, so through these two methods at most one loop is scheduled on
     * mainHandler at a time.
     */
    private var progressRunnable: Runnable? = null
    /**
     * The no-argument constructor binds to the looper of the thread that creates the adapter. The
     * adapter therefore has to be constructed on a looper thread, in practice the main thread
     * where the seek bars live.
     */
    private val mainHandler = Handler()

    /**
     * This is a separate main-looper handler, used only by stopRangeBar.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * stopRangeBar posts this wrapped in SafeRunnable, which does nothing while it is null.
     */
    private var mRunner: Runnable? = null

    /**
     * Starts the progress loop for one seek bar. Removing the previous runnable first means a
     * newly bound playing row takes over from the earlier one instead of both being updated. The
     * loop copies the player's position in milliseconds, which lines up with a seek bar max set to
     * the duration in milliseconds. For example, 12,300 ms into a 45,000 ms clip puts the bar at
     * 12,300 of 45,000.
     */
    fun startSeekBarUpdates(seekBar: SeekBar) {

        progressRunnable?.let { mainHandler.removeCallbacks(it) }
        progressRunnable = object : Runnable {
            // The runnable re-posts itself every 100 ms and has no exit of its own. It keeps
            // running, and keeps its seek bar referenced, until stopSeekBarUpdates or the next
            // startSeekBarUpdates removes it.
            override fun run() {
                // Access the player's current position here
                seekBar.progress = QueuedAudioPlayer.player.currentPosition
                mainHandler.postDelayed(this, 100) // 100ms delay
            }
        }

        progressRunnable?.let {
            mainHandler.postDelayed(it, 0) // Start updating immediately
        }
    }

    /**
     * Removes the loop only while the player is not playing. Every audio bind calls this first.
     * Rebinding while audio plays therefore leaves the loop driving the seek bar it last received,
     * until a row bound in the playing state calls startSeekBarUpdates again.
     */
    fun stopSeekBarUpdates() {
        if (!QueuedAudioPlayer.player.isPlaying) {
            progressRunnable?.let {
                mainHandler.removeCallbacks(it)
            }
        }
    }

    /**
     * Outgoing plain text bubble. Every bind overwrites the text, both icons and all listeners, so
     * nothing from a recycled message survives.
     */
    inner class SelfTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(
            message: Message
        ) {
            itemView.findViewById<EmojiTextView>(R.id.textView_messageSelfLayout_bodyText).apply {
                text = message.body
                setOnLongClickListener {
                    messageHandling(message, true)
                    true
                }
            }
            itemView.findViewById<AppCompatImageView>(R.id.imageView_messageSelfLayout_bookmark)
                .apply {
                    // bmark is compared with true, so a null bmark counts as not bookmarked.
                    if (message.bmark == true) {
                        setImageResource(R.drawable.ic_bookmarked)
                    } else {
                        setImageResource(R.drawable.ic_bookmark)
                    }
                }
            // Set message read status
            itemView.findViewById<AppCompatImageView>(R.id.imageView_messageSelfLayout_status).apply {
                // Status 1 shows the read icon. Status 0, any other value and null all show the
                // sent icon.
                when (message.msgStatus) {
                    0 -> setImageResource(R.drawable.ic_message_sent)
                    1 -> setImageResource(R.drawable.ic_message_read)
                    else -> setImageResource(R.drawable.ic_message_sent)
                }
            }
            itemView.findViewById<ConstraintLayout>(R.id.constraintLayout_messageSelfLayout_container)
                .apply {
                    // A tap anywhere on the bubble container sends the BOOKMARK event string with
                    // the message. The icon itself only changes on a later bind that carries a new
                    // bmark.
                    setOnClickListener {
                        bookmarkListener(message, ProfileAction.BOOKMARK.event)
                    }
                }
        }

    }

    inner class WarningViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {

        }
    }


    /**
     * Outgoing reply: the same bubble, icons and listeners as SelfTextViewHolder, plus the quoted
     * text above it.
     */
    inner class SelfReplyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            message: Message
        ) {
            itemView.findViewById<EmojiTextView>(R.id.textView_messageSelfLayout_bodyText).apply {
                text = message.body
                setOnLongClickListener {
                    messageHandling(message, true)
                    true
                }
            }
            val replyTextView = itemView.findViewById<TextView>(R.id.tv_reply_message_self)
            // The quote is hidden first because holders are recycled. Without this, a message with
            // no replyData would keep the quote of whichever reply last bound this view. The click
            // listener from that earlier bind stays attached, but it cannot be reached while the
            // view is gone.
            replyTextView.visibility = View.GONE
            message.replyData?.let {
                replyTextView.text = it.body
                replyTextView.visibility = View.VISIBLE
                // The listener reads message.replyData again when tapped. It passes that reply's
                // messageId to replyMessageClicked, or an empty string when the id is null.
                replyTextView.setOnClickListener {view ->
                    message.replyData?.let {rd -> replyMessageClicked(rd.messageId ?: "") }
                }
            }
            itemView.findViewById<AppCompatImageView>(R.id.imageView_messageSelfLayout_bookmark)
                .apply {
                    if (message.bmark == true) {
                        setImageResource(R.drawable.ic_bookmarked)
                    } else {
                        setImageResource(R.drawable.ic_bookmark)
                    }
                }
            // Set message read status
            itemView.findViewById<AppCompatImageView>(R.id.imageView_messageSelfLayout_status)
                .apply {
                    when (message.msgStatus) {
                        0 -> setImageResource(R.drawable.ic_message_sent)
                        1 -> setImageResource(R.drawable.ic_message_read)
                        else -> setImageResource(R.drawable.ic_message_sent)
                    }
                }
            itemView.findViewById<ConstraintLayout>(R.id.constraintLayout_messageSelfLayout_container)
                .apply {
                    setOnClickListener {
                        bookmarkListener(message, ProfileAction.BOOKMARK.event)
                    }
                }
        }


        inner class SelfReplyClickListener(
            private val data: ReplyData,
            private val textView: TextView,
            private val holder: SelfReplyViewHolder,
            message: Message
        ) : View.OnClickListener {
            override fun onClick(view: View?) {
                replyMessageClicked(data.messageId ?: "")
            }
        }
    }

    /**
     * Incoming reply: the quote and the body text, with no bookmark or status icons, matching
     * OtherTextViewHolder.
     */
    inner class OtherReplyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            message: Message
        ) {
            val replyTextView = itemView.findViewById<TextView>(R.id.tv_reply_message_other)
            replyTextView.visibility = View.GONE
            message.replyData?.let {
                replyTextView.text = it.body
                replyTextView.visibility = View.VISIBLE
                replyTextView.setOnClickListener {view ->
                    message.replyData?.let {rd -> replyMessageClicked(rd.messageId ?: "") }
                }
            }
            itemView.findViewById<EmojiTextView>(R.id.textView_messageOtherLayout_bodyText)
                .apply {
                    text = message.body
                    setOnLongClickListener {
                        messageHandling(message, true)
                        true
                    }
                }
        }


        inner class OtherReplyClickListener(
            private val data: ReplyData,
            private val textView: TextView,
            private val holder: OtherReplyViewHolder,
            message: Message
        ) : View.OnClickListener {
            override fun onClick(view: View?) {
                replyMessageClicked(data.messageId ?: "")
            }

        }
    }

    /**
     * Incoming text bubble. Only the body and the long press are bound, so this side has no
     * bookmark tap.
     */
    inner class OtherTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            message: Message
        ) {
            itemView.findViewById<EmojiTextView>(R.id.textView_messageOtherLayout_bodyText)
                .apply {
                    text = message.body
                    setOnLongClickListener {
                        messageHandling(message, true)
                        true
                    }
                }

        }
    }


    /**
     * Outgoing image bubble. The image is shown clear. A tap blurs it and shows the save button
     * for five seconds, and saving happens from that button or from a long-press dialog. All
     * listeners are set inside attachmentBody?.let, so a message with no attachmentBody keeps
     * whatever listeners a previous bind attached.
     */
    inner class SelfImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            message: Message
        ) {
            val bgLayout = itemView.findViewById<FrameLayout>(R.id.bg_image_self)
            // clipToOutline makes the frame clip its child image to the frame's outline, such as
            // rounded corners supplied by its background.
            bgLayout.clipToOutline = true
            val saveButton = itemView.findViewById<ImageView>(R.id.iv_save_image)
            val imageView = itemView.findViewById<ImageView>(R.id.iv_self_image)
            // The saved copy is looked up as image_<matchId>_<date>.jpeg in the image media
            // directory. With a null context the parent directory is null, so File resolves the
            // bare name on its own. The permission test below is then false and the remote URL is
            // used.
            message.attachmentBody?.let { imageUrl ->
                val imageFile = File(
                    context?.getImageMediaDirectory(),
                    "image_${message.matchId}_${message.date}.jpeg"
                )
                // Both conditions are needed. A file that exists but lacks storage permission is
                // passed over in favour of the URL, which is given to loadMessageImage together
                // with matchId.
                if (imageFile.exists() && context?.let { it1 -> it1.hasPermissions(permissions) } == true) {
                    requestManager.loadMessageFromFile(
                        imageView,
                        imageFile,
                        R.drawable.ic_images_placeholder
                    )
                } else {
                    requestManager.loadMessageImage(
                        imageView,
                        imageUrl,
                        R.drawable.ic_images_placeholder,
                        message.matchId
                    )
                }
                imageView.setOnClickListener {
                    // The blur radius is 12 unless one particular package is installed, in which
                    // case it is 30. This check walks the full installed-package list on every
                    // tap, and the long-press and save handlers repeat the same lookup.
                    val pInfo: PackageInfo? =
                        context?.packageManager?.getInstalledPackages(0)?.find {
                            it.packageName == "com.google.android.apps.photos"
                        }
                    var radius = 12
                    if (pInfo != null) {
                        radius = 30
                    }
                    // The save button's visibility is the toggle state. Gone means the image is
                    // clear, so this tap blurs it and shows the button. Visible means this tap
                    // unblurs the image and hides the button.
                    if (saveButton.visibility == View.GONE) {
                        imageView.blur(radius)
                        saveButton.visibility = View.VISIBLE
                        // Each tap that shows the button posts a new revert and does not cancel
                        // earlier ones. For example: show at 0 s, hide at 2 s, show again at 3 s.
                        // The runnable from 0 s still fires at 5 s and clears the button two
                        // seconds after the last tap.
                        val handler = Handler(Looper.getMainLooper())
                        val delayedRunnable = Runnable {
                            saveButton.visibility = View.GONE
                            imageView.unblur()
                        }
                        handler.postDelayed(delayedRunnable, 5000) // hide again after five seconds
                    } else {
                        imageView.unblur()
                        saveButton.visibility = View.GONE
                    }
                }
                // Long press offers to save the displayed image. Returning true consumes the
                // event, so the messageHandling long press used by the text rows does not run
                // here. With a null context the press does nothing.
                imageView.setOnLongClickListener {
                    val dialogContext = context ?: return@setOnLongClickListener true
                    var radius = 12
                    val pInfo: PackageInfo? =
                        dialogContext.packageManager?.getInstalledPackages(0)?.find {
                            it.packageName == "com.google.android.apps.photos"
                        }
                    if (pInfo != null) {
                        radius = 30
                    }
                    val builder = MaterialAlertDialogBuilder(dialogContext)
                    builder.setMessage(dialogContext.getString(R.string.do_you_want_to_save_the_image))
                        .setPositiveButton(dialogContext.getString(R.string.yes)) { dialog, which ->
                            imageView.invalidate()
                            // imageView.drawable is whatever the loader last set, placeholder
                            // included. Saving before the load finishes therefore stores the
                            // placeholder.
                            val drawable = imageView.drawable
                            if (drawable != null) {
                                // The view is unblurred before the save and blurred again at the
                                // end with the radius chosen above. After a save from this dialog
                                // the image ends up blurred, even if it was clear when the long
                                // press began.
                                imageView.unblur()
                            }

                            val bmp: Bitmap
                            if (drawable is BitmapDrawable) {
                                // If the drawable is already a BitmapDrawable, simply get the Bitmap from it
                                bmp = drawable.bitmap
                            } else {
                                // If it's not a BitmapDrawable (e.g., it's a VectorDrawable), draw it onto a Bitmap
                                bmp = Bitmap.createBitmap(
                                    drawable.intrinsicWidth,
                                    drawable.intrinsicHeight,
                                    Bitmap.Config.ARGB_8888
                                )
                                val canvas = Canvas(bmp)
                                drawable.setBounds(0, 0, canvas.width, canvas.height)
                                drawable.draw(canvas)
                            }
                            bmp?.let {
                                // Only the base name <matchId>_<date> is passed here.
                                // saveBitmapAsJpeg decides where the JPEG is written and under
                                // what exact file name.
                                dialogContext.saveBitmapAsJpeg(it, "${message.matchId}_${message.date}")

                            }
                            imageView.blur(radius)
                        }
                        .setNegativeButton(dialogContext.getString(R.string.no)) { dialog, which ->
                        }
                    // show() returns the dialog so that it can be dismissed five seconds later. If
                    // the user has already answered, that later dismiss has no effect.
                    val alertDialog = builder.show()
                    val handler = Handler(Looper.getMainLooper())
                    var delayedRunnable = Runnable {
                        alertDialog.dismiss()
                    }
                    handler.postDelayed(
                        delayedRunnable,
                        5000
                    ) // dismiss after five seconds
                    true
                }
                // The save button repeats the dialog's positive action without asking: unblur,
                // convert the drawable to a bitmap, save, then blur again. The button stays
                // visible afterwards until the pending revert or the next image tap hides it.
                saveButton.setOnClickListener {
                    imageView.invalidate()
                    var radius = 12
                    val pInfo: PackageInfo? =
                        context?.packageManager?.getInstalledPackages(0)?.find {
                            it.packageName == "com.google.android.apps.photos"
                        }
                    if (pInfo != null) {
                        radius = 30
                    }
                    val drawable = imageView.drawable
                    if (drawable != null) {
                        imageView.unblur()
                    }

                    val bmp: Bitmap
                    if (drawable is BitmapDrawable) {
                        // If the drawable is already a BitmapDrawable, simply get the Bitmap from it
                        bmp = drawable.bitmap
                    } else {
                        // If it's not a BitmapDrawable (e.g., it's a VectorDrawable), draw it onto a Bitmap
                        bmp = Bitmap.createBitmap(
                            drawable.intrinsicWidth,
                            drawable.intrinsicHeight,
                            Bitmap.Config.ARGB_8888
                        )
                        val canvas = Canvas(bmp)
                        drawable.setBounds(0, 0, canvas.width, canvas.height)
                        drawable.draw(canvas)
                    }
                    bmp?.let {
                        context?.saveBitmapAsJpeg(it, "${message.matchId}_${message.date}")

                    }
                    imageView.blur(radius)
                }
            }
            // The status icon follows the same mapping as SelfTextViewHolder. It is set outside
            // attachmentBody?.let, so it updates even for a message without an image URL.
            itemView.findViewById<AppCompatImageView>(R.id.imageView_messageSelfLayout_status)
                .apply {
                    when (message.msgStatus) {
                        0 -> setImageResource(R.drawable.ic_message_sent)
                        1 -> setImageResource(R.drawable.ic_message_read)
                        else -> setImageResource(R.drawable.ic_message_sent)
                    }
                }
        }


        inner class SelfImageOpenListener(
            private val url: String,
            private val imageView: ImageView,
            private val saveView: ImageView,
            private val holder: SelfImageViewHolder,
            private val message: Message
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(
                    activity,
                    ViewImageActivity::class.java
                )
                intent.putExtra(
                    "image_url",
                    url
                )
                intent.putExtra("match_id", message.matchId)
                intent.putExtra("date", message.date.toString())
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity, view, "view_image"
                )
                activity.startActivity(intent, options.toBundle())
            }
        }

        inner class SelfImageLongClickListener(
            private val imageView: ImageView,
            private val saveView: ImageView,
            private val holder: SelfImageViewHolder,
            private val message: Message
        ) : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                    messageHandling(message, false)
                    return true
                }


        }
        inner class SelfImageSaveClickListener(
            private val imageView: ImageView,
            private val saveView: ImageView,
            private val holder: SelfImageViewHolder,
            private val message: Message
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                if (callbacks != null) {
                    callbacks.onMessageTapped(message)
                }
                saveView.visibility = View.GONE
            }
        }
    }

    /**
     * Incoming image bubble, drawn in two layers. imageView holds the picture and fgLayout is an
     * overlay that covers it until the image is saved. Tapping the picture shows it clearly inside
     * the overlay for five seconds. Tapping the overlay, or confirming the long-press dialog,
     * saves the image and hides the overlay, and later binds load the saved file. Both tap
     * handlers ask for storage permission before acting.
     */
    inner class OtherImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            message: Message
        ) {
            val bgLayout = itemView.findViewById<FrameLayout>(R.id.bg_image)
            bgLayout.clipToOutline = true
            val fgLayout = itemView.findViewById<FrameLayout>(R.id.fg_image)
            val saveButton = itemView.findViewById<ImageView>(R.id.iv_save_image)
            val imageView = itemView.findViewById<ImageView>(R.id.iv_other_image)
            message.attachmentBody?.let { imageUrl ->
                val imageFile = File(
                    context?.getImageMediaDirectory(),
                    "image_${message.matchId}_${message.date}.jpeg"
                )
                // The when runs over a Boolean. When both conditions hold, the overlay is hidden
                // and the saved file is shown. Otherwise the overlay stays and the remote image is
                // loaded through the blurring loader with a black placeholder. A null context
                // makes the condition false, so it always takes the remote path.
                when (imageFile.exists() && context?.hasPermissions(permissions) == true) {
                    true -> {
                        fgLayout.visibility = View.GONE
                        requestManager.loadMessageFromFile(
                            imageView,
                            imageFile,
                            R.drawable.ic_images_placeholder
                        )
                    }
                    else -> {
                        fgLayout.visibility = View.VISIBLE
                        requestManager.loadMessageImageWithBlur(
                            imageView,
                            imageUrl,
                            R.drawable.ic_images_placeholder_black,
                            message.matchId
                        )
                    }
                }

                imageView.setOnClickListener {
                    // The comparison is with false on purpose. A null context gives null, which is
                    // not false, so the tap continues without a permission request. After
                    // requestPermissions the tap ends, and the user has to tap again once the
                    // permission is granted.
                    if (context?.hasPermissions(permissions) == false) {
                        ActivityCompat.requestPermissions(activity, permissions, 0)
                        return@setOnClickListener
                    }

                    // Glide, bound to activity, loads the full image into the overlay's own image
                    // view. The overlay is kept visible so that this image covers the blurred one
                    // underneath.
                    if (saveButton.visibility == View.GONE) {
                        Glide.with(activity)
                            .load(imageUrl)
                            .into(fgLayout.findViewById<ImageView>(R.id.iv_blur_image_fg_messages))
                        saveButton.visibility = View.GONE
                        fgLayout.visibility = View.VISIBLE
                        val handler = Handler(Looper.getMainLooper())
                        // After five seconds the overlay image is replaced with the ic_blur_image
                        // drawable, restoring the covered look. As in the outgoing image row, each
                        // tap posts its own runnable and none is cancelled.
                        val delayedRunnable = Runnable {
                            saveButton.visibility = View.GONE
                            fgLayout.visibility = View.VISIBLE
                            Glide.with(activity)
                                .load(
                                    activity.getDrawable(R.drawable.ic_blur_image)
                                )
                                .into(fgLayout.findViewById<ImageView>(R.id.iv_blur_image_fg_messages))
                            fgLayout.unblur()
                        }
                        handler.postDelayed(
                            delayedRunnable,
                            5000
                        ) // blur again after five seconds
                    } else {
                        fgLayout.unblur()
                        saveButton.visibility = View.GONE
                    }
                }
                // Long press asks before saving. The dialog is built on activity, while its
                // message and button labels come from the nullable context.
                imageView.setOnLongClickListener {
                    val builder = MaterialAlertDialogBuilder(activity)
                    builder.setMessage(context?.getString(R.string.do_you_want_to_save_the_image))
                        .setPositiveButton(context?.getString(R.string.yes)) { dialog, which ->
                            imageView.invalidate()
                            val drawable = imageView.drawable

                            val bmp: Bitmap
                            if (drawable is BitmapDrawable) {
                                // If the drawable is already a BitmapDrawable, simply get the Bitmap from it
                                bmp = drawable.bitmap
                            } else {
                                // If it's not a BitmapDrawable (e.g., it's a VectorDrawable), draw it onto a Bitmap
                                bmp = Bitmap.createBitmap(
                                    drawable.intrinsicWidth,
                                    drawable.intrinsicHeight,
                                    Bitmap.Config.ARGB_8888
                                )
                                val canvas = Canvas(bmp)
                                drawable.setBounds(0, 0, canvas.width, canvas.height)
                                drawable.draw(canvas)
                            }
                            // Only this save path also hides the overlay and unblurs it. The next
                            // bind will find the saved file, provided storage permission is
                            // granted, and skip the overlay entirely.
                            bmp?.let {
                                context?.saveBitmapAsJpeg(it, "${message.matchId}_${message.date}")
                                fgLayout.visibility = View.GONE
                                fgLayout.unblur()
                            }
                        }
                        .setNegativeButton(context?.getString(R.string.no)) { dialog, which ->
                        }
                    val alertDialog = builder.show()
                    val handler = Handler(Looper.getMainLooper())
                    val delayedRunnable = Runnable {
                        alertDialog.dismiss()
                    }
                    handler.postDelayed(
                        delayedRunnable,
                        5000
                    ) // dismiss after five seconds
                    true
                }
                // Tapping the overlay saves directly, without a dialog. The when runs over a
                // nullable Boolean: false requests permission and stops, while true and null both
                // go on to save. With a null context the save call is skipped by context?, but the
                // overlay is still hidden.
                fgLayout.setOnClickListener {
                    imageView.invalidate()
                    when (context?.hasPermissions(permissions)) {
                        false -> ActivityCompat.requestPermissions(activity, permissions, 0)
                        else -> {
                            val drawable = imageView.drawable
                            if (drawable != null) {
                                imageView.unblur()
                            }
                            val bmp: Bitmap
                            if (drawable is BitmapDrawable) {
                                // If the drawable is already a BitmapDrawable, simply get the Bitmap from it
                                bmp = drawable.bitmap
                            } else {
                                // If it's not a BitmapDrawable (e.g., it's a VectorDrawable), draw it onto a Bitmap
                                bmp = Bitmap.createBitmap(
                                    drawable.intrinsicWidth,
                                    drawable.intrinsicHeight,
                                    Bitmap.Config.ARGB_8888
                                )
                                val canvas = Canvas(bmp)
                                drawable.setBounds(0, 0, canvas.width, canvas.height)
                                drawable.draw(canvas)
                            }
                            bmp?.let {
                                context?.saveBitmapAsJpeg(it, "${message.matchId}_${message.date}")

                            }
                            fgLayout.visibility = View.GONE
                        }
                    }
                }

                // A long press on the overlay is forwarded to imageView, so the save dialog opens
                // whether or not the overlay covers the image.
                fgLayout.setOnLongClickListener {
                    imageView.performLongClick()
                }
            }
        }


        inner class OtherImageOpenListener( // Open image view on click listener
            private val url: String,
            private val imageView: ImageView,
            private val saveView: ImageView,
            private val holder: OtherImageViewHolder,
            private val message: Message,
            private val layout: FrameLayout
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(
                    activity,
                    ViewImageActivity::class.java
                )
                intent.putExtra(
                    "image_url",
                    url
                )
                intent.putExtra("match_id", message.matchId)
                intent.putExtra("date", message.date.toString())
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity, view, "view_image"
                )
                activity.startActivity(intent, options.toBundle())
            }
        }

        inner class OtherImageLongClickListener(
            private val imageView: ImageView,
            private val saveView: ImageView,
            private val holder: OtherImageViewHolder,
            private val message: Message,
            private val layout: FrameLayout
        ) : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                messageHandling(message, false)
                return true
            }
        }


        inner class OtherImageSaveClickListener(
            private val imageView: ImageView,
            private val saveView: ImageView,
            private val holder: OtherImageViewHolder,
            private val message: Message,
            private val layout: FrameLayout
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                if (callbacks != null) {
                    callbacks.onMessageTapped(message)
                }
                saveView.visibility = View.GONE
            }
        }
        inner class OtherImageDeleteLongClickListener(
            private val imageView: ImageView,
            private val saveView: ImageView,
            private val holder: OtherImageViewHolder,
            private val message: Message,
            private val layout: FrameLayout
        ) : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                messageHandling(message, false)
                return true
            }
        }
    }

    /**
     * Outgoing voice message. isPlaying selects one of three looks. State 2 shows the live seek
     * bar driven by the shared player, state 1 shows a spinner and waits for the player to be
     * prepared, and any other value shows the idle play button with a flat line. Taps on the play
     * icon start, pause or resume playback through QueuedAudioPlayer and report to callbacks.
     */
    inner class SelfAudioViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bind(playAudio: Message) {
            // This is called before anything else, so rebinding a holder stops the shared seek bar
            // loop, but only while the player is idle.
            stopSeekBarUpdates()
            itemView.setOnLongClickListener {
                messageHandling(playAudio, false)
                true
            }
            when (playAudio?.msgStatus) {
                0 -> itemView.findViewById<AppCompatImageView>(R.id.imageView_messageSelfLayout_status)
                    .setImageResource(R.drawable.ic_message_sent)
                1 -> itemView.findViewById<AppCompatImageView>(R.id.imageView_messageSelfLayout_status)
                    .setImageResource(R.drawable.ic_message_read)
                else -> itemView.findViewById<AppCompatImageView>(R.id.imageView_messageSelfLayout_status)
                    .setImageResource(R.drawable.ic_message_sent)
            }

            // Durations are in milliseconds, and a null duration counts as 60,000. Only lengths
            // under a minute get a computed label: 45,000 gives 00: followed by
            // formatTimeUnit(45000). A duration of 60,000, 90,000 or null shows 01:00, while the
            // seek bar max keeps the real value, such as 90,000.
            val audioDuration = playAudio.duration ?: 60000

            val totalAudioDuration = when {
                audioDuration < 60000 -> { // less than 60 seconds
                    "00:" + formatTimeUnit(audioDuration)
                }
                else -> "01:00"
            }
            itemView.findViewById<TextView>(R.id.tv_time_processing)
                .apply {  text = totalAudioDuration }
            // The spinner is hidden, the play icon shown and progress reset before the state
            // branch. A recycled holder thus never carries the loading or playing look of the
            // message it showed before, and each branch below switches on only what its state
            // needs.
            itemView.findViewById<ProgressBar>(R.id.progress_loader_self)
                .apply { isVisible = false }
            itemView.findViewById<AppCompatImageView>(R.id.imageView_messageSelfLayout_play)
                .apply { isVisible = true }
            itemView.findViewById<AppCompatSeekBar>(R.id.seekBar_messageSelfLayout_Audio).apply {
                progress = 0
                max = audioDuration
            }
            itemView.findViewById<AppCompatImageView>(R.id.imageView_messageSelfLayout_play).apply {
                setImageResource(R.drawable.ic_play_black)
            }

            // The old seek bar listener is detached before the branch, so only a row bound in
            // state 2 ends up with one. A row that is not playing therefore cannot call seekTo on
            // the shared player.
            itemView.findViewById<AppCompatSeekBar>(R.id.seekBar_messageSelfLayout_Audio)
                .setOnSeekBarChangeListener(null)
            // Computed once per bind. Both the touch listener below and the state branch use this
            // value, so they cannot disagree.
            val isCustomPlayer = playAudio.isPlaying == 2
            itemView.findViewById<AppCompatSeekBar>(R.id.seekBar_messageSelfLayout_Audio).apply {
                // Seeking is only allowed while this message is the one playing
                setOnTouchListener { _, _ -> !isCustomPlayer }
            }
            // This local helper switches between the real seek bar and the flat placeholder line.
            // Every call in this bind passes opposite values for the two.
            fun setSeekBarAndLineVisibility(lineVisibility: Int, seekBarVisibility: Int) {
                itemView.findViewById<AppCompatSeekBar>(R.id.seekBar_messageSelfLayout_Audio)
                    .apply {
                        visibility = seekBarVisibility
                    }
                itemView.findViewById<View>(R.id.view_fake_line_self).apply {
                    visibility = lineVisibility
                }
            }
            when {
                // State 2 means this row owns the shared player. Its seek bar is polled, and user
                // drags seek the player and rewrite the time label. The player's completion
                // listener is replaced with one that resets this row. Because
                // QueuedAudioPlayer.player is shared, the last row bound in this state is the one
                // reset on completion.
                isCustomPlayer -> {
                    setSeekBarAndLineVisibility(View.GONE, View.VISIBLE, )
                    // startSeekBarUpdates is given this row's seek bar, which takes the shared
                    // loop away from any row bound before.
                    startSeekBarUpdates(itemView.findViewById<AppCompatSeekBar>(R.id.seekBar_messageSelfLayout_Audio))
                    itemView.findViewById<AppCompatSeekBar>(R.id.seekBar_messageSelfLayout_Audio)
                        .setOnSeekBarChangeListener(
                            object : SeekBar.OnSeekBarChangeListener {
                                override fun onProgressChanged(
                                    seekBar: SeekBar,
                                    progress: Int,
                                    fromUser: Boolean
                                ) {
                                    if (fromUser) {
                                        QueuedAudioPlayer.player.seekTo(progress)
                                    }
                                    // This runs for programmatic changes too, so the 100 ms
                                    // polling updates the label as well as user drags. The label
                                    // always starts with 00:, like the totals, which are capped at
                                    // 01:00.
                                    itemView.findViewById<TextView>(R.id.tv_time_processing)
                                        .apply { text = "00:${formatTimeUnit(progress)}" }
                                }

                                override fun onStartTrackingTouch(seekBar: SeekBar) {
                                }

                                override fun onStopTrackingTouch(seekBar: SeekBar) {
                                }
                            }
                        )

                    // The pause icon is set only if the player is running. A paused player in
                    // state 2 keeps the play icon set earlier in this bind.
                    if (QueuedAudioPlayer.player.isPlaying) {
                        itemView.findViewById<AppCompatImageView>(R.id.imageView_messageSelfLayout_play)
                            .apply {
                                setImageResource(R.drawable.ic_pause_black)
                            }
                    }

                    QueuedAudioPlayer.player.setOnCompletionListener {
                        itemView.findViewById<AppCompatImageView>(R.id.imageView_messageSelfLayout_play)
                            .setImageResource(R.drawable.ic_play_black)
                        itemView.findViewById<AppCompatSeekBar>(R.id.seekBar_messageSelfLayout_Audio).apply {
                            progress = 0
                            max = audioDuration
                        }
                        itemView.findViewById<TextView>(R.id.tv_time_processing).text = totalAudioDuration
                    }
                }
                // In state 1 the spinner replaces the play icon, and the prepared listener starts
                // playback and calls onAudioPrepared with this message. The listener lives on the
                // shared player, so a later state-1 bind of another row replaces it.
                playAudio.isPlaying == 1 -> {
                    setSeekBarAndLineVisibility(View.VISIBLE, View.GONE)
                    itemView.findViewById<TextView>(R.id.tv_time_processing).apply {  text = totalAudioDuration }
                    itemView.findViewById<ProgressBar>(R.id.progress_loader_self).apply { isVisible = true }
                    itemView.findViewById<AppCompatImageView>(R.id.imageView_messageSelfLayout_play).apply { isVisible = false }
                    QueuedAudioPlayer.player.setOnPreparedListener {
                        QueuedAudioPlayer.player.start()
                        callbacks?.onAudioPrepared(playAudio)
                    }
                }
                else -> {
                    setSeekBarAndLineVisibility(View.VISIBLE, View.GONE)
                    itemView.findViewById<AppCompatImageView>(R.id.imageView_messageSelfLayout_play).apply {
                        setImageResource(R.drawable.ic_play_black)
                    }
                    itemView.findViewById<TextView>(R.id.tv_time_processing).apply {  text = totalAudioDuration }
                }
            }

            // Click handling uses the isPlaying value captured at bind time. State 0 asks
            // QueuedAudioPlayer to play attachmentBody, or an empty string when it is null, and
            // notifies callbacks. The row does not change its own icon then, so its look only
            // changes when it is bound again with another state. State 2 toggles pause and resume
            // and swaps the icon. State 1 ignores taps.
            itemView.findViewById<AppCompatImageView>(R.id.imageView_messageSelfLayout_play)
                .setOnClickListener {
                    when (playAudio.isPlaying) {
                        0 -> {
                            QueuedAudioPlayer.playUrl(playAudio.attachmentBody ?: "")
                            callbacks?.onAudioRequested(playAudio)
                        }
                        2 -> {
                            if (QueuedAudioPlayer.player.isPlaying) {
                                QueuedAudioPlayer.player.pause()
                                itemView.findViewById<AppCompatImageView>(R.id.imageView_messageSelfLayout_play)
                                    .apply {
                                        setImageResource(R.drawable.ic_play_black)
                                    }
                            } else {
                                QueuedAudioPlayer.player.start()
                                itemView.findViewById<AppCompatImageView>(R.id.imageView_messageSelfLayout_play)
                                    .apply {
                                        setImageResource(R.drawable.ic_pause_black)
                                    }
                            }
                        }
                        else -> {
                        }
                    }
                }
        }


        inner class SelfAudioTouchListener(private val enabled: Boolean) :
            View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                return !enabled
            }
        }

        inner class SelfAudioCompletionListener(private val time:String?,
                                                    private val progressWithGreetingMessage:Int,private val holder:SelfAudioViewHolder,
                                                    private val message:Message):MediaPlayer.OnCompletionListener{

            override fun onCompletion(p0:MediaPlayer?){
                holder.itemView.findViewById<AppCompatImageView>(R.id.imageView_messageSelfLayout_play)
                    .setImageResource(R.drawable.ic_play_black)



                holder.itemView.findViewById<TextView>(R.id.tv_time_processing).text = time
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.seekBar_messageSelfLayout_Audio).progress = progressWithGreetingMessage
                stopRangeBar()

                if(callbacks != null){
                    callbacks.onMessageLongPressed(message = message)
                }
            }
        }
    }

    /**
     * Incoming voice message. It binds exactly like SelfAudioViewHolder on the other-side view
     * ids, except that it shows no sent or read status icon.
     */
    inner class OtherAudioViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bind(playAudio: Message) {
            stopSeekBarUpdates()
            itemView.setOnLongClickListener {
                messageHandling(playAudio, false)
                true
            }

            val audioDuration = playAudio.duration ?: 60000
            val totalAudioDuration = when {
                audioDuration < 60000 -> { // less than 60 seconds
                    "00:" + formatTimeUnit(audioDuration)
                }
                else -> "01:00"
            }
            itemView.findViewById<TextView>(R.id.tv_time_processing_other).apply { text = totalAudioDuration }
            itemView.findViewById<ProgressBar>(R.id.progress_loader_other).apply { isVisible = false }
            itemView.findViewById<AppCompatImageView>(R.id.imageView_messageOtherLayout_play).apply { isVisible = true }
            itemView.findViewById<AppCompatSeekBar>(R.id.seekBar_messageOtherLayout_Audio).apply {
                progress = 0
                max = audioDuration
            }
            itemView.findViewById<AppCompatImageView>(R.id.imageView_messageOtherLayout_play).apply {
                setImageResource(R.drawable.ic_play_black)
            }

            itemView.findViewById<AppCompatSeekBar>(R.id.seekBar_messageOtherLayout_Audio)
                .setOnSeekBarChangeListener(null)

            // Same state rule as the outgoing row: 2 is the row attached to the shared player, 1
            // is waiting for preparation, and any other value is idle.
            val isCustomPlayer = playAudio.isPlaying == 2

            itemView.findViewById<AppCompatSeekBar>(R.id.seekBar_messageOtherLayout_Audio).apply {
                // Seeking is only allowed while this message is the one playing
                setOnTouchListener { _, _ -> !isCustomPlayer }
            }
            fun setSeekBarAndLineVisibility(lineVisibility: Int, seekBarVisibility: Int) {
                itemView.findViewById<AppCompatSeekBar>(R.id.seekBar_messageOtherLayout_Audio)
                    .apply {
                        visibility = seekBarVisibility
                    }
                itemView.findViewById<View>(R.id.view_fake_line_other).apply {
                    visibility = lineVisibility
                }
            }
            when {
                isCustomPlayer -> {
                    setSeekBarAndLineVisibility(View.GONE, View.VISIBLE)
                    startSeekBarUpdates(itemView.findViewById<AppCompatSeekBar>(R.id.seekBar_messageOtherLayout_Audio))
                    itemView.findViewById<AppCompatSeekBar>(R.id.seekBar_messageOtherLayout_Audio)
                        .setOnSeekBarChangeListener(
                            object : SeekBar.OnSeekBarChangeListener {
                                override fun onProgressChanged(
                                    seekBar: SeekBar,
                                    progress: Int,
                                    fromUser: Boolean
                                ) {
                                    if (fromUser) {
                                        QueuedAudioPlayer.player.seekTo(progress)
                                    }
                                    itemView.findViewById<TextView>(R.id.tv_time_processing_other)
                                        .apply { text = "00:${formatTimeUnit(progress)}" }
                                }

                                override fun onStartTrackingTouch(seekBar: SeekBar) {
                                }

                                override fun onStopTrackingTouch(seekBar: SeekBar) {
                                }
                            }
                        )

                    if (QueuedAudioPlayer.player.isPlaying) {
                        itemView.findViewById<AppCompatImageView>(R.id.imageView_messageOtherLayout_play)
                            .apply {
                                setImageResource(R.drawable.ic_pause_black)
                            }
                    }

                    // This replaces the shared player's completion listener. Completion resets
                    // whichever audio row, whether outgoing, incoming or feed, was bound last in
                    // state 2.
                    QueuedAudioPlayer.player.setOnCompletionListener {
                        itemView.findViewById<AppCompatImageView>(R.id.imageView_messageOtherLayout_play)
                            .setImageResource(R.drawable.ic_play_black)
                        itemView.findViewById<AppCompatSeekBar>(R.id.seekBar_messageOtherLayout_Audio).apply {
                            progress = 0
                            max = audioDuration
                        }
                        itemView.findViewById<TextView>(R.id.tv_time_processing_other).text = totalAudioDuration
                    }
                }
                playAudio.isPlaying == 1 -> {
                    setSeekBarAndLineVisibility(View.VISIBLE, View.GONE)
                    itemView.findViewById<TextView>(R.id.tv_time_processing_other).apply { text = totalAudioDuration }
                    itemView.findViewById<ProgressBar>(R.id.progress_loader_other).apply { isVisible = true }
                    itemView.findViewById<AppCompatImageView>(R.id.imageView_messageOtherLayout_play).apply { isVisible = false }
                    QueuedAudioPlayer.player.setOnPreparedListener {
                        QueuedAudioPlayer.player.start()
                        callbacks?.onAudioPrepared(playAudio)
                    }
                }
                else -> {
                    setSeekBarAndLineVisibility(View.VISIBLE, View.GONE)
                    itemView.findViewById<AppCompatImageView>(R.id.imageView_messageOtherLayout_play).apply {
                        setImageResource(R.drawable.ic_play_black)
                    }
                    itemView.findViewById<TextView>(R.id.tv_time_processing_other).apply {
                        text = totalAudioDuration
                    }
                }
            }

            itemView.findViewById<AppCompatImageView>(R.id.imageView_messageOtherLayout_play)
                .setOnClickListener {
                    when (playAudio.isPlaying) {
                        // State 0 hands attachmentBody, or an empty string, to
                        // QueuedAudioPlayer.playUrl. The next look of the row comes from the
                        // isPlaying value of a later bind.
                        0 -> {
                            QueuedAudioPlayer.playUrl(playAudio.attachmentBody ?: "")
                            callbacks?.onAudioRequested(playAudio)
                        }
                        2 -> {
                            if (QueuedAudioPlayer.player.isPlaying) {
                                QueuedAudioPlayer.player.pause()
                                itemView.findViewById<AppCompatImageView>(R.id.imageView_messageOtherLayout_play)
                                    .apply {
                                        setImageResource(R.drawable.ic_play_black)
                                    }
                            } else {
                                QueuedAudioPlayer.player.start()
                                itemView.findViewById<AppCompatImageView>(R.id.imageView_messageOtherLayout_play)
                                    .apply {
                                        setImageResource(R.drawable.ic_pause_black)
                                    }
                            }
                        }
                        else -> {
                        }
                    }
                }
        }


        inner class OtherAudioTouchListener(private val enable: Boolean) :
            View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                return !enable
            }
        }

        inner class OtherAudioCompletionListener(
            private val time: String?,
            private val progressWithGreetingMessage: Int,
            private val holder: OtherAudioViewHolder,
            private val message: Message
        ) : MediaPlayer.OnCompletionListener {
            override fun onCompletion(p0: MediaPlayer?) {
                holder.itemView.findViewById<AppCompatImageView>(
                    R.id.imageView_messageOtherLayout_play
                ).setImageResource(
                    (R.drawable.ic_play_black)
                )
                holder.itemView.findViewById<TextView>(R.id.tv_time_processing_other)
                    .text = time
                holder.itemView.findViewById<AppCompatSeekBar>(
                    R.id.seekBar_messageOtherLayout_Audio
                )
                    .progress = progressWithGreetingMessage


                stopRangeBar()
                if (callbacks != null) {
                    callbacks.onMessageLongPressed(message)
                }
            }

        }
    }

    /**
     * Sender's side of a coin gift: shows getFirstName() of attachmentBody followed by coins. If
     * attachmentBody is null, the text view keeps the text from its previous bind.
     */
    inner class SelfCoinsViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bind(giftCoins: Message) {
            giftCoins.attachmentBody?.let {
                containerView.findViewById<TextView>(R.id.tv_self_coins_message)
                    .apply { text = "${it.getFirstName()} coins" }
            }
        }
    }

    /**
     * The receiver sees half the amount, rounded toward zero by the Float-to-Int conversion. For
     * example, 25 becomes 12.5 and shows 12 coins, and 1 shows 0 coins. The value must parse with
     * toInt, otherwise NumberFormatException leaves bind. A null from getFirstName shows 0 coins.
     */
    inner class OtherCoinsViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bind(giftCoins: Message) {
            containerView.apply {
                giftCoins.attachmentBody?.let {
                    containerView.findViewById<TextView>(R.id.tv_other_coins_message)
                        .apply { text = "${((it.getFirstName()?.toInt() ?: 0) * 0.5f).toInt()} coins" }
                }

            }
        }
    }

    /**
     * Selfie card. The background colour comes from colorHex and the image URL from body. The load
     * key comes from attachmentBody, falling back to the session's glide signature and then to
     * c_t.
     */
    inner class SelfieViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bind(selfie: Message) {
            val bgLayout = containerView.findViewById<FrameLayout>(R.id.bg_image_selfie)
            bgLayout.clipToOutline = true
            val feedBgLayout =
                containerView.findViewById<ConstraintLayout>(R.id.bg_feed_selfie)
           feedBgLayout.setCustomDrawable(selfie.colorHex, true)

            // imageAddress is used twice: once for loadSelfieImage and once as the feed_id extra
            // when the viewer opens. Both therefore see the same fallback value.
            val imageAddress: String =
                selfie.attachmentBody ?: ServiceLocator.sessionComponent.glideSignature ?: "c_t"
            containerView.context?.let {
                Glide.with(it).loadSelfieImage(
                    containerView.findViewById<AppCompatImageView>(R.id.iv_selfie_image),
                    selfie.body,
                    R.drawable.ic_placeholder_profile,
                    imageAddress
                )
            }
            containerView.findViewById<AppCompatImageView>(R.id.iv_selfie_image)
                .setOnClickListener {
                    // Opens the viewer through the view's own context, without a shared-element
                    // transition. image_url is the body, the same URL the card displays.
                    containerView.context?.let { it1 ->
                        it1.startActivity(Intent(it1, ViewImageActivity::class.java).putExtra("image_url", selfie.body).putExtra("feed_id", imageAddress))
                    }

                }
        }


        inner class FeedImageOpenListener(                                 //  Open Image on click listener
            private val feedId: String,
            private val holder: SelfieViewHolder,
            private val message: Message
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(
                    activity,
                    ViewImageActivity::class.java
                )
                intent.putExtra(
                    "image_url",
                    message.body
                )
                intent.putExtra("feed_id", feedId)

                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity, view, "view_image"
                )
                activity.startActivity(intent, options.toBundle())
            }
        }
    }

    /**
     * Header card after the last message. It is built from the chat partner in the session rather
     * than from any message. When no partner is selected, nothing in it is bound.
     */
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bindHeader() {
            val chatFriend = ServiceLocator.sessionComponent.selectedChatFriend
            chatFriend?.let { matchUser ->

                if (matchUser.chat_delete == true) {
                    // chat_delete is compared with true, so a null value hides the warning.
                    itemView.findViewById<FrameLayout>(R.id.warning_message).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<FrameLayout>(R.id.warning_message).visibility = View.GONE
                }

                val imageContainer =
                    itemView.findViewById<CardView>(R.id.cardView_messageHeaderLayout_imageContainer)
                // Statuses 10, 11 and 14 show the partner's picture. Its URL is the blurPic40
                // prefix followed by the UTF-8 URL-encoded channelId. Any other status hides the
                // image container.
                when (matchUser.matchStatus) {
                    10, 11, 14 -> {
                        imageContainer.visibility = View.VISIBLE
                        requestManager.loadImage(itemView.findViewById<AppCompatImageView>(R.id.imageView_messageHeaderLayout_profileImage),
                            "${ServiceLocator.sessionComponent.checkAppVersion?.blurPic40}${
                                URLEncoder.encode(
                                    matchUser?.channelId,
                                    "UTF-8"
                                )!!
                            }",
                            R.drawable.default_user
                        )
                    }
                    else -> {
                        imageContainer.visibility = View.GONE
                    }
                }

                val requestTextView =
                    itemView.findViewById<TextView>(R.id.textView_messageHeaderLayout_feedrequestText)
                // The request text has three forms. Statuses 14 and 10 pick a female or male
                // string from gender, and any other gender gives an empty text that stays visible.
                // Status 11 uses one string whatever the gender. Each form is filled with the
                // partner's name and an hour count, which falls back to 8 when expirationTime is
                // null.
                when (matchUser?.matchStatus) {
                    14 -> {
                        requestTextView.visibility = View.VISIBLE
                        requestTextView.text = when (matchUser.gender) {
                            GenderPreference.FEMALE.event -> {
                                context?.getString(
                                    R.string._has_send_friend_request_on_your_comment_reply_her,
                                    matchUser.name,
                                    matchUser.expirationTime?.let {
                                        // Example: created at 1,000,000 and expiring at 29,800,000
                                        // gives a gap of 28,800,000 ms, which formatHours turns
                                        // into 8.
                                        formatHours(it, matchUser.createdTime)
                                    } ?: "8"
                                )
                            }
                            GenderPreference.MALE.event -> {
                                context?.getString(
                                    R.string._has_send_friend_request_on_your_comment_reply_him,
                                    matchUser.name,
                                    matchUser.expirationTime?.let {
                                        formatHours(it, matchUser.createdTime)
                                    } ?: "8"
                                )
                            }
                            else -> ""
                        }
                    }
                    10 -> {
                        requestTextView.visibility = View.VISIBLE
                        requestTextView.text = when (matchUser.gender) {
                            GenderPreference.FEMALE.event -> {
                                context?.getString(
                                    R.string.user_replied_to_your_story_reply_within_8_hours_to_chat_with_her,
                                    matchUser.name,
                                    matchUser.expirationTime?.let {
                                        formatHours(it, matchUser.createdTime)
                                    } ?: "8"
                                )
                            }
                            GenderPreference.MALE.event -> {
                                context?.getString(
                                    R.string.user_replied_to_your_story_reply_within_8_hours_to_chat_with_him,
                                    matchUser.name,
                                    matchUser.expirationTime?.let {
                                        formatHours(it, matchUser.createdTime)
                                    } ?: "8"
                                )
                            }
                            else -> ""
                        }
                    }
                    11 -> {
                        requestTextView.visibility = View.VISIBLE
                        requestTextView.text =
                            context?.getString(
                                R.string.answered_your_qustion_reply_within_8_hours_to_chat_with_him,
                                matchUser.name,
                                matchUser.expirationTime?.let {
                                    formatHours(it, matchUser.createdTime)
                                } ?: "8"
                            )
                    }
                    else -> {
                        requestTextView.visibility = View.GONE


                    }
                }
                val date = itemView.findViewById<TextView>(R.id.textView_messageHeaderLayout_date)
                // itemCount - 2 is the last message position, just before the header. The header
                // only exists when there is at least one message, so this index is never negative.
                // When that message is isCom, the date and its divider line are hidden.
                if (getItem(itemCount - 2)?.isCom == true) {
                    date.visibility = View.GONE
                    itemView.findViewById<View>(R.id.view_messageHeaderLayout_date).visibility =
                        View.GONE
                } else {
                    date.visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.view_messageHeaderLayout_date).visibility =
                        View.VISIBLE
                }
                // The date shown is the partner's createdTime, not a message time. With a null
                // context the text is set to null.
                date.text = context?.let { formatTimestamp(matchUser.createdTime, it) }
            }

        }
    }

    /**
     * Feed post shared into the chat: an optional question, the body text, and a background drawn
     * from colorHex.
     */
    inner class QuestionFeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            feed: Message
        ) {
            val questionTextView =
                itemView.findViewById<TextView>(R.id.textView_chatRecyclerFeedsLayout_questionText)
            // A null or empty question hides its view. Visibility is set in both branches because
            // holders are recycled.
            if (feed.question.isNullOrEmpty()) {
                questionTextView.visibility = View.GONE
            } else {
                questionTextView.visibility = View.VISIBLE
                questionTextView.text = feed.question
            }
            val feedsTextView =
                itemView.findViewById<TextView>(R.id.textView_chatRecyclerFeedsLayout_feedsText)
            feedsTextView.text = feed.body

            val backgroundDrawableLayout =
                itemView.findViewById<ConstraintLayout>(R.id.constraintLayout_chatRecyclerFeedsLayout_parentContainer)
            backgroundDrawableLayout.setCustomDrawable(feed.colorHex, true)
        }
    }

    /**
     * Voice feed post. It uses the same three playback states and shared-player handling as the
     * audio bubbles, with white icons and a coloured background. The audio URL is taken from body
     * instead of attachmentBody.
     */
    inner class VoiceFeedViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bind(feed: Message) {
            stopSeekBarUpdates()
            val voiceParentContainer = containerView
                .findViewById<ConstraintLayout>(R.id.bg_feed_voice_message)
            voiceParentContainer.setCustomDrawable(feed.colorHex, true)
            // Example: a 30,000 ms clip shows 00: plus formatTimeUnit(30000) and gets a max of
            // 30,000. With no duration it shows 01:00 with a max of 60,000.
            val audioDuration = feed.duration ?: 60000
            val totalAudioDuration = when {
                audioDuration < 60000 -> { // less than 60 seconds
                    "00:" + formatTimeUnit(audioDuration)
                }
                else -> "01:00"
            }
            containerView.findViewById<TextView>(R.id.tv_feed_audio)
                .apply {
                    text = totalAudioDuration
                }
            containerView.findViewById<ProgressBar>(R.id.progress_loader).apply {
                isVisible = false
            }
            containerView.findViewById<AppCompatImageView>(R.id.iv_play_button).apply {
                isVisible = true
            }
            containerView.findViewById<AppCompatSeekBar>(R.id.seekBar_feed_audio).apply {
                progress = 0
                max = audioDuration
            }
            containerView.findViewById<AppCompatImageView>(R.id.iv_play_button).apply {
                setImageResource(R.drawable.ic_play_white)
            }

            containerView.findViewById<AppCompatSeekBar>(R.id.seekBar_feed_audio)
                .setOnSeekBarChangeListener(null)
            val isCustomPlayer = feed.isPlaying == 2
            containerView.findViewById<AppCompatSeekBar>(R.id.seekBar_feed_audio).apply {
                // Seeking is only allowed while this message is the one playing
                setOnTouchListener { _, _ -> !isCustomPlayer }
            }
            fun setSeekBarAndLineVisibility(lineVisibility: Int, seekBarVisibility: Int) {
                containerView.findViewById<AppCompatSeekBar>(R.id.seekBar_feed_audio)
                    .apply {
                        visibility = seekBarVisibility
                    }
                containerView.findViewById<View>(R.id.view_fake_line).apply {
                    visibility = lineVisibility
                }
            }
            when {
                isCustomPlayer -> {
                    setSeekBarAndLineVisibility(View.GONE, View.VISIBLE)
                    startSeekBarUpdates(containerView.findViewById<AppCompatSeekBar>(R.id.seekBar_feed_audio))
                    containerView.findViewById<AppCompatSeekBar>(R.id.seekBar_feed_audio)
                        .setOnSeekBarChangeListener(
                            object : SeekBar.OnSeekBarChangeListener {
                                override fun onProgressChanged(
                                    seekBar: SeekBar,
                                    progress: Int,
                                    fromUser: Boolean
                                ) {
                                    if (fromUser) {
                                        QueuedAudioPlayer.player.seekTo(progress)
                                    }
                                    containerView.findViewById<TextView>(R.id.tv_feed_audio)
                                        .apply { text = "00:${formatTimeUnit(progress)}" }
                                }

                                override fun onStartTrackingTouch(seekBar: SeekBar) {
                                }

                                override fun onStopTrackingTouch(seekBar: SeekBar) {
                                }
                            }
                        )

                    if (QueuedAudioPlayer.player.isPlaying) {
                        containerView.findViewById<AppCompatImageView>(R.id.iv_play_button)
                            .apply {
                                setImageResource(R.drawable.ic_pause_white)
                            }
                    }

                    QueuedAudioPlayer.player.setOnCompletionListener {
                        containerView.findViewById<AppCompatImageView>(R.id.iv_play_button)
                            .setImageResource(R.drawable.ic_play_white)
                        containerView.findViewById<AppCompatSeekBar>(R.id.seekBar_feed_audio).apply {
                            progress = 0
                            max = audioDuration
                        }
                        containerView.findViewById<TextView>(R.id.tv_feed_audio).text = totalAudioDuration
                    }
                }
                feed.isPlaying == 1 -> {
                    setSeekBarAndLineVisibility(View.VISIBLE, View.GONE)
                    containerView.findViewById<TextView>(R.id.tv_feed_audio)
                        .apply { text = totalAudioDuration }
                    containerView.findViewById<ProgressBar>(R.id.progress_loader)
                        .apply { isVisible = true }
                    containerView.findViewById<AppCompatImageView>(R.id.iv_play_button)
                        .apply { isVisible = false }
                    QueuedAudioPlayer.player.setOnPreparedListener {
                        QueuedAudioPlayer.player.start()
                        callbacks?.onAudioPrepared(feed)
                    }
                }
                else -> {
                    setSeekBarAndLineVisibility(View.VISIBLE, View.GONE)
                    containerView.findViewById<AppCompatImageView>(R.id.iv_play_button)
                        .apply {
                            setImageResource(R.drawable.ic_play_white)
                        }
                    containerView.findViewById<TextView>(R.id.tv_feed_audio).apply {
                        text = totalAudioDuration
                    }
                }
            }
            containerView.findViewById<AppCompatImageView>(R.id.iv_play_button)
                .setOnClickListener {
                    // Same state dispatch as the audio bubbles, but the URL passed to playUrl is
                    // feed.body.
                    when (feed.isPlaying) {
                        0 -> {

                            QueuedAudioPlayer.playUrl(feed.body)
                            callbacks?.onAudioRequested(feed)
                        }
                        2 -> {
                            if (QueuedAudioPlayer.player.isPlaying) {
                                QueuedAudioPlayer.player.pause()
                                containerView.findViewById<AppCompatImageView>(R.id.iv_play_button)
                                    .apply {
                                        setImageResource(R.drawable.ic_play_white)
                                    }
                            } else {
                                QueuedAudioPlayer.player.start()
                                containerView.findViewById<AppCompatImageView>(R.id.iv_play_button)
                                    .apply {
                                        setImageResource(R.drawable.ic_pause_white)
                                    }
                            }
                        }
                        else -> {
                        }
                    }
                }
        }


        // Swallows touches while disabled
        inner class FeedTouchListener(private val enable: Boolean) :
            View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return !enable
            }
        }

        inner class FeedAudioCompletionListener(private val time:String,
                                                private val progressWithGreetingMessage:Int,private val holder:VoiceFeedViewHolder,
                                                private val message: Message) :MediaPlayer.OnCompletionListener{

            override fun onCompletion(p0: MediaPlayer?) {
                holder.itemView.findViewById<AppCompatImageView>(R.id.iv_play_button)
                        .setImageResource(
                           R.drawable.ic_play_white)
                holder.itemView.findViewById<TextView>(R.id.tv_feed_audio)
                    .setText(time)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.seekBar_feed_audio)
                    .progress = progressWithGreetingMessage

                QueuedAudioPlayer.stop()
                if(callbacks != null){
                    callbacks.onMessageLongPressed(message = message)
                }
            }
        }
    }

    /**
     * Partner's question and answer pair: the question text comes from question and the answer
     * from body. TextView shows a null question as empty text.
     */
    inner class QnaOtherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            qna: Message
        ) {
            itemView.findViewById<TextView>(R.id.textView_chatRecyclerQnALayout_questionText)
                .apply {
                    text = qna.question
                }
            itemView.findViewById<TextView>(R.id.textView_chatRecyclerQnALayout_answerText).apply {
                text = qna.body
            }
        }
    }

    /**
     * Card shown for isCom rows from the partner. Everything on it except the body text comes from
     * the session's selected partner. With no selected partner, the holder is left as it was.
     */
    inner class TopicToDiscussViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Message) {
            ServiceLocator.sessionComponent.selectedChatFriend?.let { matchUser ->

                val profileImageView =
                    itemView.findViewById<AppCompatImageView>(R.id.imageView_imageTopicToDiscussLayout_profileImage)
                // photoRevealed picks the picture. True loads the thumbnailImage512 URL and false
                // the blurPic40 URL. Both are built from the URL-encoded channelId and signed with
                // the glide signature or c_t. When photoRevealed is null, neither load runs and a
                // recycled view keeps its old picture.
                ServiceLocator.sessionComponent.selectedChatFriend?.photoRevealed?.let {
                    when (it) {
                        true -> {
                            context?.let {
                                requestManager.loadUserImageWithContext(
                                    profileImageView,
                                    "${ServiceLocator.sessionComponent.checkAppVersion?.thumbnailImage512}${
                                        URLEncoder.encode(
                                            ServiceLocator.sessionComponent.selectedChatFriend?.channelId,
                                            "UTF-8"
                                        )!!
                                    }",
                                    R.drawable.ic_placeholder_profile,
                                    ServiceLocator.sessionComponent.glideSignature ?: "c_t",
                                    it
                                )
                            }
                        }
                        else -> {
                            context?.let {
                                requestManager.loadUserImageWithContext(
                                    profileImageView,
                                    "${ServiceLocator.sessionComponent.checkAppVersion?.blurPic40}${
                                        URLEncoder.encode(
                                            ServiceLocator.sessionComponent.selectedChatFriend?.channelId,
                                            "UTF-8"
                                        )!!
                                    }",
                                    R.drawable.ic_placeholder_profile,
                                    ServiceLocator.sessionComponent.glideSignature ?: "c_t",
                                    it
                                )
                            }
                        }
                    }

                }
                val revealTextView =
                    itemView.findViewById<TextView>(R.id.textView_imageTopicToDiscussLayout_reveal)
                revealTextView.text = matchUser.name
                // chat_type 4, 5, 6 and 7 each select a connected-now sentence with the partner's
                // name. Any other value gives the default match text.
                itemView.findViewById<TextView>(R.id.textView_imageTopicToDiscussLayout_revealText).text =
                    when (matchUser.chat_type) {
                        4 -> {
                            context?.getString(
                                R.string.you_and_are_connected_now_via_audio_chat,
                                ServiceLocator.sessionComponent.selectedChatFriend?.name
                            )
                        }
                        5 -> {
                            context?.getString(
                                R.string.you_and_are_connected_now_via_video_chat,
                                ServiceLocator.sessionComponent.selectedChatFriend?.name
                            )
                        }
                        6 -> {
                            context?.getString(
                                R.string.you_and_are_connected_now_via_watch_together,
                                ServiceLocator.sessionComponent.selectedChatFriend?.name
                            )
                        }
                        7 -> {
                            context?.getString(
                                R.string.you_and_are_connected_now_via_room,
                                ServiceLocator.sessionComponent.selectedChatFriend?.name
                            )
                        }
                        else -> context?.getString(
                            R.string.new_user_typically_replies_in_30_mins_here_s_a_match_that_we_think_you_might_like
                        )
                    }
                val textView =
                    itemView.findViewById<TextView>(R.id.textView_messageHeaderLayout_date)
                // The date text and its divider line show only for matchStatus 1 or 2. The date is
                // the partner's createdTime.
                when (matchUser!!.matchStatus) {
                    1, 2 -> {
                        textView.visibility = View.VISIBLE
                    }
                    else -> {
                        textView.visibility = View.GONE
                    }
                }
                textView.text = context?.let { formatTimestamp(matchUser.createdTime, it) }

                val viewLine =
                    itemView.findViewById<View>(R.id.view_messageHeaderLayout_date)
                when (matchUser!!.matchStatus) {
                    1, 2 -> {
                        viewLine.visibility = View.VISIBLE
                    }
                    else -> {
                        viewLine.visibility = View.GONE
                    }
                }
                val helpText =
                    itemView.findViewById<TextView>(R.id.textView_messageTopicToDiscussLayout_hint)
                // The hint is hidden for matchStatus 1 or 2. Otherwise it is hidden only for
                // chat_type 4, 5 and 6, and chat_type 7 or any other value shows it. For example,
                // status 3 with chat_type 7 shows the hint, while status 2 with chat_type 7 hides
                // it.
                when (matchUser!!.matchStatus) {
                    1, 2 -> {
                        helpText.visibility = View.GONE
                    }
                    else -> {
                        when (matchUser.chat_type) {
                            4 -> {
                                helpText.visibility = View.GONE
                            }
                            6 -> {
                                helpText.visibility = View.GONE
                            }
                            5 -> {
                                helpText.visibility = View.GONE
                            }
                            else -> {
                                helpText.visibility = View.VISIBLE
                            }
                        }

                    }
                }
                val nameText =
                    itemView.findViewById<TextView>(R.id.textView_messageTopicToDiscussLayout_bodyText)
                val message = item.body
                // The body is hidden for chat_type 4, 5 and 6, the same set that hides the hint,
                // and shown for every other value.
                when (matchUser.chat_type) {
                    4 -> {
                        nameText.visibility = View.GONE
                    }
                    6 -> {
                        nameText.visibility = View.GONE
                    }
                    5 -> {
                        nameText.visibility = View.GONE
                    }
                    else -> {
                        nameText.visibility = View.VISIBLE
                        try {

                            val spannable = SpannableStringBuilder(message)
                            val boldSpan = StyleSpan(Typeface.BOLD)
                            // The first 18 characters are made bold. setSpan throws
                            // IndexOutOfBoundsException when the body is shorter than that. For
                            // example, a 5-character body lands in the catch, and nameText shows
                            // the body without bold.
                            spannable.setSpan(boldSpan, 0, 18, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                            nameText.text = spannable
                        } catch (e: IndexOutOfBoundsException) {
                            nameText.text = message
                        }
                    }
                }
            }
        }
    }

    /**
     * Reveal notice. It loads the partner's thumbnailImage512 picture, passing updatedTime where
     * other rows pass the glide signature, and sets the reveal sentence. Without a context or a
     * selected partner, nothing is bound.
     */
    inner class RevealViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindReveal() {
            context?.let {
                ServiceLocator.sessionComponent.selectedChatFriend?.let { match ->
                    requestManager.loadUserImageWithContext(
                        itemView.findViewById(R.id.imageView_imageRevealMessageLayout_profileImage),
                        "${ServiceLocator.sessionComponent.checkAppVersion?.thumbnailImage512}${
                            URLEncoder.encode(
                                match.channelId,
                                "UTF-8"
                            )!!
                        }",
                        R.drawable.default_user,
                        match.updatedTime,
                        it
                    )
                    itemView.findViewById<TextView>(R.id.textView_imageRevealMessageLayout_revealText).text =
                        it.getString(R.string.yay_photo_and_call_have_been_revealed_swipe_to_view_photos)



                }
            }
        }
    }

    /**
     * Own question and answer pair, bound the same way as QnaOtherViewHolder on this side's view
     * ids.
     */
    inner class QnaSelfViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            qna: Message
        ) {
            itemView.findViewById<TextView>(R.id.textView_chatRecyclerQnASelfLayout_questionText)
                .apply {
                    text = qna.question
                }
            itemView.findViewById<TextView>(R.id.textView_chatRecyclerQnASelfLayout_answerText)
                .apply {
                    text = qna.body
                }
        }
    }
    /**
     * Posts mRunner to the main-looper handler, wrapped so that a failure inside it is only
     * printed. The try guards only the post call itself.
     */
    private fun stopRangeBar() {
        try {
            handler.post(SafeRunnable(mRunner))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }




    // Runs the wrapped runnable, logging instead of propagating any failure
    private class SafeRunnable(private val runnable: Runnable?) :Runnable {
        override fun run() {
            try {
                // A null runnable makes run do nothing, so posting a SafeRunnable while mRunner is
                // unset has no effect.
                if (runnable != null) {
                    runnable.run()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Callbacks from the audio rows. onAudioRequested fires when an idle row's play icon is
     * tapped. onAudioPrepared fires when the shared player reports prepared for a row bound while
     * loading. callbacks is nullable, and each call is skipped when it is null.
     */
    interface MessageActionListener {
        fun onAudioRequested(message: Message)
        fun onMessageTapped(message: Message)
        fun onMessageLongPressed(message: Message)
        fun onAudioPrepared(message: Message)
    }
    /**
     * Two items are the same message when their ids match, so a changed body or status on the same
     * id is a content change that rebinds the row in place. Contents are compared with
     * Message.equals. A change to isPlaying, for example, must produce a Message that is not equal
     * to the old one, or the audio row will not rebind.
     */
    class MessageDiffCallback : DiffUtil.ItemCallback<Message>() {
        override fun areItemsTheSame(oldItem: Message, newItem: Message) =
            oldItem.id == newItem.id


        override fun areContentsTheSame(oldItem: Message, newItem: Message): Boolean {
            return oldItem == newItem
        }
    }

}
