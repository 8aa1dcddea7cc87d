/*
 * Shows a paged feed in a RecyclerView using two card layouts: feeling posts and question posts.
 * Both holders share one header-and-footer binder. That binder fills in the author, distance and
 * options menu, and runs the like toggle with a Lottie animation. It also handles the reply and
 * share taps. Events go back to the host through the two constructor callbacks. The init block
 * uses reflection to swap the paged differ's main-thread executor for one that posts through an
 * asynchronous Handler.
 */
package com.velvitix.android.Adapters.RecyclerAdapter

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.cardview.widget.CardView
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.RequestManager
import com.velvitix.android.R
import com.velvitix.android.Utils.analytics
import com.velvitix.android.Utils.Enum.FeedEvents
import com.velvitix.android.Utils.Enum.FeedTypeEnum
import com.velvitix.android.Utils.getFirstName
import com.velvitix.android.Utils.loadCircularImage
import com.velvitix.android.Utils.showFeedTime
import com.velvitix.android.data.remote.feed.getFeeds.response.Data
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.Executor

/**
 * The listener gets a payload plus a FeedEvents string. For delete, report, like and dislike the
 * payload is the feed Data item; for share it is the item's root View. sendFeedReply is called
 * only from the reply tap.
 */
class NewFeedRecyclerAdapter(
    val requestManager: RequestManager,
    val context: Context?,
    val listener: (Any, String) -> Unit,
    val sendFeedReply: (feedData: com.velvitix.android.data.remote.feed.getFeeds.response.Data) -> Unit
) : MyPagedListAdapter<com.velvitix.android.data.remote.feed.getFeeds.response.Data, RecyclerView.ViewHolder>(FeedsDiffCallBack()) {

    /**
     * These are the view types that getItemViewType returns. A null item gets -1 instead.
     */
    companion object {
        const val TYPE_FEELINGS = 0
        const val TYPE_QUESTIONS = 1
    }

    /**
     * A null item is a paged placeholder that has not loaded yet. It gets -1, which
     * onCreateViewHolder sends to its else branch, so placeholders get a question layout. Any
     * feedType other than the FEELING event is treated as a question.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item == null) -1
        else if (item.feedType == FeedTypeEnum.FEELING.event) TYPE_FEELINGS
        else TYPE_QUESTIONS
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_FEELINGS -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.feelings_feed_recycler_layout, parent, false)
                FeelingsViewHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.questions_feed_recycler_layout, parent, false)
                QuestionsViewHolder(view)
            }

        }
    }

    /**
     * Null placeholders bind nothing, so the holder's views stay as they were until the real item
     * arrives.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val currentData = getItem(position)
        currentData?.let { feedData ->
            if (holder.itemViewType == TYPE_FEELINGS) {
                // This cast is valid because onCreateViewHolder builds a FeelingsViewHolder only
                // for TYPE_FEELINGS. Every other type, -1 included, builds a QuestionsViewHolder,
                // which matches the else branch.
                val viewHolder = holder as FeelingsViewHolder
                viewHolder.bind(feedData, position)
            } else {
                val viewHolder = holder as QuestionsViewHolder
                viewHolder.bind(feedData, position)
            }
        }

    }

    inner class FeelingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(feedData: com.velvitix.android.data.remote.feed.getFeeds.response.Data, position: Int) {
            initHeaderAndBottom(itemView, feedData, position)
            // The time line combines the hashtag and the relative time through a string resource.
            // If context is null, the text is set to null.
            itemView.findViewById<TextView>(R.id.textView_feedRecyclerTop_time).text =
                context?.getString(
                    R.string.feeling_time,
                    feedData.hashtag,
                    context.showFeedTime(feedData.createdAt)
                )
            val textViewAnswer =
                itemView.findViewById<TextView>(R.id.textView_questionFeedRecycler_answer)
            textViewAnswer.text = feedData.feedText
            // Color.parseColor throws IllegalArgumentException on a colour string it cannot parse.
            // In that case the card keeps whatever background colour it already had.
            try {
                itemView.findViewById<CardView>(R.id.cardView_questionFeedRecycler_feedContainer)
                    .setCardBackgroundColor(Color.parseColor(feedData.mediaData.colorCode))
            } catch (exception: IllegalArgumentException) {
                // do absolutely nothing on this error as its just a color issue
            }
        }
    }

    /**
     * Unlike the feelings card, this one shows the time without a hashtag and has a separate
     * question line above the feed text.
     */
    inner class QuestionsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(feedData: com.velvitix.android.data.remote.feed.getFeeds.response.Data, position: Int) {
            initHeaderAndBottom(itemView, feedData, position)
            try {
                itemView.findViewById<CardView>(R.id.cardView_questionFeedRecycler_feedContainer)
                    .setCardBackgroundColor(Color.parseColor(feedData.mediaData.colorCode))
            } catch (exception: IllegalArgumentException) {
                // do absolutely nothing on this error as its just a color issue
            }
            itemView.findViewById<TextView>(R.id.textView_feedRecyclerTop_time).text =
                context?.showFeedTime(feedData.createdAt)
            val question =
                itemView.findViewById<TextView>(R.id.textView_questionFeedRecycler_question)
            // Visibility is set on both branches because holders are recycled. A hidden question
            // row from an earlier item would otherwise stay hidden.
            if (feedData.questionText.isNullOrEmpty()) {
                question.visibility = View.GONE
            } else {
                question.visibility = View.VISIBLE
                question.text = feedData.questionText
            }
            val textViewAnswer =
                itemView.findViewById<TextView>(R.id.textView_questionFeedRecycler_feedtext)
            textViewAnswer.text = feedData.feedText
        }
    }

    /**
     * Both holders call this on every bind. Each click listener is set again here, so it captures
     * the current feedData and adapter position. Listeners from an earlier item on this recycled
     * view are replaced.
     */
    fun initHeaderAndBottom(
        itemView: View,
        feedData: com.velvitix.android.data.remote.feed.getFeeds.response.Data,
        position: Int
    ) {
        requestManager.loadCircularImage(
            itemView.findViewById<ImageView>(R.id.imageView_feedRecyclerTop_profileImage),
            feedData.profilePic,
            null,
            null
        )
        itemView.findViewById<TextView>(R.id.textView_feedRecyclerTop_name).text =
            feedData.name.getFirstName()
        val distanceContainer =
            itemView.findViewById<LinearLayout>(R.id.linearLayout_feedRecyclerTop_distanceContainer)
        // The distance shows only below 100. For example, 42 is passed as "42" into the kms
        // string, while 100 or more hides the whole container.
        if (feedData.distance < 100) {
            distanceContainer.visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.textView_feedRecyclerTop_distance).text =
                context?.getString(R.string.kms, feedData.distance.toString())
        } else {
            distanceContainer.visibility = View.GONE
        }
        val moreSlider = itemView.findViewById<ImageView>(R.id.imageView_feedRecyclerTop_more)
        // The popup is built fresh on each tap. context!! throws if the adapter was given a null
        // context.
        moreSlider.setOnClickListener {
            val popup = PopupMenu(context!!, it)
            popup.inflate(R.menu.feed_options)
            // Delete is visible only to the creator and report only to everyone else, so exactly
            // one of the two appears.
            val delete = popup.menu.findItem(R.id.feed_options_delete)
            delete.isVisible = feedData.isCreator
            val report = popup.menu.findItem(R.id.feed_options_report)
            report.isVisible = !feedData.isCreator
            // Returning true marks the two known items as handled; any other item id is left
            // unconsumed.
            popup.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.feed_options_delete -> {
                        listener.invoke(feedData, FeedEvents.DELETE.event)
                        true
                    }
                    R.id.feed_options_report -> {
                        listener.invoke(feedData, FeedEvents.REPORT.event)
                        true
                    }
                    else -> false
                }
            }
            popup.show()
        }
        val likeCount =
            itemView.findViewById<TextView>(R.id.textView_feedRecyclerBottom_likeCount)
        // Creators cannot see or use the like controls. INVISIBLE, rather than GONE, keeps their
        // space in the layout.
        likeCount.visibility = if (feedData.isCreator) View.INVISIBLE else View.VISIBLE
        likeCount.text = feedData.likeCount.toString()
        val imageViewLike = itemView.findViewById<ImageView>(R.id.imageView_feedRecyclerBottom_like)
        imageViewLike.visibility = if (feedData.isCreator) View.INVISIBLE else View.VISIBLE
        if (feedData.isLiked)
            imageViewLike.setImageResource(R.drawable.ic_like_white)
        else
            imageViewLike.setImageResource(R.drawable.ic_dislike_white)
        // This resets the Lottie view left over from an earlier bind. Its listeners are removed
        // and any running animation is cancelled, so an animation started for another item cannot
        // finish on this view.
        val likeLottie = itemView.findViewById<LottieAnimationView>(R.id.lottie_feedRecyclerBottom_like)
        likeLottie.removeAllAnimatorListeners()
        likeLottie.cancelAnimation()
        likeLottie.visibility = View.GONE
        // The like state is updated right away: feedData is changed in place and the listener is
        // told before the animation plays. The static icon is hidden while the Lottie view plays.
        imageViewLike.setOnClickListener {
            it.visibility = View.GONE
            likeLottie.visibility = View.VISIBLE
            if (feedData.isLiked) {
                feedData.isLiked = false
                // The count never goes below zero: 3 becomes 2, and 0 stays 0.
                if (feedData.likeCount > 0)
                    feedData.likeCount -= 1
                else
                    feedData.likeCount = 0
                listener.invoke(feedData, FeedEvents.DISLIKE.event)
                // A negative speed plays the like animation backwards, which serves as the unlike
                // animation.
                likeLottie.speed = -1f
                likeLottie.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    // When the animation ends, notifyItemChanged rebinds this position, so the
                    // count text picks up the changed feedData. The listener then removes itself
                    // so the next tap does not stack callbacks.
                    override fun onAnimationEnd(animation: Animator) {
                        notifyItemChanged(position)
                        imageViewLike.setImageResource(R.drawable.ic_dislike_white)
                        imageViewLike.visibility = View.VISIBLE
                        likeLottie.visibility = View.GONE
                        likeLottie.removeAllAnimatorListeners()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            } else {
                feedData.isLiked = true
                feedData.likeCount += 1
                listener.invoke(feedData, FeedEvents.LIKE.event)
                // Speed is set back to 1 because an earlier unlike on this view may have left it
                // at -1.
                likeLottie.speed = 1f
                likeLottie.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        notifyItemChanged(position)
                        imageViewLike.setImageResource(R.drawable.ic_like_white)
                        imageViewLike.visibility = View.VISIBLE
                        likeLottie.visibility = View.GONE
                        likeLottie.removeAllAnimatorListeners()
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
            // The speed and listener have to be set before this call, since they decide the
            // direction and the cleanup.
            likeLottie.playAnimation()
        }
        val shareContainerOther =
            itemView.findViewById<LinearLayout>(R.id.linearLayout_feedRecyclerBottom_replyContainer)
        val shareOther =
            itemView.findViewById<TextView>(R.id.textView_feedRecyclerBottom_reply)
        shareOther.visibility = if (feedData.isCreator) View.INVISIBLE else View.VISIBLE
        // Logs the feed_reply analytics event before handing the item to sendFeedReply.
        shareOther.setOnClickListener {
            // Send Reply
            analytics.logAnalyticsEvent("feed_reply", null)
            sendFeedReply.invoke(feedData)
        }
        // The reply container is hidden only while the share listener runs synchronously, then
        // shown again. Anything the listener reads from itemView during the call sees the card
        // without the reply row.
        itemView.findViewById<ImageView>(R.id.imageView_feedRecyclerBottom_shareother)
            .setOnClickListener {
                shareContainerOther.visibility = View.GONE
                listener.invoke(itemView, FeedEvents.SHARE.event)
                shareContainerOther.visibility = View.VISIBLE
            }
    }

    /**
     * Items count as the same when unencryptedId matches. Contents count as unchanged when the id,
     * isLiked and likeCount all match, so a change to any other field alone does not trigger a
     * rebind.
     */
    class FeedsDiffCallBack : DiffUtil.ItemCallback<com.velvitix.android.data.remote.feed.getFeeds.response.Data>() {
        override fun areItemsTheSame(
            oldItem: com.velvitix.android.data.remote.feed.getFeeds.response.Data,
            newItem: com.velvitix.android.data.remote.feed.getFeeds.response.Data
        ): Boolean {
            return oldItem.unencryptedId == newItem.unencryptedId
        }

        override fun areContentsTheSame(
            oldItem: com.velvitix.android.data.remote.feed.getFeeds.response.Data,
            newItem: com.velvitix.android.data.remote.feed.getFeeds.response.Data
        ): Boolean {
            return oldItem.unencryptedId == newItem.unencryptedId
                    && oldItem.isLiked == newItem.isLiked
                    && oldItem.likeCount == newItem.likeCount
        }
    }

    /**
     * The differ is read through the PagedListAdapter field mDiffer, and its mMainThreadExecutor
     * is replaced with the executor below. If either field is missing or cannot be accessed, the
     * exception is printed and the differ keeps its default executor.
     */
    init {
        try {
            // Replace the differ's main-thread executor with one posting through an async handler
            val differField: Field = PagedListAdapter::class.java.getDeclaredField("mDiffer")
            val mainThreadField: Field =
                AsyncPagedListDiffer::class.java.getDeclaredField("mMainThreadExecutor")
            differField.isAccessible = true
            mainThreadField.isAccessible = true
            val differ: AsyncPagedListDiffer<*> =
                differField.get(this) as AsyncPagedListDiffer<*>
            // Each runnable is posted to the main looper through an asynchronous Handler. Messages
            // from such a Handler are not held back by the looper's sync barriers. Exceptions
            // thrown by the runnable are caught and printed rather than passed on to the main
            // thread.
            val executor = object : Executor {
                val mHandler: Handler =
                    createAsync(Looper.getMainLooper())

                override fun execute(runnable: Runnable?) {
                    try {
                        // Both the post call and the runnable body are wrapped in their own try
                        // blocks, so a failure in either one is only printed.
                        mHandler.post { try { runnable?.run() } catch (e:Exception) { e.printStackTrace() } } }
                    catch (e:Exception) { e.printStackTrace() }
                }
            }
            mainThreadField.set(
                differ,
                executor
            ) // instead of `differ.mMainThreadExecutor = executor;`
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /**
     * On API 28 and above this uses the public Handler.createAsync. On API 21 to 27 it reflects on
     * the constructor that takes a Looper, a Callback and an async boolean, and passes true.
     */
    private fun createAsync(looper: Looper): Handler {
        if (Build.VERSION.SDK_INT >= 28) {
            return Handler.createAsync(looper)
        }
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                val ctor: Constructor<Handler> = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
                )
                // The callback is null, so messages go to the posted runnables. The true argument
                // marks the Handler as asynchronous.
                return ctor.newInstance(looper, null, true)
            } catch (ignored: IllegalAccessException) {
            } catch (ignored: InstantiationException) {
            } catch (ignored: NoSuchMethodException) {
            } catch (ignored: InvocationTargetException) {
            }
        }
        // This is reached below API 21 or when the reflective constructor fails. The result is an
        // ordinary synchronous Handler on the same looper.
        return Handler(looper)
    }
}
