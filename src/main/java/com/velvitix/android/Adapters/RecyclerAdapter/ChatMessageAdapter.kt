/*
 * Shows a paged chat conversation as a RecyclerView list with eight row kinds: own and other text
 * messages, question-and-answer rows for each side, feed rows, a photo-reveal row, a
 * topic-to-discuss row and one date header. getItemViewType picks each row's kind from the
 * message's attachmentType, sender and isCom flag, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder hands the message to that holder's bindItem. The header is an extra
 * row with no message behind it, which getItemCount appends after the paged items. Several holders
 * read the selected chat friend and app settings from sessionManager rather than from the message,
 * so those rows depend on that session state at bind time. At construction the paging differ is
 * rewired through reflection so that it delivers its results through an asynchronous main-thread
 * handler.
 */
package com.velvitix.android.Adapters.RecyclerAdapter

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.velvitix.android.R
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.Utils.loadImage
import com.velvitix.android.Utils.loadCircularImage
import com.velvitix.android.Utils.showTime
import com.velvitix.android.Utils.setCustomDrawable
import com.velvitix.android.Utils.Enum.ChatEvents
import com.velvitix.android.data.remote.chat.Message

import java.lang.reflect.InvocationTargetException
import java.net.URLEncoder
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * bookmarkListener receives a message and an event string, and only self messages call it, when
 * their container is tapped. context may be null; rows that build text from string resources or
 * showTime then get null text, which the TextView shows as empty.
 */
