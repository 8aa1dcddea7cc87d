/*
 * Binds a paged list of MyMessage inbox entries into two card layouts: a message-only card and a
 * feed-post card. The layout for each row depends on whether the entry's message object carries a
 * feedId. getItemViewType picks the type, onCreateViewHolder inflates the matching layout, and the
 * ViewHolder looks up only that layout's views, so bind code must read only the fields for the
 * holder's own type. Each bind fills header text and the avatar through the Glide RequestManager,
 * gives the nested RecyclerView a fresh MessagesAdapter, and wires buttons and a popup menu that
 * report back through listener with a PostAction event string. At construction, reflection
 * replaces the paging differ's main-thread executor with one that posts to an asynchronous
 * main-looper Handler and catches exceptions from the posted work.
 */
package app.feed.adapter

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.cardview.widget.CardView
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.messages.MyMessage
import com.bumptech.glide.RequestManager
import com.velvitix.android.R
import com.velvitix.android.utils_new.chatevents.PostAction
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.formatMessageTime
import com.velvitix.android.utils_new.getHashTagColor
import com.velvitix.android.utils_new.loadCircularImage
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.Executor

/**
 * The listener receives either a MyMessage or a CardView as its first argument, paired with the
 * event string of a PostAction. context may be null; the text, image and popup steps guarded by it
 * are then skipped.
 */
