/*
 * Shows a paged list of inbox messages in two layouts, one for messages tied to a feed post and
 * one for direct messages, picked per item by whether messageObject.feedId is set. getItemViewType
 * picks the type. onCreateViewHolder inflates the matching layout, and the ViewHolder looks up
 * only that layout's views. onBindViewHolder fills those views and wires the buttons, handing
 * every user action (share, private reply, delete, report) to the listener lambda with an event
 * string. On construction, reflection swaps the paging differ's main-thread executor for one that
 * posts to an asynchronous main-looper handler.
 */
package com.velvitix.android.Adapters.RecyclerAdapter

import android.content.Context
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.velvitix.android.R
import com.velvitix.android.Utils.Enum.FeedEvents
import com.velvitix.android.Utils.analytics
import com.velvitix.android.Utils.formatDate
import com.velvitix.android.Utils.getHashTagColor
import com.velvitix.android.Utils.loadCircularImage
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.Inbox.GetInboxMessages.Response.MyMessage

import java.lang.reflect.InvocationTargetException
import java.util.concurrent.Executor

/**
 * The listener's first argument is a MyMessage for private reply, delete and report, but the card
 * view for share, so receivers must check its type against the event string.
 */
class InboxRecyclerAdapter(
    val requestManager: RequestManager,
    val context: Context?,
    val listener: (Any, String) -> Unit,
) : MyPagedListAdapter<MyMessage, InboxRecyclerAdapter.ViewHolder>(MyMessageDiffCallback()) {

    /**
     * View type ids returned by getItemViewType; the ViewHolder and onCreateViewHolder test only
     * for TYPE_DIRECT_MESSAGE and treat any other value as a feed message.
     */
    companion object {
        private const val TYPE_FEED_MESSAGE = 1
        private const val TYPE_DIRECT_MESSAGE = 2
    }

    /**
     * Rows count as the same message when their ids match. A content change is detected through
     * MyMessage's equals, so a rebind happens only when that equality reports a difference.
     */
    class MyMessageDiffCallback : DiffUtil.ItemCallback<MyMessage>() {
        override fun areItemsTheSame(oldItem: MyMessage, newItem: MyMessage): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: MyMessage, newItem: MyMessage): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Reads the private mDiffer field through PagedListAdapter and sets its private
     * mMainThreadExecutor field. If either field cannot be found, read or set, the outer catch
     * prints the exception and the differ keeps the executor it already had.
     */
    init {
        try {
            // Get runtime access to private field mDiffer.
            val differField = PagedListAdapter::class.java.getDeclaredField("mDiffer")

            // Since mDiffer is a private field, make it accessible.
            differField.isAccessible = true

            // Get runtime access to private field mMainThreadExecutor.
            val executorField =
                AsyncPagedListDiffer::class.java.getDeclaredField("mMainThreadExecutor")

            // Since mMainThreadExecutor is a private field, make it accessible.
            executorField.isAccessible = true

            // Replace the differ's main thread executor with one posting to an async main-thread handler.
            executorField.set(differField.get(this) as AsyncPagedListDiffer<*>, object : Executor {
                // One handler is created per adapter instance, when the executor object is built,
                // and every diff result is posted through it.
                val mHandler = createAsync(Looper.getMainLooper())

                // Commands are always posted to the main looper, never run inline, even when
                // execute is called on the main thread. A null command is skipped. An exception
                // thrown by the command is printed here instead of reaching the looper.
                override fun execute(command: Runnable?) {
                    try {
                        mHandler.post(Runnable {
                            try {
                                command?.run()
                            } catch (exception: Exception) {
                                exception.printStackTrace()

                            }
                        })
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }
            })
        } catch (exception: Exception) {
            exception.printStackTrace()

        }
    }

    /**
     * A null item, such as a paging placeholder, has no feedId, so it is given the direct-message
     * type.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)

        val inboxId = item?.messageObject?.feedId

        return if (inboxId != null) {
            TYPE_FEED_MESSAGE
        } else {
            TYPE_DIRECT_MESSAGE
        }
    }

    /**
     * Builds a main-looper handler whose messages are asynchronous, so they are not held back by
     * synchronization barriers on the looper. API 28 and above use the public factory. API 21 to
     * 27 call the hidden (Looper, Callback, boolean) constructor with async = true. Older
     * versions, and any reflective failure caught below, get an ordinary Handler.
     */
    private fun createAsync(looper: Looper): Handler {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Handler.createAsync(looper)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> try {
                // Boolean::class.java resolves to the primitive boolean type, which the
                // constructor lookup needs to match the hidden signature.
                val ctor = Handler::class.java.getDeclaredConstructor(Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.java)
                ctor.newInstance(looper, null, true)
            } catch (ignored: IllegalAccessException) {
                Handler(looper)
            } catch (ignored: InstantiationException) {
                Handler(looper)
            } catch (ignored: NoSuchMethodException) {
                Handler(looper)
            } catch (ignored: InvocationTargetException) {
                Handler(looper)
            }
            else -> Handler(looper)
        }
    }


    /**
     * Only one group of lateinit fields is assigned, the one for the type passed in. Reading a
     * field of the other group throws UninitializedPropertyAccessException, so binding code must
     * branch on itemViewType first.
     */
    class ViewHolder(itemView: View, type: Int) : RecyclerView.ViewHolder(itemView) {

        lateinit var messageOnlyTitle: TextView
        lateinit var messageOnlyReport: ImageView
        lateinit var messageOnlyProfileImage: ImageView
        lateinit var messageOnlyRecyclerView: RecyclerView
        lateinit var messageOnlyReplyOnFb: TextView
        lateinit var messageOnlyPrivateReply: TextView
        lateinit var cardContainer: CardView
        lateinit var reportReplyContainerMessageOnly: LinearLayout

        lateinit var feedsProfileName: TextView
        lateinit var feedsprofileImage: ImageView
        lateinit var feedpostText: TextView
        lateinit var feedRecyclerView: RecyclerView
        lateinit var feedTime: TextView
        lateinit var feedshashColorView: View

        lateinit var reportReplyContainerFeed: LinearLayout
        lateinit var feedReport : ImageView
        lateinit var feedCardContainer: CardView
        lateinit var feedReplyOnFb: TextView
        lateinit var feedReplyPrivately: TextView

        init {
            if (type == TYPE_DIRECT_MESSAGE) {
                messageOnlyTitle =
                    itemView.findViewById(R.id.textView_chatRecyclerViewmessageonly_title)
                messageOnlyReport =
                    itemView.findViewById(R.id.imageView_chatRecyclerViewmessageonly_reportImage)
                messageOnlyProfileImage =
                    itemView.findViewById(R.id.imageView_chatRecyclerViewmessageonly_profileImage)
                // Both layouts use the same id for their nested message list.
                messageOnlyRecyclerView =
                    itemView.findViewById(R.id.recyclerView_inboxRecyclerView_message)
                messageOnlyReplyOnFb =
                    itemView.findViewById(R.id.textView_chatRecyclerViewmessageonly_replyOnFB)
                messageOnlyPrivateReply =
                    itemView.findViewById(R.id.textView_chatRecyclerViewmessageonly_replyPrivately)
                cardContainer =
                    itemView.findViewById(R.id.cardView_chatRecyclerViewmessageonly_maincontainer)
                reportReplyContainerMessageOnly =
                    itemView.findViewById(R.id.linearLayout_chatRecyclerViewmessageonly_replyContainer)
            } else {
                feedshashColorView =
                    itemView.findViewById(R.id.imageView_inboxrecycler_hashTagcolor)
                feedsprofileImage =
                    itemView.findViewById(R.id.imageView_inboxrecyclerView_profileImage)
                feedsProfileName =
                    itemView.findViewById(R.id.textView_inboxRecyclerView_profileName)
                feedTime = itemView.findViewById(R.id.textView_inboxRecyclerView_time)
                feedReport = itemView.findViewById(R.id.imageView_inboxRecyclerView_reportImage)
                feedpostText = itemView.findViewById(R.id.textView_inboxRecyclerView_postText)
                feedReplyOnFb = itemView.findViewById(R.id.textView_inboxRecyclerView_replyOnFB)
                feedReplyPrivately =
                    itemView.findViewById(R.id.textView_inboxRecyclerView_replyPrivately)
                feedRecyclerView = itemView.findViewById(R.id.recyclerView_inboxRecyclerView_message)
                feedCardContainer =
                    itemView.findViewById(R.id.cardview_inboxrecycleritems_container)
                reportReplyContainerFeed =
                    itemView.findViewById(R.id.linearLayout_inboxrecyclerview_container)
            }

        }

    }


    /**
     * The viewType values come from getItemViewType, and each holder is created with the type
     * matching the layout it inflated.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        return if (viewType == TYPE_DIRECT_MESSAGE) {
            view =
                LayoutInflater.from(context)
                    .inflate(R.layout.chat_recyclerview_messageonly, parent, false)
            ViewHolder(view, TYPE_DIRECT_MESSAGE)
        } else {
            view = LayoutInflater.from(context)
                .inflate(R.layout.chat_recyclerview_feeds, parent, false)
            ViewHolder(view, TYPE_FEED_MESSAGE)

        }


    }

    /**
     * When the item is null, nothing is bound, so a recycled holder keeps showing its previous
     * content.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = getItem(position)

        if (item != null) {
            if (holder.itemViewType == TYPE_DIRECT_MESSAGE) {
                // When isChatOwner is true, the title and picture come from the message's own name
                // and image. Otherwise a fixed title and the signed-in user's picture from
                // sessionManager are shown.
                if (item.messageObject.isChatOwner) {
                    holder.messageOnlyTitle.text =
                        if (item.messageObject.name != null) context?.getString(R.string.message_for_user,
                            item.messageObject.name) else context?.getString(R.string.message_for_friend)
                    context?.let {
                        if (item.messageObject.image != null) {
                            requestManager.loadCircularImage(holder.messageOnlyProfileImage,
                                item.messageObject.image,
                                item.messageObject.p1,
                                item.messageObject.fbId)
                        } else {
                            // With no image on the message, nulls are passed, so what appears
                            // depends entirely on loadCircularImage.
                            requestManager.loadCircularImage(holder.messageOnlyProfileImage,
                                null,
                                null,
                                null)

                        }
                    }

                } else {
                    // With a null context, neither the title nor the image is set in this branch,
                    // so recycled values stay.
                    context?.let {
                        holder.messageOnlyTitle.text = it.getString(R.string.message_for_text)
                        requestManager.loadCircularImage(holder.messageOnlyProfileImage,
                            sessionManager.getUserData()?.userDetails?.profilePic,
                            sessionManager.getUserData()?.userDetails?.playerId,
                            (sessionManager.getUserData()?.userDetails?.fbId))
                    }
                }
                // A fresh ChatRecyclerMessageAdapter and layout manager are created on every bind,
                // built from the current messageObject.
                holder.messageOnlyRecyclerView.adapter =
                    ChatRecyclerMessageAdapter(requestManager, context, item.messageObject)
                holder.messageOnlyRecyclerView.layoutManager = LinearLayoutManager(context)
                // The reply/report row is hidden only while the listener runs synchronously with
                // the card. Anything the listener does to the card in that call sees it without
                // the row, and the row is shown again right after.
                holder.messageOnlyReplyOnFb.setOnClickListener {
                    holder.reportReplyContainerMessageOnly.visibility = View.GONE
                    listener.invoke(holder.cardContainer, FeedEvents.SHARE.event)
                    holder.reportReplyContainerMessageOnly.visibility = View.VISIBLE
                    // The analytics event is logged only for direct messages; the feed branch's
                    // share click does not log it.
                    analytics.logAnalyticsEvent("reply_on_fb", null)
                }
                holder.messageOnlyPrivateReply.setOnClickListener {
                    listener.invoke(item, FeedEvents.PRIVATE_REPLY.event)
                }
                // The popup is built on each tap and needs a non-null context. Delete and report
                // pass the whole item to the listener and return true to consume the click. Any
                // other menu id returns false.
                holder.messageOnlyReport.setOnClickListener { view ->
                    context?.let { ctx ->
                        val popupMenu = PopupMenu(ctx, view)
                        popupMenu.inflate(R.menu.inbox_options)
                        popupMenu.setOnMenuItemClickListener { menuitem ->
                            when (menuitem.itemId) {
                                R.id.inbox_options_delete -> {
                                    listener.invoke(item, FeedEvents.DELETE.event)
                                    true
                                }
                                R.id.inbox_options_report -> {
                                    listener.invoke(item, FeedEvents.REPORT.event)
                                    true
                                }
                                else -> {
                                    false
                                }
                            }
                        }
                        popupMenu.show()
                    }
                }
            } else {
                // A null feedTime clears the time text.
                holder.feedTime.text = item.messageObject.feedTime?.let {
                    // feedTime is converted to Long and formatted against the context.
                    formatDate(context, it.toLong())
                }
                holder.feedpostText.text = item.messageObject.feedText
                // Everything inside this block (picture, hashtag colour and name line) is skipped
                // when context is null, leaving the holder's recycled values.
                context?.let {
                    if (item.messageObject.isChatOwner) {
                        requestManager.loadCircularImage(holder.feedsprofileImage,
                            item.messageObject.image,
                            item.messageObject.p1,
                            item.messageObject.fbId)

                    } else {
                        requestManager.loadCircularImage(holder.feedsprofileImage,
                            sessionManager.getUserData()?.userDetails?.profilePic,
                            sessionManager.getUserData()?.userDetails?.playerId,
                            (sessionManager.getUserData()?.userDetails?.fbId))
                    }
                    // The hashtag is passed without "#" characters, or as null when absent, and
                    // getHashTagColor maps it to the strip colour.
                    holder.feedshashColorView.setBackgroundColor(getHashTagColor(it,
                        item.messageObject.hashtag?.replace("#", "")))
                    // The name line is chosen by owner flag, name and hashtag. For example, when
                    // isChatOwner is false and the hashtag is "#fun", the yourself_hashtag string
                    // gets "FUN". When isChatOwner is true, the name is null and there is no
                    // hashtag, friend_text is used. Every branch uppercases the hashtag and drops
                    // "#".
                    holder.feedsProfileName.text =
                        if (!item.messageObject.isChatOwner)
                            // isNullOrBlank already covers every null or empty case, so the
                            // non-short-circuit or with isNullOrEmpty gives the same result as
                            // isNullOrBlank alone.
                            if (item.messageObject.hashtag.isNullOrEmpty() or item.messageObject.hashtag.isNullOrBlank())
                                it.getString(R.string.yourself)
                            else
                                it.getString(R.string.yourself_hashtag,
                                    item.messageObject.hashtag?.toUpperCase()?.replace("#", ""))
                        else if (item.messageObject.name != null) {
                            if (item.messageObject.hashtag.isNullOrEmpty() or item.messageObject.hashtag.isNullOrBlank())
                                item.messageObject.name
                            else
                                it.getString(R.string.user_name_nonanon,
                                    item.messageObject.name,
                                    item.messageObject.hashtag?.toUpperCase()?.replace("#", ""))
                        } else {
                            if (item.messageObject.hashtag.isNullOrEmpty() or item.messageObject.hashtag.isNullOrBlank())
                                it.getString(R.string.friend_text)
                            else
                                it.getString(R.string.user_name_feeds,
                                    item.messageObject.hashtag?.toUpperCase()?.replace("#", ""))
                        }
                }
                // The feed layout's nested list is rebuilt per bind in the same way as in the
                // direct-message branch.
                holder.feedRecyclerView.adapter =
                    ChatRecyclerMessageAdapter(requestManager, context, item.messageObject)
                holder.feedRecyclerView.layoutManager = LinearLayoutManager(context)
                holder.feedReplyPrivately.setOnClickListener {
                    listener.invoke(item, FeedEvents.PRIVATE_REPLY.event)
                }
                // This hides the reply row around the share callback, as in the direct-message
                // branch, but logs no analytics event.
                holder.feedReplyOnFb.setOnClickListener {
                    holder.reportReplyContainerFeed.visibility = View.GONE
                    listener.invoke(holder.feedCardContainer, FeedEvents.SHARE.event)
                    holder.reportReplyContainerFeed.visibility = View.VISIBLE
                }
                // The menu and its listener callbacks match the direct-message report button
                // exactly.
                holder.feedReport.setOnClickListener { view ->
                    context?.let { ctx ->
                        val popupMenu = PopupMenu(ctx, view)
                        popupMenu.inflate(R.menu.inbox_options)
                        popupMenu.setOnMenuItemClickListener { menuitem ->
                            when (menuitem.itemId) {
                                R.id.inbox_options_delete -> {
                                    listener.invoke(item, FeedEvents.DELETE.event)
                                    true
                                }
                                R.id.inbox_options_report -> {
                                    listener.invoke(item, FeedEvents.REPORT.event)
                                    true
                                }
                                else -> {
                                    false
                                }
                            }
                        }
                        popupMenu.show()
                    }
                }
            }
        }
    }

    /**
     * The override is empty, so detaching a holder from the window triggers no work in this
     * adapter.
     */
    override fun onViewDetachedFromWindow(holder: ViewHolder) {

    }


}
