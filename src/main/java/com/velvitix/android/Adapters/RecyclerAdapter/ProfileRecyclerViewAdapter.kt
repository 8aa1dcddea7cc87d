/*
 * Shows a user's own feed posts from a paged list in two layouts, picked per item by its feed
 * type: a feeling card or a question card. During construction, reflection replaces the paging
 * differ's main-thread executor with one that posts through the asynchronous Handler built by
 * createAsync. Each holder's bind first calls initHeaderAndBottom for the avatar, name, distance,
 * overflow menu, like and share parts, then fills its own body. User actions go back to the host
 * through feedEvents, as an object plus an event string, and the header's empty-field prompts call
 * openFrag.
 */
package com.velvitix.android.Adapters.RecyclerAdapter

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.cardview.widget.CardView
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.RequestManager
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.velvitix.android.R
import com.velvitix.android.Utils.EmptyRecyclerView
import com.velvitix.android.Utils.Enum.FeedEvents
import com.velvitix.android.Utils.Enum.FeedTypeEnum
import com.velvitix.android.Utils.getAnalytics
import com.velvitix.android.Utils.getSessionManager
import com.velvitix.android.Utils.getFirstName
import com.velvitix.android.Utils.getPremiumUser
import com.velvitix.android.Utils.loadCircularImage
import com.velvitix.android.Utils.showFeedTime
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.feed.getUserFeeds.UserFeedsData
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.Executor

/**
 * Context is nullable, so most uses go through ?. or a null check and skip text or colour work
 * when it is absent. requestManager is used only for loading the avatar.
 */