class InboxAdapter(
    private val requestManager: RequestManager,
    val context: Context?,
    val listener: (Any, String) -> Unit
) :
    ThrottledListAdapter<MyMessage, InboxAdapter.ViewHolder>(DiffCallback()) {

    class DiffCallback : DiffUtil.ItemCallback<MyMessage>() {
        /**
         * Matching requires both id and lastMessageTime to be equal. For example, the same id with
         * a newer lastMessageTime fails here, so the diff treats the row as removed and reinserted
         * rather than changed.
         */
        override fun areItemsTheSame(
            oldItem: MyMessage,
            newItem: MyMessage
        ): Boolean = oldItem.id == newItem.id && oldItem.lastMessageTime == newItem.lastMessageTime

        /**
         * Compares id only. DiffUtil calls this only for pairs that areItemsTheSame already
         * matched, and that check required equal ids, so this returns true for every pair it is
         * asked about.
         */
        override fun areContentsTheSame(
            oldItem: MyMessage,
            newItem: MyMessage
        ): Boolean = oldItem.id == newItem.id
    }

    init {

        // Swap the differ's main-thread executor for one that posts through an async handler
        // and swallows exceptions thrown by the posted work.
        try {

            // Both fields are private members of the paging library classes, looked up by name. If
            // either name is absent, getDeclaredField throws NoSuchFieldException and the outer
            // catch leaves the default executor in place.
            val mDifferField = PagedListAdapter::class.java.getDeclaredField("mDiffer")
            val mExecutorField = AsyncPagedListDiffer::class.java.getDeclaredField("mMainThreadExecutor")

            mDifferField.isAccessible = true
            mExecutorField.isAccessible = true

            // mDiffer is read from this adapter instance through the PagedListAdapter field. A
            // failed access or cast also lands in the outer catch.
            val differ = mDifferField.get(this) as AsyncPagedListDiffer<*>
            mExecutorField.set(differ, object : Executor {

                // The handler is created once per executor, so every dispatched command goes to
                // the same main-looper Handler.
                private val handler = createHandler(Looper.getMainLooper())

                // The differ hands its main-thread callbacks to this method. Each one is posted
                // rather than run inline, so it runs on a later main-looper turn even when execute
                // is called from the main thread.
                override fun execute(command: Runnable?) {
                    try {
                        handler.post(object : Runnable {
                            override fun run() {
                                try {
                                    // An exception from the differ's callback is printed and
                                    // dropped here, so it does not propagate out of the Handler's
                                    // message dispatch.
                                    command?.run()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        })
                    } catch (e: Exception) {
                        // This catch covers only exceptions thrown by the post call itself, not
                        // failures of the posted work.
                        e.printStackTrace()
                    }
                }

            })

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Placeholder rows come back from getItem as null and therefore get type 2, as do entries
     * whose message object has no feedId. Any non-null feedId gives type 1.
     */
    override fun getItemViewType(position: Int): Int {

        val message = getItem(position)

        val feedId = message?.messageObject?.feedId

        return if (feedId != null) 1 else 2

    }

    /**
     * Returns a Handler whose messages are asynchronous, so they are not held back by the looper's
     * synchronization barriers. Where such a Handler cannot be built, it falls back to an ordinary
     * one.
     */
    private fun createHandler(looper: Looper): Handler {
        return when {
            // API 28 and above expose Handler.createAsync publicly.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                Handler.createAsync(looper)
            }
            // Between API 21 and 27 the three-argument constructor with the async flag is hidden.
            // It is reached by reflection with a null callback and async set to true.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    ).newInstance(looper, null, true)
                } catch (ignored: IllegalAccessException) {
                    // Hidden constructor unavailable. Fall back to non-async constructor.
                    Handler(looper)
                } catch (ignored: InstantiationException) {
                    // Hidden constructor unavailable. Fall back to non-async constructor.
                    Handler(looper)
                } catch (ignored: NoSuchMethodException) {
                    // Hidden constructor unavailable. Fall back to non-async constructor.
                    Handler(looper)
                } catch (ignored: InvocationTargetException) {
                    // Same fallback as the cases above, here for an exception thrown inside the
                    // constructor itself.
                    Handler(looper)
                }
            }
            else -> Handler(looper)
        }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
    }

    /**
     * Binds nothing when getItem returns null, leaving a recycled holder showing whatever it last
     * held. Otherwise it branches on the holder's view type, which matches the type
     * getItemViewType gave this position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val myMessage = getItem(position)
        myMessage?.let { mMessage ->

            if (holder.itemViewType == 2) {

                // For the chat owner, the title names the other party when name is set and uses a
                // generic friend string otherwise. If context is null, the title text is set to
                // null.
                if (mMessage.messageObject.isChatOwner) {
                    holder.messageOnlyTitle.text =
                        if (mMessage.messageObject.name != null)
                            context?.getString(
                                R.string.message_for_user,
                                mMessage.messageObject.name
                            )
                        else
                            context?.getString(R.string.message_for_friend)
                }

                // A non-owner sees a fixed title and the current session user's avatar details
                // from ServiceLocator. An owner sees the message object's own image details.
                if (!mMessage.messageObject.isChatOwner) {
                    context?.let {
                        holder.messageOnlyTitle.text = it.getString(R.string.message_for_text)
                        requestManager.loadCircularImage(
                            holder.messageOnlyProfileImage,
                            ServiceLocator.sessionComponent.userData?.userDetails?.profilePic,
                            ServiceLocator.sessionComponent.userData?.userDetails?.playerId,
                            ServiceLocator.sessionComponent.userData?.userDetails?.fbId
                        )
                    }
                } else
                    context?.let {
                        // When image is null, the loader is still called with three nulls rather
                        // than being skipped.
                        if (mMessage.messageObject.image != null)
                            requestManager.loadCircularImage(
                                holder.messageOnlyProfileImage,
                                mMessage.messageObject.image,
                                mMessage.messageObject.playerId,
                                mMessage.messageObject.fbId
                            )
                        else
                            requestManager.loadCircularImage(holder.messageOnlyProfileImage, null, null, null)
                    }

                // A new MessagesAdapter and LinearLayoutManager are created on every bind, so the
                // nested list's scroll state starts fresh each time the row is rebound.
                holder.messageOnlyRecyclerView.adapter =
                    MessagesAdapter(requestManager, context, mMessage.messageObject)
                holder.messageOnlyRecyclerView.layoutManager = LinearLayoutManager(context)

                // Click listeners are reassigned on each bind, replacing those set for the
                // holder's previous item, so every click refers to the entry bound last.
                holder.messageOnlyReplyOnFb.setOnClickListener {
                    holder.reportReplyContainerMessageOnly.visibility = View.GONE
                    // The reply row is hidden only for the duration of this synchronous listener
                    // call. Anything the listener does with the card during the call sees it
                    // without the reply row, and the row is shown again immediately after.
                    listener(holder.cardContainer, PostAction.SHARE.event)
                    holder.reportReplyContainerMessageOnly.visibility = View.VISIBLE
                    // This event is logged only for the message-only card; the feed card's
                    // matching button logs nothing.
                    ServiceLocator.appComponent.logEvent("reply_on_fb", null)
                }

                holder.messageOnlyPrivateReply.setOnClickListener {
                    // Passes the MyMessage itself, unlike the share action, which passes the card
                    // view.
                    listener(myMessage, PostAction.PRIVATE_REPLY.event)
                }

                // The popup is built only when context is non-null. Otherwise let yields null and
                // show is skipped, so the tap does nothing.
                holder.messageOnlyReport.setOnClickListener { it ->
                    context?.let { it1 ->
                        PopupMenu(it1, it)
                            .also { popupMenu -> popupMenu.inflate(R.menu.inbox_options) }
                            .also { popupMenu ->
                                popupMenu.setOnMenuItemClickListener {
                                    // Delete and report both forward the MyMessage. Any other menu
                                    // id returns false, so the menu treats the click as unhandled.
                                    when (it.itemId) {
                                        R.id.inbox_options_delete ->
                                            listener(myMessage, PostAction.DELETE.event)
                                        R.id.inbox_options_report ->
                                            listener(myMessage, PostAction.REPORT.event)
                                        else -> return@setOnMenuItemClickListener false
                                    }
                                    return@setOnMenuItemClickListener true
                                }
                            }
                    }?.show()
                }
            } else {

                // feedTime is parsed as a Long, so a non-numeric value throws
                // NumberFormatException out of bind. A null feedTime sets the text to null.
                holder.feedTime.text = mMessage.messageObject.feedTime?.let { time ->
                    val timeSplit = time.toLong()
                    formatMessageTime(context, timeSplit)
                }
                holder.feedpostText.text = mMessage.messageObject.feedText

                // Everything in this block, including the name line, is skipped when context is
                // null, leaving those views with the contents they had before.
                context?.let {
                    // The avatar follows the same owner rule as the message-only card, but there
                    // is no separate branch for a null image.
                    if (mMessage.messageObject.isChatOwner) {
                        requestManager.loadCircularImage(
                            holder.feedsprofileImage,
                            mMessage.messageObject.image,
                            mMessage.messageObject.playerId,
                            mMessage.messageObject.fbId
                        )
                    } else {
                        requestManager.loadCircularImage(
                            holder.feedsprofileImage,
                            ServiceLocator.sessionComponent.userData?.userDetails?.profilePic,
                            ServiceLocator.sessionComponent.userData?.userDetails?.playerId,
                            ServiceLocator.sessionComponent.userData?.userDetails?.fbId
                        )
                    }
                    // The hashtag colour is looked up with every '#' removed. A null hashtag
                    // passes null to getHashTagColor.
                    holder.feedshashColorView.setBackgroundColor(
                        it.getHashTagColor(
                            mMessage.messageObject.hashtag?.replace("#", "")
                        )
                    )

                    // A non-owner gets the yourself string, with the hashtag when one is present.
                    // An owner gets one of four strings depending on which of name and hashtag are
                    // present: the name alone, user_name_nonanon with name and hashtag,
                    // friend_text, or user_name_feeds with the hashtag. A hashtag that is null,
                    // empty or blank counts as absent. A present hashtag is uppercased with '#'
                    // removed, so "#Music" becomes "MUSIC".
                    holder.feedsProfileName.text =
                        if (!mMessage.messageObject.isChatOwner) {
                            if (mMessage.messageObject.hashtag.isNullOrEmpty() || mMessage.messageObject.hashtag.isNullOrBlank()) {
                                context?.getString(R.string.yourself)
                            } else {
                                context?.getString(
                                    R.string.yourself_hashtag,
                                    mMessage.messageObject.hashtag?.toUpperCase()?.replace("#", "")
                                )
                            }
                        } else {
                            if (mMessage.messageObject.name != null) {
                                if (mMessage.messageObject.hashtag.isNullOrEmpty() || mMessage.messageObject.hashtag.isNullOrBlank()) {
                                    mMessage.messageObject.name
                                } else {
                                    context?.getString(
                                        R.string.user_name_nonanon,
                                        mMessage.messageObject.name,
                                        mMessage.messageObject.hashtag?.toUpperCase()?.replace("#", "")
                                    )
                                }
                            } else {
                                if (mMessage.messageObject.hashtag.isNullOrEmpty() || mMessage.messageObject.hashtag.isNullOrBlank()) {
                                    context?.getString(R.string.friend_text)
                                } else {
                                    context?.getString(
                                        R.string.user_name_feeds,
                                        mMessage.messageObject.hashtag?.toUpperCase()?.replace("#", "")
                                    )
                                }
                            }
                        }
                }

                // Same nested-list setup as the message-only card, rebuilt on every bind.
                holder.feedRecyclerView.adapter = MessagesAdapter(requestManager, context, mMessage.messageObject)
                holder.feedRecyclerView.layoutManager = LinearLayoutManager(context)

                holder.feedReplyPrivately.setOnClickListener {
                    listener(myMessage, PostAction.PRIVATE_REPLY.event)
                }
                // Same hide, call, show sequence as the message-only share button, with the feed
                // card passed to the listener.
                holder.feedReplyOnFb.setOnClickListener {
                    holder.reportReplyContainerFeed.visibility = View.GONE
                    listener(holder.feedCardContainer, PostAction.SHARE.event)
                    holder.reportReplyContainerFeed.visibility = View.VISIBLE
                }
                // Same popup and menu handling as the message-only report button, forwarding
                // delete and report with the MyMessage.
                holder.feedReport.setOnClickListener { it ->
                    context?.let { it1 ->
                        PopupMenu(it1, it)
                            .also { popupMenu -> popupMenu.inflate(R.menu.inbox_options) }
                            .also { popupMenu ->
                                popupMenu.setOnMenuItemClickListener {
                                    when (it.itemId) {
                                        R.id.inbox_options_delete ->
                                            listener(myMessage, PostAction.DELETE.event)
                                        R.id.inbox_options_report ->
                                            listener(myMessage, PostAction.REPORT.event)
                                        else -> return@setOnMenuItemClickListener false
                                    }
                                    return@setOnMenuItemClickListener true
                                }
                            }
                    }?.show()
                }
            }
        }
    }

    /**
     * Type 2 inflates the message-only layout. Every other value, including 1, inflates the feed
     * layout and creates a holder of type 1, which keeps the holder's looked-up views in step with
     * getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == 2) {
            val view = LayoutInflater.from(context).inflate(
                R.layout.chat_recyclerview_messageonly,
                parent,
                false
            )
            ViewHolder(view, 2)
        } else {
            val view = LayoutInflater.from(context).inflate(
                R.layout.chat_recyclerview_feeds,
                parent,
                false
            )
            ViewHolder(view, 1)
        }
    }

    /**
     * Receives the view type at construction and looks up only the views of that layout. The
     * lateinit fields of the other layout stay unset, and reading any of them throws
     * UninitializedPropertyAccessException.
     */
    class ViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {

        /**
         * The fields from here through reportReplyContainerMessageOnly are set only when viewType
         * is 2.
         */
        lateinit var messageOnlyTitle: TextView
        lateinit var messageOnlyReport: AppCompatImageView
        lateinit var messageOnlyProfileImage: AppCompatImageView
        lateinit var messageOnlyRecyclerView: RecyclerView
        lateinit var messageOnlyReplyOnFb: TextView
        lateinit var messageOnlyPrivateReply: TextView
        lateinit var cardContainer: CardView
        lateinit var reportReplyContainerMessageOnly: LinearLayout

        /**
         * The fields from here to the end are set only when viewType is not 2.
         */
        lateinit var feedshashColorView: View
        lateinit var feedsprofileImage: AppCompatImageView
        lateinit var feedsProfileName: TextView
        lateinit var feedTime: TextView
        lateinit var feedReport: AppCompatImageView
        lateinit var feedpostText: TextView
        lateinit var feedReplyOnFb: TextView
        lateinit var feedReplyPrivately: Button
        lateinit var feedRecyclerView: RecyclerView
        lateinit var feedCardContainer: CardView
        lateinit var reportReplyContainerFeed: LinearLayout

        init {

            if (viewType == 2) {
                messageOnlyTitle = itemView.findViewById(R.id.textView_chatRecyclerViewmessageonly_title)
                messageOnlyReport = itemView.findViewById(R.id.imageView_chatRecyclerViewmessageonly_reportImage)
                messageOnlyProfileImage = itemView.findViewById(R.id.imageView_chatRecyclerViewmessageonly_profileImage)
                // Both layouts use this same id for their nested message list.
                messageOnlyRecyclerView = itemView.findViewById(R.id.recyclerView_inboxRecyclerView_message)
                messageOnlyReplyOnFb = itemView.findViewById(R.id.textView_chatRecyclerViewmessageonly_replyOnFB)
                messageOnlyPrivateReply = itemView.findViewById(R.id.textView_chatRecyclerViewmessageonly_replyPrivately)
                cardContainer = itemView.findViewById(R.id.cardView_chatRecyclerViewmessageonly_maincontainer)
                reportReplyContainerMessageOnly =
                    itemView.findViewById(R.id.linearLayout_chatRecyclerViewmessageonly_replyContainer)
            } else {
                feedshashColorView = itemView.findViewById(R.id.imageView_inboxrecycler_hashTagcolor)
                feedsprofileImage = itemView.findViewById(R.id.imageView_inboxrecyclerView_profileImage)
                feedsProfileName = itemView.findViewById(R.id.textView_inboxRecyclerView_profileName)
                feedTime = itemView.findViewById(R.id.textView_inboxRecyclerView_time)
                feedReport = itemView.findViewById(R.id.imageView_inboxRecyclerView_reportImage)
                feedpostText = itemView.findViewById(R.id.textView_inboxRecyclerView_postText)
                feedReplyOnFb = itemView.findViewById(R.id.textView_inboxRecyclerView_replyOnFB)
                feedReplyPrivately = itemView.findViewById(R.id.textView_inboxRecyclerView_replyPrivately)
                feedRecyclerView = itemView.findViewById(R.id.recyclerView_inboxRecyclerView_message)
                feedCardContainer = itemView.findViewById(R.id.cardview_inboxrecycleritems_container)
                reportReplyContainerFeed =
                    itemView.findViewById(R.id.linearLayout_inboxrecyclerview_container)
            }

        }

    }

}
