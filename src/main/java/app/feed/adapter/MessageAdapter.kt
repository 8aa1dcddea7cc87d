package app.feed.adapter

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView
import com.velvitix.android.R
import com.velvitix.android.data.remote.chat.Message
import com.velvitix.android.data.remote.chat.ReplyData
import com.velvitix.android.utils_new.QueuedAudioPlayer
import com.velvitix.android.view.activities.ViewImageActivity

/**
 * Holds the activity, a main-thread handler and the optional callbacks. These are shared by the
 * listener classes nested in each view holder.
 */
class MessageAdapter(
    private val activity: Activity,
    private val replyMessageClicked: (String) -> Unit,
    private val callbacks: MessageEventCallbacks? = null
) {

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread, whichever
     * thread posts it.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var mRunner: Runnable? = null
    private val messageHandling = com.velvitix.android.utils_new.MessageHandling()

    /**
     * Both events may deliver a null message. Implementations must handle that.
     */
    interface MessageEventCallbacks {
        fun onMessageLongPressed(message: Message?)
        fun onMessageTapped(message: Message?)
    }

    inner class VoiceFeedViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        // Swallows touches while disabled
        inner class FeedTouchListener(private val enable: Boolean) :
            View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Returning true consumes the touch, so while disabled the view never sees it.
                // When enabled, returning false lets the view handle the touch as usual.
                return !enable
            }
        }

        inner class FeedAudioCompletionListener(private val time:String,
                                                private val progressWithGreetingMessage:Int,private val holder:VoiceFeedViewHolder,
                                                private val message: Message) :MediaPlayer.OnCompletionListener{

            /**
             * Restores the idle state after playback: play icon, the full time label and the seek
             * bar reset to the given progress. The shared player is stopped afterwards.
             */
            override fun onCompletion(p0: MediaPlayer?) {
                holder.itemView.findViewById<AppCompatImageView>(R.id.iv_play_button)
                        .setImageResource(
                           R.drawable.ic_play_white)
                holder.itemView.findViewById<TextView>(R.id.tv_feed_audio)
                    .setText(time)
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.seekBar_feed_audio)
                    .progress = progressWithGreetingMessage

                // Unlike the other audio holders, this one stops QueuedAudioPlayer directly
                // instead of calling stopRangeBar.
                QueuedAudioPlayer.stop()
                // callbacks is optional. With no callbacks the reset still happens and nothing is
                // notified.
                if(callbacks != null){
                    callbacks.onMessageLongPressed(message = message)
                }
            }
        }
    }

    inner class SelfieViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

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
                // This path sends the message body as the image URL plus a feed id. The other
                // image openers send a separate url with match_id and date, so the viewer gets
                // different extras depending on the origin.
                intent.putExtra("feed_id", feedId)

                // "view_image" is the shared element name for the transition. The launched
                // activity must give its target view the same transition name, or the image won't
                // animate across.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity, view, "view_image"
                )
                activity.startActivity(intent, options.toBundle())
            }
        }
    }

    inner class OtherAudioViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        inner class OtherAudioTouchListener(private val enable: Boolean) :
            View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // Returning true swallows the touch while disabled. Returning false passes it on
                // to the view.
                return !enable
            }
        }

        inner class OtherAudioCompletionListener(
            private val time: String?,
            private val progressWithGreetingMessage: Int,
            private val holder: OtherAudioViewHolder,
            private val message: Message?
        ) : MediaPlayer.OnCompletionListener {
            override fun onCompletion(p0: MediaPlayer?) {
                holder.itemView.findViewById<AppCompatImageView>(
                    R.id.imageView_messageOtherLayout_play
                ).setImageResource(
                    (R.drawable.ic_play_black)
                )
                // time may be null. A null text shows as an empty label.
                holder.itemView.findViewById<TextView>(R.id.tv_time_processing_other)
                    .text = time
                holder.itemView.findViewById<AppCompatSeekBar>(
                    R.id.seekBar_messageOtherLayout_Audio
                )
                    .progress = progressWithGreetingMessage


                // Posted to the main handler rather than run inline, so it executes on the UI
                // thread after this callback returns.
                stopRangeBar()
                if (callbacks != null) {
                    callbacks.onMessageLongPressed(message)
                }
            }

        }
    }

    inner class OtherImageViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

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
                // Passed as a string, so the viewer receives text rather than the date object.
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
                messageHandling.showMessageOptions(message, false)
                // Returning true consumes the long press, so no click is dispatched after it and
                // the image viewer is not opened.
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
                // The callback runs before the save icon is hidden, so it still sees the icon
                // visible.
                if (callbacks != null) {
                    callbacks.onMessageTapped(message)
                }
                // Hidden even when callbacks is null.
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
                messageHandling.showMessageOptions(message, false)
                // Consumes the long press so the click listener does not also fire.
                return true
            }
        }
    }

    inner class OtherReplyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        inner class OtherReplyClickListener(
            private val data: ReplyData,
            private val textView: TextView,
            private val holder: OtherReplyViewHolder,
            message: Message
        ) : View.OnClickListener {
            override fun onClick(view: View?) {
                // A missing reply id reaches the callback as an empty string, never as null.
                replyMessageClicked(data.messageId ?: "")
            }

        }

    }

    inner class SelfAudioViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        inner class SelfAudioTouchListener(private val enabled: Boolean) :
            View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // Returning true swallows the touch while disabled. Returning false passes it on
                // to the view.
                return !enabled
            }
        }

        inner class SelfAudioCompletionListener(private val time:String?,
                                                    private val progressWithGreetingMessage:Int,private val holder:SelfAudioViewHolder,
                                                    private val message:Message?):MediaPlayer.OnCompletionListener{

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

    inner class SelfImageViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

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
                    messageHandling.showMessageOptions(message, false)
                    // Consumes the long press so the click listener does not also fire.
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
                // Hidden even when callbacks is null. The callback, if present, runs first.
                saveView.visibility = View.GONE
            }
        }
    }

    inner class SelfReplyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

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

    private fun stopRangeBar() {
        try {
            // Posts the runner held in mRunner at the moment of the call, not at run time. When
            // mRunner is null, SafeRunnable does nothing.
            handler.post(SafeRunnable(mRunner))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }




    // Runs the wrapped runnable, logging instead of propagating any failure
    private class SafeRunnable(private val runnable: Runnable?) :Runnable {
        /**
         * Catches Exception only. An Error thrown by the wrapped runnable still propagates.
         */
        override fun run() {
            try {
                if (runnable != null) {
                    runnable.run()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