class ProfileRecyclerViewAdapter(
    val requestManager: RequestManager,
    val context: Context?,
    val openFrag: () -> Unit,
    val feedEvents: (Any, String) -> Unit
) :
    MyPagedListAdapter<UserFeedsData, RecyclerView.ViewHolder>(UserFeedsDiffCallBack()) {

    companion object {
        const val TYPE_HEADER = 1
        const val TYPE_FEELINGS = 2
        const val TYPE_QUESTIONS = 3
    }

    /**
     * Any item whose feedType does not equal the FEELING event string gets TYPE_QUESTIONS,
     * including a null item at a position whose page has not loaded. For example, a placeholder at
     * position 40 is measured with the question layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item?.feedType == FeedTypeEnum.FEELING.event) {
            TYPE_FEELINGS
        } else {
            TYPE_QUESTIONS
        }
    }

    init {
        // Replaces the differ's main thread executor with one that posts to an async handler on the main looper
        try {
            // Both lookups use getDeclaredField on the exact library class. If either private
            // field name is not found, NoSuchFieldException is caught at the outer catch and the
            // differ keeps its default executor.
            val PagedListAdapter = PagedListAdapter::class.java.getDeclaredField("mDiffer")
            val AsyncPagedListDiffer =
                AsyncPagedListDiffer::class.java.getDeclaredField("mMainThreadExecutor")
            // Both fields are private, so without these calls get and set would throw
            // IllegalAccessException.
            PagedListAdapter.isAccessible = true
            AsyncPagedListDiffer.isAccessible = true

            (AsyncPagedListDiffer.set(
                PagedListAdapter.get(this) as AsyncPagedListDiffer<*>,
                object : Executor {
                    // One handler is created per adapter instance, when the executor object is
                    // built, and it is reused for every posted command.
                    val mHandler = createAsync(Looper.getMainLooper())

                    // The parameter is nullable because it overrides a Java interface, so a null
                    // command is posted and then silently skipped by the safe call.
                    override fun execute(command: Runnable?) {
                        try {

                            // The inner catch runs on the main thread when the command executes,
                            // so an exception from a diff-result callback is printed instead of
                            // propagating out of the looper. The outer catch only covers the post
                            // call itself.
                            mHandler.post {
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
                    )
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

    }

    /**
     * Two rows are the same item when their unencryptedId values match. Their contents count as
     * unchanged only when == (equals) holds on the whole UserFeedsData.
     */
    class UserFeedsDiffCallBack : DiffUtil.ItemCallback<UserFeedsData>() {
        override fun areItemsTheSame(oldItem: UserFeedsData, newItem: UserFeedsData): Boolean {
            return oldItem.unencryptedId == newItem.unencryptedId
        }

        override fun areContentsTheSame(oldItem: UserFeedsData, newItem: UserFeedsData): Boolean {
            return oldItem == newItem
        }


    }


    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The details are read from the session manager once, when the holder is constructed.
         * Later changes to the stored details are not shown by an existing holder.
         */
        val userDetails: GetUserDetailsResponse? = getSessionManager().getUserDetailsResponse

        init {
            // With no stored details, the header keeps its layout defaults and no click listeners
            // are attached.
            if (userDetails != null) {
                //job title
                itemView.findViewById<TextView>(R.id.textView_profile_feedRecyclerHeader_jobTitle)
                    .run {
                        // A null, empty or whitespace-only job title shows an accent-coloured
                        // prompt and makes the view open the edit screen via openFrag. The
                        // listener is attached even when context is null, while the prompt text is
                        // not set. A filled title gets no listener here.
                        if (userDetails.data?.jobTitle.isNullOrBlank() || userDetails.data?.jobTitle.isNullOrEmpty()) {
                            if (this@ProfileRecyclerViewAdapter.context != null) {
                                setTextColor(this@ProfileRecyclerViewAdapter.context.resources.getColor(R.color.colorAccent))
                                text = this@ProfileRecyclerViewAdapter.context.getString(R.string.add_job_title)
                            }

                            setOnClickListener {
                                openFrag()
                            }

                        } else {
                            text = userDetails.data?.jobTitle
                            if (this@ProfileRecyclerViewAdapter.context != null) {
                                setTextColor(this@ProfileRecyclerViewAdapter.context.resources.getColor(R.color.chat_header_textColor))
                            }

                        }


                    }

                // The school field follows the same rule as the job title: a blank value gives an
                // accent prompt plus a listener that calls openFrag, and a filled value shows the
                // school in the normal header colour.
                itemView.findViewById<TextView>(R.id.textView_feedRecyclerHeader_school).run {
                    if (userDetails.data?.school.isNullOrEmpty() || userDetails.data?.school.isNullOrBlank()) {
                        if (this@ProfileRecyclerViewAdapter.context != null) {
                            setTextColor(this@ProfileRecyclerViewAdapter.context.resources.getColor(R.color.colorAccent))
                            text = this@ProfileRecyclerViewAdapter.context.getString(R.string.add_school_college)
                        }
                        setOnClickListener {
                            openFrag()
                        }

                    } else {
                        text = userDetails.data?.school
                        if (this@ProfileRecyclerViewAdapter.context != null) {
                            setTextColor(this@ProfileRecyclerViewAdapter.context.resources.getColor(R.color.chat_header_textColor))
                        }

                    }

                }

                // The tag container is only ever made visible here and never hidden, so
                // non-premium users see whatever visibility the layout declares.
                if (getPremiumUser()) {
                    itemView.findViewById<LinearLayout>(R.id.linearLayout_otherProfileHeader_tagContainer)
                        .visibility = VISIBLE
                }

                // If data or the count is null, calling toString on the nullable value puts the
                // text "null" into the view.
                itemView.findViewById<TextView>(R.id.textView_feedRecyclerHeader_feedLikes).text =
                    userDetails.data?.feedLikes.toString()

                itemView.findViewById<TextView>(R.id.textView_feedRecyclerHeader_heartsCount).text =
                    userDetails.data?.heartsCount.toString()

                itemView.findViewById<TextView>(R.id.textView_profile_feedRecyclerHeader_aboutMe).run {
                    if (userDetails.data?.aboutMe.isNullOrEmpty() || userDetails.data?.aboutMe.isNullOrBlank()) {
                        if (this@ProfileRecyclerViewAdapter.context != null) {
                            setTextColor(this@ProfileRecyclerViewAdapter.context.resources.getColor(R.color.colorAccent))
                            text = this@ProfileRecyclerViewAdapter.context.getString(R.string.add_bio)

                        }

                        setOnClickListener {
                            openFrag()
                        }

                    } else {
                        text = userDetails.data?.aboutMe
                        if (this@ProfileRecyclerViewAdapter.context != null) {
                            setTextColor(this@ProfileRecyclerViewAdapter.context.resources.getColor(R.color.chat_header_textColor))
                        }

                    }

                }

                val interestsRecycler =
                    itemView.findViewById<EmptyRecyclerView>(R.id.recyclerview_feedRecyclerHeader_profile_interests)

                val philosophyRecycler =
                    itemView.findViewById<EmptyRecyclerView>(R.id.recyclerview_feedRecyclerHeader_profileTab_myPhilosophyContainer)
                // Only interests with selected set to true are listed. The flexbox manager lays
                // them out left to right and wraps them onto new rows. If interests is null, none
                // of this block runs.
                userDetails.data?.interests?.let { interests ->

                    interestsRecycler.adapter =
                        ProfileInterestsAdapter(interests.filter { it.selected })
                    val layoutManager = FlexboxLayoutManager(context)
                    layoutManager.run {
                        flexDirection = FlexDirection.ROW
                        flexWrap = FlexWrap.WRAP
                        justifyContent = JustifyContent.FLEX_START
                    }

                    interestsRecycler.layoutManager = layoutManager

                    // addInterests acts both as the list's empty view and as a button that opens
                    // the edit screen.
                    itemView.findViewById<TextView>(R.id.addInterests)
                        .setOnClickListener {
                            it.visibility = VISIBLE
                            openFrag()

                        }


                    interestsRecycler.setEmptyView(itemView.findViewById(R.id.addInterests))


                }

                // Selected philosophy entries are shown in a vertical list. textviewMyPhilosophy
                // is forced visible, wired to openFrag and then handed to setEmptyView.
                userDetails.data?.myPhilosophy?.let { myPhilosophy ->

                    philosophyRecycler.adapter =
                        ProfilePhilosophyAdapter(myPhilosophy.filter { it.selected })
                    philosophyRecycler.layoutManager = LinearLayoutManager(context)
                    itemView.findViewById<TextView>(R.id.textviewMyPhilosophy).apply {
                        visibility = VISIBLE
                        setOnClickListener {
                            openFrag()
                        }
                    }
                    philosophyRecycler.setEmptyView(itemView.findViewById<TextView>(R.id.textviewMyPhilosophy))
                }

                // Tapping the about-me container reports the holder's root view with the CREATE
                // event.
                itemView.findViewById<RelativeLayout>(R.id.relativeLayout_profileInfoHeader_aboutMeContainer)
                    .setOnClickListener {
                        feedEvents(itemView, FeedEvents.CREATE.event)
                    }
            }
        }
    }

    /**
     * Every view type other than TYPE_FEELINGS, including TYPE_HEADER, inflates the question
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_FEELINGS -> {
                FeelingsViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.feelings_feed_recycler_layout, parent, false)
                )
            }
            else -> {
                QuestionsViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.questions_feed_recycler_layout, parent, false)
                )
            }
        }
    }

    /**
     * Only non-null items are bound. A placeholder position leaves a recycled holder showing the
     * views of whatever item it last displayed. The casts hold because onCreateViewHolder builds a
     * holder of the class that matches each type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TYPE_QUESTIONS -> {
                val item = getItem(position)
                if (item != null) {
                    (holder as QuestionsViewHolder).bind(item)
                }
            }

            TYPE_FEELINGS -> {
                val item = getItem(position)
                if (item != null) {
                    (holder as FeelingsViewHolder).bind(item)
                }
            }

        }
    }

    /**
     * Called by both holders' bind, so both inflated layouts must contain every ID looked up here.
     */
    fun initHeaderAndBottom(itemView: View, feedData: UserFeedsData) {

        requestManager.loadCircularImage(
            itemView.findViewById<ImageView>(R.id.imageView_feedRecyclerTop_profileImage),
            feedData.profilePic,
            null,
            null
        )

        itemView.findViewById<TextView>(R.id.textView_feedRecyclerTop_name).text =
            feedData.name.getFirstName()

        // The distance is passed as a string into the kms format resource, so a distance of 5 is
        // substituted as "5".
        itemView.findViewById<TextView>(R.id.textView_feedRecyclerTop_distance).text =
            context?.getString(R.string.kms, feedData.distance.toString())

        itemView.findViewById<ImageView>(R.id.imageView_feedRecyclerTop_more)
            .setOnClickListener {
                // A PopupMenu needs a Context. With a null context, the click throws
                // NullPointerException instead of showing a menu.
                val popupMenu =
                    context?.let { it1 -> PopupMenu(it1, it) } ?: throw NullPointerException()
                popupMenu.inflate(R.menu.feed_options)
                // Delete is offered only on the user's own posts, and report is always hidden.
                // Returning true marks a click as handled, and false leaves it to default
                // handling.
                popupMenu.menu.findItem(R.id.feed_options_delete).isVisible = feedData.isCreator
                popupMenu.menu.findItem(R.id.feed_options_report).isVisible = false

                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.feed_options_delete -> {
                            feedEvents(feedData, FeedEvents.DELETE.event)
                            true
                        }

                        R.id.feed_options_report -> {

                            true
                        }

                        else -> {
                            false
                        }
                    }
                }

                popupMenu.show()
            }

        // For the creator's own post, the like animation, like count and reply views use INVISIBLE
        // rather than GONE, so they still take up their space in the row.
        itemView.findViewById<LottieAnimationView>(R.id.lottie_feedRecyclerBottom_like).visibility =
            if (feedData.isCreator) INVISIBLE else VISIBLE


        itemView.findViewById<TextView>(R.id.textView_feedRecyclerBottom_likeCount).visibility =
            if (feedData.isCreator) INVISIBLE else VISIBLE

        val shareContainerOther =
            itemView.findViewById<LinearLayout>(R.id.linearLayout_feedRecyclerBottom_replyContainer)

        itemView.findViewById<TextView>(R.id.textView_feedRecyclerBottom_reply).visibility =
            if (feedData.isCreator) INVISIBLE else VISIBLE
        itemView.findViewById<ImageView>(R.id.imageView_feedRecyclerBottom_shareother)
            .setOnClickListener {
                getAnalytics().logAnalyticsEvent("share_feed_from_profile", null)
                // The reply container is hidden only while the synchronous feedEvents SHARE call
                // runs, and it is made visible again as soon as that call returns.
                shareContainerOther.visibility = GONE

                feedEvents(itemView, FeedEvents.SHARE.event)
                shareContainerOther.visibility = VISIBLE

            }

    }

    inner class QuestionsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Shared header and footer parts are filled before the question-specific body.
         */
        fun bind(feedData: UserFeedsData) {


            initHeaderAndBottom(itemView, feedData)



            // Color.parseColor throws IllegalArgumentException for an unrecognised colour string.
            // The catch then leaves the card with its previous background, which on a recycled
            // holder is the last bound item's colour.
            try {
                itemView.findViewById<CardView>(R.id.cardView_questionFeedRecycler_feedContainer)
                    .setCardBackgroundColor(
                        Color.parseColor(feedData.mediaData.colorCode)
                    )
            } catch (e: IllegalArgumentException) {

            }

            itemView.findViewById<TextView>(R.id.textView_feedRecyclerTop_time).text =
                context?.showFeedTime(feedData.createdAt)

            itemView.findViewById<TextView>(R.id.textView_questionFeedRecycler_question).run {
                // Visibility is set explicitly in both branches because a recycled holder may have
                // been hidden by an earlier item with no question.
                if (feedData.questionText.isNullOrEmpty()) {
                    visibility = GONE
                } else {
                    visibility = VISIBLE
                    text = feedData.questionText
                }
            }

            itemView.findViewById<TextView>(R.id.textView_questionFeedRecycler_feedtext).run {
                text = feedData.feedText

            }

        }


    }

    inner class FeelingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bind(feedData: UserFeedsData) {

            // A feeling card has no question line; its time view combines the hashtag and the
            // relative time through the feeling_time format resource.
            initHeaderAndBottom(itemView, feedData)

            itemView.findViewById<TextView>(R.id.textView_feedRecyclerTop_time).text =
                context?.getString(
                    R.string.feeling_time, feedData.hashtag,
                    context?.showFeedTime(feedData.createdAt)
                )


            itemView.findViewById<TextView>(R.id.textView_questionFeedRecycler_answer).text =
                feedData.feedText

            // An unrecognised colour code is handled the same way as in the question card, keeping
            // the card's current background.
            try {
                itemView.findViewById<CardView>(R.id.cardView_questionFeedRecycler_feedContainer)
                    .setCardBackgroundColor(
                        Color.parseColor(feedData.mediaData.colorCode)
                    )
            } catch (e: IllegalArgumentException) {

            }

        }

    }


    /**
     * Builds a main-looper handler whose messages are asynchronous, so they are not held back by
     * synchronization barriers. API 28 and above use the public Handler.createAsync. API 21 to 27
     * call the hidden (Looper, Callback, boolean) constructor reflectively with async set to true.
     * A reflection failure or an older API falls back to an ordinary Handler.
     */
    private fun createAsync(looper: Looper): Handler {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Handler.createAsync(looper)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                return Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
                    .newInstance(looper, null, true)
            } catch (ignored: IllegalAccessException) {
            } catch (ignored: InstantiationException) {
            } catch (ignored: NoSuchMethodException) {
            } catch (ignored: InvocationTargetException) {
            }

        }
        return Handler(looper)
    }

}