class ChatMessageAdapter (val requestManager: RequestManager, val context: Context? ,val bookmarkListener:(msg:Message,event:String)->Unit):
    MyPagedListAdapter<Message, RecyclerView.ViewHolder>(MessageDiffCallBack()){
    /**
     * These are view-type codes returned by getItemViewType and are separate from the message
     * attachmentType codes; for example, attachmentType 7 maps to TYPE_FEED, which is 4.
     */
    companion object{
        const val MESSAGE_SELF=0
        const val MESSAGE_OTHER=1
        const val HEADER_DATE=2
        const val TYPE_QNA_SELF=3
        const val TYPE_FEED=4
        const val REVEAL_PROFILE=5
        const val TYPE_QNA_OTHER=6
        const val TYPE_TOPIC_TO_DISCUSS=7

    }

    init {
        // Swap the differ's main thread executor for one that posts to an async main-looper handler
        try {
            // Both fields are looked up on the declared library classes. A failure here, such as a
            // missing field or a failed cast, lands in the catch below and leaves the differ's
            // default executor in place.
            val mDiffer = PagedListAdapter::class.java.getDeclaredField("mDiffer")
            val mMainThreadExecutor = AsyncPagedListDiffer::class.java.getDeclaredField("mMainThreadExecutor")
            mDiffer.isAccessible = true
            mMainThreadExecutor.isAccessible = true
            // Reads this adapter's own differ instance, so the replacement executor affects only
            // this adapter.
            val differ = mDiffer.get(this) as AsyncPagedListDiffer<*>
            // Runs each command from the differ on the main looper. Each command is wrapped so
            // that an exception thrown while it runs is printed rather than propagated to the
            // looper.
            val foreGround = object : Executor {
                // Created once, when the executor object is built during init; createAsync chooses
                // how to build it according to the API level.
                val mHandler = createAsync(Looper.getMainLooper())

                override fun execute(command: Runnable?) {
                    try {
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
            }
            // The swap happens during construction, so every list submitted to this adapter
            // afterwards goes through the new executor.
            mMainThreadExecutor.set(differ, foreGround)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            TYPE_QNA_SELF -> {
                QnASelfViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.chat_recycler_qna_self_layout,parent,false))
            }
            TYPE_FEED -> {
                FeedViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.chat_recycler_feeds_layout,parent,false))
            }
            HEADER_DATE->{
                HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.message_header_layout,parent,false))
            }
            MESSAGE_SELF->{
                SelfViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.message_self_layout,parent,false))
            }
            MESSAGE_OTHER->{
                OtherViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.message_other_layout,parent,false))

            }
            TYPE_QNA_OTHER->{
                QnAOtherViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.chat_recycler_qna_other_layout,parent,false))
            }
            TYPE_TOPIC_TO_DISCUSS->{
                TopicToDiscussViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.message_topic_to_discuss_layout,parent,false))
            }
            else->{
                // Covers REVEAL_PROFILE and any other code, so an unexpected view type still gets
                // a reveal row.
                RevealViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.image_reveal_message_layout,parent,false))
            }

        }
    }


    /**
     * When the paged list is empty the count stays 0 and no header is shown. Otherwise one slot is
     * added after the last message for the date header: with 5 messages the count is 6 and
     * position 5 is the header.
     */
    override fun getItemCount(): Int {
        return if (super.getItemCount() == 0) super.getItemCount() else super.getItemCount() + 1
    }

    /**
     * Holders that show a message bind only when getItem returns a non-null item, as it does not
     * for a placeholder that has not loaded yet.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder.itemViewType){
            TYPE_FEED -> {
                getItem(position).let {
                    if (it != null) {
                        (holder as FeedViewHolder).bindItem(it)
                    }
                }
            }
            TYPE_QNA_SELF -> {
                getItem(position).let {
                    if (it != null) {
                        (holder as QnASelfViewHolder).bindItem(it)
                    }
                }
            }
            // The header has no message of its own, because its position is one past the paged
            // items, so getItem is not called for it here.
            HEADER_DATE->{
                (holder as HeaderViewHolder).bindItem()
            }
            MESSAGE_SELF->{
                getItem(position).let {
                    if (it != null) {
                        (holder as SelfViewHolder).bindItem(it)
                    }
                }
            }
            MESSAGE_OTHER->{
                getItem(position).let {
                    if (it != null) {
                        (holder as OtherViewHolder).bindItem(it)
                    }
                }
            }
            TYPE_QNA_OTHER->{
                getItem(position).let {
                    if (it != null) {
                        (holder as QnAOtherViewHolder).bindItem(it)
                    }
                }
            }
            TYPE_TOPIC_TO_DISCUSS->{
                getItem(position).let {
                    if (it != null) {
                        (holder as TopicToDiscussViewHolder).bindItem(it)
                    }
                }
            }
            // The item is only checked for null; the reveal row is filled from the session's
            // selected friend, not from the message.
            REVEAL_PROFILE->{
                getItem(position).let {
                    if (it != null) {
                        (holder as RevealViewHolder).bindItem()
                    }
                }
            }

        }
    }

    /**
     * Items match by id, and a matched item is redrawn only when equals reports a difference.
     */
    class MessageDiffCallBack:DiffUtil.ItemCallback<Message>(){
        override fun areItemsTheSame(oldItem: Message, newItem: Message): Boolean {
            return oldItem.id==newItem.id
        }

        override fun areContentsTheSame(oldItem: Message, newItem: Message): Boolean {
            return oldItem==newItem
        }
    }

    /**
     * The checks run in this order and the first match wins. The header test must stay first
     * because the header position has no paged item. An own message with isCom set becomes
     * MESSAGE_SELF, since the sender test comes before the isCom test.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position==itemCount-1->{
                HEADER_DATE
            }
            // Attachment types 5, 7 and 8 are decided before the sender check, so an own message
            // with attachmentType 5 or 7 still gets the reveal or feed row.
            getItem(position)?.attachmentType==5->{
                REVEAL_PROFILE
            }
            getItem(position)?.attachmentType==7->{
                TYPE_FEED
            }
            // Question-and-answer rows are split by sender, comparing senderId with the logged-in
            // user's playerId.
            getItem(position)?.attachmentType==8->{
                if(getItem(position)?.senderId == sessionManager.getUserData()?.userDetails?.playerId)
                    TYPE_QNA_SELF
                else TYPE_QNA_OTHER
            }
            getItem(position)?.senderId == sessionManager.getUserData()?.userDetails?.playerId->{
                MESSAGE_SELF
            }
            // Only messages from others with attachmentType other than 5, 7 or 8 reach this test.
            // Those with isCom true become topic rows, and all others are MESSAGE_OTHER.
            getItem(position)?.isCom == true->{
                TYPE_TOPIC_TO_DISCUSS
            } else->{
                MESSAGE_OTHER
            }

        }
    }

    /**
     * Shows the selected friend's picture and name, the match date and a hint above the message's
     * topic text. Everything except the body comes from sessionManager.
     */
    inner class TopicToDiscussViewHolder(itemView:View):RecyclerView.ViewHolder(itemView) {
        fun bindItem(message: Message){
            val selectedChatFriends = sessionManager.getSelectedChatFriends()
            if(selectedChatFriends != null){
                val profileImage = itemView.findViewById<ImageView>(R.id.imageView_imageTopicToDiscussLayout_profileImage)
                // The picture is clear when photoRevealed is true and blurred when it is false,
                // and both URLs end with the URL-encoded channelId. When photoRevealed is null, no
                // image is requested.
                sessionManager.getSelectedChatFriends()?.photoRevealed?.let { photoRevealed ->
                    if (photoRevealed)
                        loadCircularImage(requestManager, profileImage, sessionManager.getCheckAppVersion()?.thumbnailImage512 + URLEncoder.encode(sessionManager.getSelectedChatFriends()?.channelId,"UTF-8"), null, null)
                    else
                        loadCircularImage(requestManager, profileImage, sessionManager.getCheckAppVersion()?.blurPic40 + URLEncoder.encode(sessionManager.getSelectedChatFriends()?.channelId,"UTF-8"), null, null)
                }
                itemView.findViewById<TextView>(R.id.textView_imageTopicToDiscussLayout_reveal).text = selectedChatFriends.name

                val dateText = itemView.findViewById<TextView>(R.id.textView_messageHeaderLayout_date)
                // Match status 1 or 2 shows the date and its divider line and hides the hint; any
                // other status does the reverse, so these three checks must stay in agreement.
                if (selectedChatFriends.matchStatus != 1 && selectedChatFriends.matchStatus != 2)
                    dateText.visibility = View.GONE
                else
                    dateText.visibility = View.VISIBLE
                dateText.text = context?.let { showTime(selectedChatFriends.createdTime, it) }

                val dateLine = itemView.findViewById<View>(R.id.view_messageHeaderLayout_date)
                if (selectedChatFriends.matchStatus != 1 && selectedChatFriends.matchStatus != 2)
                    dateLine.visibility = View.GONE
                else
                    dateLine.visibility = View.VISIBLE

                val hint = itemView.findViewById<TextView>(R.id.textView_messageTopicToDiscussLayout_hint)
                if (selectedChatFriends.matchStatus != 1 && selectedChatFriends.matchStatus != 2)
                    hint.visibility = View.VISIBLE
                else
                    hint.visibility = View.GONE

                // An IndexOutOfBoundsException from building the span is caught, and the body text
                // is then not set.
                try {
                    val str = SpannableStringBuilder(message.body)
                    // This bolds the first 18 characters. A body shorter than 18 characters is
                    // bolded in full.
                    str.setSpan(StyleSpan(Typeface.BOLD), 0, minOf(18, str.length), Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    itemView.findViewById<TextView>(R.id.textView_messageTopicToDiscussLayout_bodyText).text = str
                }
                catch (error:IndexOutOfBoundsException){}
            }
        }
    }

    /**
     * Returns the whole hours between two millisecond timestamps, truncated toward zero. For
     * example, expiry 36,000,000 and created 9,000,000 give 27,000,000 ms, which is 7.5 hours and
     * is returned as "7".
     */
    fun convertToHours(expiryTime : Long, createdTime:Long) : String{
        val diff = expiryTime - createdTime
        return TimeUnit.MILLISECONDS.toHours(diff).toString()
    }

    /**
     * Builds a handler whose messages are asynchronous, so a synchronization barrier on the looper
     * does not hold them back. Where that cannot be done, it falls back to an ordinary handler.
     */
    private fun createAsync(looper: Looper): Handler {
        // API 28 and above offer createAsync publicly.
        if (Build.VERSION.SDK_INT >= 28) {
            return Handler.createAsync(looper)
        }
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                // On API 21 to 27, the Handler constructor that takes a Looper, a Callback and an
                // async flag is called reflectively, with a null callback and the flag set to
                // true.
                return Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                ).newInstance(looper, null, true)
            } catch (ignored: IllegalAccessException) {
            } catch (ignored: InstantiationException) {
            } catch (ignored: NoSuchMethodException) {
            } catch (e: InvocationTargetException) {
                // An InvocationTargetException returns a plain handler here; the other three
                // caught exceptions fall through to the plain handler below, which is also used
                // below API 21.
                return Handler(looper)
            }
        }
        return Handler(looper)
    }

    /**
     * Fills the trailing header row from the selected chat friend in sessionManager; binding is
     * skipped when no friend is selected.
     */
    inner class HeaderViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        fun bindItem(){
            val selectedChatFriends = sessionManager.getSelectedChatFriends()
            if(selectedChatFriends != null) {

                val imageContainer = itemView.findViewById<CardView>(R.id.cardView_messageHeaderLayout_imageContainer)
                // Match status 10 or 11 shows the friend's clear thumbnail, with default_user as
                // the fallback image; any other status hides the image card.
                if ((selectedChatFriends.matchStatus == 10) || (selectedChatFriends.matchStatus == 11)) {
                    imageContainer.visibility = View.VISIBLE

                    loadImage(
                        requestManager,
                        itemView.findViewById<ImageView>(R.id.imageView_messageHeaderLayout_profileImage),
                        sessionManager.getCheckAppVersion()?.thumbnailImage512 + URLEncoder.encode(
                            selectedChatFriends.channelId,
                            "UTF-8"
                        ),
                        R.drawable.default_user
                    )
                } else {
                    imageContainer.visibility = View.GONE

                }


                val feedRequestText = itemView.findViewById<TextView>(R.id.textView_messageHeaderLayout_feedrequestText)
                // Status 10 and 11 use different string resources with the same arguments: the
                // friend's name and the hours between createdTime and expirationTime, or "8" when
                // expirationTime is null.
                if((selectedChatFriends.matchStatus == 10)) {
                    feedRequestText.visibility = View.VISIBLE
                    feedRequestText.text =
                        context?.getString(
                            R.string.user_replied_to_your_story_reply_within_8_hours_to_chat_with_him,
                            selectedChatFriends.name,
                            selectedChatFriends.expirationTime?.let {
                                convertToHours(
                                    it,
                                    selectedChatFriends.createdTime
                                )
                            } ?: "8"
                        )
                } else if((selectedChatFriends.matchStatus == 11)) {
                    feedRequestText.visibility = View.VISIBLE
                    feedRequestText.text =
                        context?.getString(
                            R.string.answered_your_qustion_reply_within_8_hours_to_chat_with_him,
                            selectedChatFriends.name,
                            selectedChatFriends.expirationTime?.let {
                                convertToHours(
                                    it,
                                    selectedChatFriends.createdTime
                                )
                            } ?: "8"
                        )
                }else {
                    feedRequestText.visibility = View.GONE
                }
                // The date shown is the match's createdTime formatted by showTime, not the date of
                // any message.
                val dateText = itemView.findViewById<TextView>(R.id.textView_messageHeaderLayout_date)
                dateText.text = context?.let {
                    showTime(
                        selectedChatFriends.createdTime,
                        it
                    )
                }

                // itemCount - 2 is the last paged message, just before the header: with 5 messages
                // itemCount is 6 and this reads position 4. When that message has isCom set, the
                // header's date and divider are hidden.
                var prevData= getItem(itemCount-2)
                if(prevData != null && prevData.isCom){
                    dateText.visibility = View.GONE
                    itemView.findViewById<View>(R.id.view_messageHeaderLayout_date).visibility = View.GONE
                } else {
                    dateText.visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.view_messageHeaderLayout_date).visibility = View.VISIBLE
                }
            }
        }
    }

    inner class OtherViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        fun bindItem(message: Message){
            itemView.findViewById<TextView>(R.id.textView_messageOtherLayout_bodyText).text=message.body
        }
    }
    /**
     * Binds an own text message with a bookmark icon, a delivery status icon and a tap handler.
     */
    inner class SelfViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        fun bindItem(message: Message){
            itemView.findViewById<TextView>(R.id.textView_messageSelfLayout_bodyText).text=message.body
            val bookmark = itemView.findViewById<ImageView>(R.id.imageView_messageSelfLayout_bookmark)
            // A null bmark counts as not bookmarked.
            if (message.bmark==true)
                bookmark.setImageResource(R.drawable.ic_bookmarked)
            else
                bookmark.setImageResource(R.drawable.ic_bookmark)

            val status = itemView.findViewById<ImageView>(R.id.imageView_messageSelfLayout_status)
            // Status 1 shows the read icon; 0 and every other value, including null, show the sent
            // icon.
            when (message.msgStatus) {
                0 -> {
                    status.setImageResource(R.drawable.ic_message_sent)
                }
                1 -> {
                    status.setImageResource(R.drawable.ic_message_read)
                }
                else -> {
                    status.setImageResource(R.drawable.ic_message_sent)
                }
            }

            // The click listener is replaced on every bind, so a recycled view always reports the
            // message it currently shows, along with the BOOKMARK event string.
            itemView.findViewById<ConstraintLayout>(R.id.constraintLayout_messageSelfLayout_container).setOnClickListener {
                bookmarkListener(message,ChatEvents.BOOKMARK.event)
            }

        }
    }


    /**
     * Shows the selected friend's clear thumbnail and a reveal line with their name; the bound
     * message itself is not used.
     */
    inner class RevealViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        fun bindItem(){
            val selectedChatFriends = sessionManager.getSelectedChatFriends()
            if(selectedChatFriends!=null) {
                loadImage(
                    requestManager,
                    itemView.findViewById<ImageView>(R.id.imageView_imageRevealMessageLayout_profileImage),
                    sessionManager.getCheckAppVersion()?.thumbnailImage512 + URLEncoder.encode(
                        selectedChatFriends.channelId,
                        "UTF-8"
                    ),
                    R.drawable.default_user
                )
                itemView.findViewById<TextView>(R.id.textView_imageRevealMessageLayout_revealText).text =
                    context?.getString(
                        R.string.yay_photo_has_been_revealed_swipe_to_view_photos,
                        sessionManager.getSelectedChatFriends()?.name
                    )
            }
        }
    }

    /**
     * Shows another user's question from message.question and their answer from message.body.
     */
    inner class QnAOtherViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        fun bindItem(message: Message){

                itemView.findViewById<TextView>(R.id.textView_chatRecyclerQnALayout_questionText).text = message.question
                itemView.findViewById<TextView>(R.id.textView_chatRecyclerQnALayout_answerText).text = message.body
        }
    }

    /**
     * Uses the same fields as QnAOtherViewHolder, bound into the self layout's own views.
     */
    inner class QnASelfViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        fun bindItem(message: Message){
            itemView.findViewById<TextView>(R.id.textView_chatRecyclerQnASelfLayout_questionText).text=message.question
            itemView.findViewById<TextView>(R.id.textView_chatRecyclerQnASelfLayout_answerText).text=message.body
        }
    }

    /**
     * The question line is hidden when message.question is null or empty, and the body is always
     * shown.
     */
    inner class FeedViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        fun bindItem(message: Message){

            val questionText = itemView.findViewById<TextView>(R.id.textView_chatRecyclerFeedsLayout_questionText)
            if(message.question.isNullOrEmpty())
                questionText.visibility = View.GONE
            else {
                questionText.visibility = View.VISIBLE
                questionText.text = message.question
            }
            itemView.findViewById<TextView>(R.id.textView_chatRecyclerFeedsLayout_feedsText).text = message.body
            // The container's background is set by setCustomDrawable from the message's colorHex.
            setCustomDrawable(itemView.findViewById<ConstraintLayout>(R.id.constraintLayout_chatRecyclerFeedsLayout_parentContainer),message.colorHex,true)
        }
    }

}
