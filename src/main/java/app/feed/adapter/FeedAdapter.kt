/*
 * Fills a RecyclerView with a date header at position 0, followed by one row per list entry, and
 * picks each row's layout from the entry's runtime type and, for feed items, from its feedType.
 * getItemViewType maps each position to a code from 0 to 4, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder casts the entry and passes it to that holder's bind. All
 * audio rows share one player through QueuedAudioPlayer. Its trackId is compared with adapter
 * positions to decide which row shows pause, accepts scrubbing and gets the adapter-wide Handler
 * loop that copies the playback position into a seek bar.
 */
package app.feed.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView
import app.feed.list.FeedItem as Data
import app.res.id.ResourceIds
import com.velvitix.android.R
import com.velvitix.android.utils_new.QueuedAudioPlayer
import com.velvitix.android.utils_new.chatevents.PostType
import com.velvitix.android.utils_new.formatTimeUnit
import com.velvitix.android.utils_new.formatTimestamp
import com.velvitix.android.utils_new.loadSelfieImage
import com.velvitix.android.utils_new.setCustomDrawable
import com.velvitix.android.view.activities.ViewImageActivity
import kotlinx.android.extensions.LayoutContainer
import com.bumptech.glide.Glide

class FeedAdapter(val context: Context, val activity: Activity, private val list: ArrayList<Any>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The single polling task scheduled on handler. Each startProgressUpdates call replaces it, so
     * at most one loop keeps reposting itself.
     */
    private var progressRunnable: Runnable? = null
    /**
     * The seek bar the current loop writes to. It is kept so that a recycled audio row can check
     * whether the running loop still targets its own view before stopping it.
     */
    private var progressSeekBar: SeekBar? = null
    /**
     * Built without a looper argument, so it posts to the looper of the thread that creates the
     * adapter. The runnable writes to a SeekBar, so that thread must be the UI thread.
     */
    private val handler = Handler()

    // Polls the player position every 100 ms to move the seek bar.
    fun startProgressUpdates(seekBar: SeekBar) {
        // Cancels any earlier loop first; without this, two loops could keep driving different
        // seek bars at the same time.
        progressRunnable?.let { handler.removeCallbacks(it) }
        progressSeekBar = seekBar
        // The runnable reposts itself after every update, so it keeps running until
        // stopProgressUpdates removes it.
        progressRunnable = object : Runnable {
            override fun run() {
                seekBar.progress = QueuedAudioPlayer.player.currentPosition
                handler.postDelayed(this, 100)
            }
        }
        // A delay of 0 runs the first update on the next pass of the message queue instead of
        // inline.
        progressRunnable?.let { handler.postDelayed(it, 0) }
    }

    fun stopProgressUpdates() {
        // Only removes the pending callback; progressSeekBar keeps its value, so the identity
        // check in AudioViewHolder can still match a stopped bar.
        progressRunnable?.let { handler.removeCallbacks(it) }
    }


    /**
     * Binds the header row from the date of the entry it receives, and always hides the warning
     * frame in that layout.
     */
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(data: Data) {
            val messageDate = itemView.findViewById<TextView>(R.id.textView_messageHeaderLayout_date)
            messageDate.text = formatTimestamp(data.createdAt, context)

            val messageWarningBg = itemView.findViewById<FrameLayout>(ResourceIds.warning_message)
            messageWarningBg.visibility = View.GONE
        }
    }

    inner class SelfMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(text: String) {
            itemView.findViewById<TextView>(R.id.textView_messageSelfLayout_bodyText).text = text
        }
    }

    /**
     * Generic row for feed items whose feedType is neither audio nor selfie: an optional question,
     * the body text and a background tinted with the item's color code.
     */
    inner class FeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(data: Data) {
            val questionText = itemView.findViewById<TextView>(R.id.textView_chatFeedsRecyclerView_questionText)
            // The question line is set to GONE when the item has none, so a recycled view never
            // shows a previous item's question.
            data.questionText?.let {
                questionText.text = it
                questionText.visibility = View.VISIBLE
            } ?: run { questionText.visibility = View.GONE }

            val feedText = itemView.findViewById<TextView>(R.id.textView_chatFeedsRecyclerView_feedsText).also {
                it.text = data.feedText
            }

            val parentContainer = itemView.findViewById<ConstraintLayout>(R.id.constraintLayout_chatFeedsRecyclerView_parentContainer)
            parentContainer.setCustomDrawable(data.mediaData.colorCode, false)
        }
    }

    /**
     * Audio row with a play/pause button, a duration label and a seek bar; only the row whose
     * position equals QueuedAudioPlayer.trackId is live.
     */
    inner class AudioViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(data: Data) = with(containerView) {

            findViewById<ConstraintLayout>(ResourceIds.bg_feed_audio).setCustomDrawable(data.mediaData.colorCode, false)

            // A missing duration counts as 60000 ms; the same value becomes the seek bar maximum
            // below.
            val duration = data.mediaData.duration ?: (60 * 1000)
            // Example: 42000 ms is under 60000, so the label is "00:" followed by
            // formatTimeUnit(42000). A duration of 60000 or more, or a missing one, shows "01:00".
            val fDurationToShow = if (duration < 60 * 1000) "00:${formatTimeUnit(duration)}" else "01:00"
            findViewById<TextView>(ResourceIds.tv_feed_audio).text = fDurationToShow
            // Each bind first resets the row to idle (loader hidden, play icon, progress 0, no
            // change listener), because a recycled view may still carry another row's playback
            // state.
            findViewById<ProgressBar>(ResourceIds.progress_loader).visibility = View.GONE

            findViewById<AppCompatImageView>(ResourceIds.iv_play_button).visibility = View.VISIBLE
            findViewById<AppCompatSeekBar>(ResourceIds.seekBar_feed_audio).progress = 0
            findViewById<AppCompatSeekBar>(ResourceIds.seekBar_feed_audio).max = duration

            findViewById<AppCompatImageView>(ResourceIds.iv_play_button).setImageResource(R.drawable.ic_play_white)
            findViewById<AppCompatSeekBar>(ResourceIds.seekBar_feed_audio).setOnSeekBarChangeListener(null)

            val trackId = QueuedAudioPlayer.trackId
            // trackId holds the adapter position of the loaded track, so a row is current when its
            // position equals it; null means no track is loaded.
            val isCurrentTrack = trackId != null && trackId == adapterPosition

            // Only the track that is currently loaded may be scrubbed.
            findViewById<AppCompatSeekBar>(ResourceIds.seekBar_feed_audio).setOnTouchListener { _, _ -> !isCurrentTrack }

            if (isCurrentTrack) {
                // Points the single polling loop at this row's seek bar, which cancels the loop
                // for whichever row it drove before.
                startProgressUpdates(findViewById<AppCompatSeekBar>(ResourceIds.seekBar_feed_audio))

                findViewById<AppCompatSeekBar>(ResourceIds.seekBar_feed_audio).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                        // p2 is true only for user drags, so progress set by the polling loop
                        // updates the label without seeking the player back.
                        if (p2) QueuedAudioPlayer.player.seekTo(p1)
                        findViewById<TextView>(ResourceIds.tv_feed_audio).text = "00:${formatTimeUnit(p1)}"
                    }

                    override fun onStartTrackingTouch(p0: SeekBar?) {}
                    override fun onStopTrackingTouch(p0: SeekBar?) {}
                })

                findViewById<AppCompatImageView>(ResourceIds.iv_play_button).setImageResource(R.drawable.ic_pause_white)

                // The listener is set on the shared player, so the current row bound most recently
                // owns it. On completion it shows the full bar and the play icon, stops the player
                // and asks for a rebind.
                QueuedAudioPlayer.player.setOnCompletionListener {
                    findViewById<AppCompatImageView>(ResourceIds.iv_play_button).setImageResource(R.drawable.ic_play_white)
                    findViewById<TextView>(ResourceIds.tv_feed_audio).text = fDurationToShow
                    findViewById<AppCompatSeekBar>(ResourceIds.seekBar_feed_audio).progress = duration
                    QueuedAudioPlayer.stop()
                    notifyItemChanged(adapterPosition)
                    stopProgressUpdates()
                }

            } else {
                // Identity comparison: the loop stops only if it is writing into this recycled
                // view, so a loop driving another visible row keeps running.
                if (progressSeekBar === findViewById<AppCompatSeekBar>(ResourceIds.seekBar_feed_audio)) stopProgressUpdates()
                findViewById<AppCompatImageView>(ResourceIds.iv_play_button).setImageResource(R.drawable.ic_play_white)
            }

            findViewById<AppCompatImageView>(ResourceIds.iv_play_button).setOnClickListener {
                val currentTrackId = QueuedAudioPlayer.trackId
                // No loaded track, or a different one, starts playback for this row; tapping the
                // current row toggles between pause and resume instead.
                if (currentTrackId == null || currentTrackId != adapterPosition) {

                    // Passes this row's position as the track id and feedText as the second
                    // argument.
                    QueuedAudioPlayer.playTrack(adapterPosition, data.feedText)
                    // The spinner replaces the play button while the track prepares; the later
                    // rebind restores the button through the reset at the top of bind.
                    findViewById<ProgressBar>(ResourceIds.progress_loader).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(ResourceIds.iv_play_button).visibility = View.GONE


                    QueuedAudioPlayer.player.setOnPreparedListener {
                        QueuedAudioPlayer.player.start()
                        // Rebinds the row at the new trackId, so it takes the current-track branch
                        // and starts the polling loop.
                        QueuedAudioPlayer.trackId?.let { notifyItemChanged(it) }
                    }
                } else {

                    if (QueuedAudioPlayer.player.isPlaying) {
                        QueuedAudioPlayer.player.pause()
                        findViewById<AppCompatImageView>(ResourceIds.iv_play_button).setImageResource(R.drawable.ic_play_white)
                    } else {
                        QueuedAudioPlayer.player.start()
                        findViewById<AppCompatImageView>(ResourceIds.iv_play_button).setImageResource(R.drawable.ic_pause_white)
                    }
                }
            }
        }
    }

    /**
     * Selfie row: the image is loaded into a clipped frame over a tinted background, and a tap
     * opens it full screen.
     */
    inner class SelfieViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(data: Data) = with(containerView) {

            val selfieImage = findViewById<FrameLayout>(ResourceIds.bg_image_selfie).apply {
                // Clips the image to the outline of the frame's background.
                clipToOutline = true
            }

            findViewById<ConstraintLayout>(ResourceIds.bg_feed_selfie).setCustomDrawable(data.mediaData.colorCode, false)

            context?.let { safeContext ->
                Glide.with(safeContext).loadSelfieImage(
                    imageView = findViewById<AppCompatImageView>(ResourceIds.iv_selfie_image),
                    url = data.feedText,
                    placeholder = R.drawable.ic_placeholder_profile,
                    signature = data.unencryptedId
                )
            }

            // Opens ViewImageActivity with the image URL and feed id, and animates the tapped view
            // as a shared element named "view_image"; the target screen must use the same
            // transition name.
            findViewById<AppCompatImageView>(ResourceIds.iv_selfie_image).setOnClickListener { view ->
                val intent = Intent(activity, ViewImageActivity::class.java).apply {
                    putExtra("image_url", data.feedText)
                    putExtra("feed_id", data.unencryptedId)
                }

                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "view_image")
                activity.startActivity(intent, options.toBundle())
            }
        }
    }


    // Position 0 is the date header; every other position shows list[position - 1].
    override fun getItemCount(): Int = list.size + 1

    /**
     * Codes: 1 is the header, 2 a String or unrecognised entry, 3 an audio feed item, 4 a selfie
     * feed item and 0 any other feed item. Example: position 3 reads list[2], and a selfie item
     * there returns 4.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 1
        else {
            when (val item = list[position - 1]) {
                is String -> 2
                is Data -> {
                    when (item.feedType) {
                        PostType.AUDIO.event -> 3
                        PostType.SELFIE.event -> 4
                        else -> 0
                    }
                }
                else -> 2
            }
        }
    }

    /**
     * Each code from getItemViewType has its own layout; 0 and any unlisted code fall through to
     * the generic feed row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.message_header_layout, parent, false)
                HeaderViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.message_self_layout, parent, false)
                SelfMessageViewHolder(view)
            }
            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_audio_feed_recycler_background, parent, false)
                AudioViewHolder(view)
            }
            4 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_selfie_feed_recycler_background, parent, false)
                SelfieViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_feeds_recycler_background, parent, false)
                FeedViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The header binds list[0], the first entry, so its date comes from the first item and not
        // from position - 1.
        when (holder) {
            is HeaderViewHolder -> holder.bind(list[0] as Data)
            is AudioViewHolder -> holder.bind(list[position - 1] as Data)
            is SelfieViewHolder -> holder.bind(list[position - 1] as Data)
            is FeedViewHolder -> holder.bind(list[position - 1] as Data)
            is SelfMessageViewHolder -> holder.bind(list[position - 1] as String)
        }
    }
}
