/*
 * Binds paged chat summaries into list rows: each row shows an avatar or blurred picture, first
 * name, last message or attachment label, time and unread badge. Taps go to the listener callback,
 * and long-press end/delete choices go to onLongPressListener. ChatDiffCallback decides which rows
 * the differ treats as changed when new data arrives. The init block uses reflection to swap the
 * main-thread executor of the PagedListAdapter differ for one that posts through a handler from
 * createHandler. A null context leaves images, times, colours and the long-press dialog untouched
 * while names, previews and badges are still set.
 */
package app.feed.adapter

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.velvitix.android.R
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.formatTimestamp
import com.velvitix.android.utils_new.getFirstName
import com.velvitix.android.utils_new.loadUserImageWithContext
import com.velvitix.android.utils_new.chatevents.ChatEndEvent
import java.lang.reflect.InvocationTargetException
import java.net.URLEncoder
import java.util.concurrent.Executor

class ChatListAdapter(
        val requestManager: RequestManager,
        val context : Context?,
        val listener: (chatModel: ChatFriendsModel) -> Unit,
        val onLongPressListener: (chatModel : ChatFriendsModel,chatEndEvent : String) -> Unit)
    : ThrottledListAdapter<ChatFriendsModel, ChatListAdapter.ChatViewHolder>(ChatDiffCallback()) {

    /**
     * Rows count as the same item only when the two models compare equal with ==, and as having
     * the same contents when their matchId values match.
     */
    class ChatDiffCallback : DiffUtil.ItemCallback<ChatFriendsModel>() {

        override fun areItemsTheSame(oldItem: ChatFriendsModel, newItem: ChatFriendsModel): Boolean =
                oldItem == newItem

        override fun areContentsTheSame(oldItem: ChatFriendsModel, newItem: ChatFriendsModel): Boolean =
                oldItem.matchId == newItem.matchId
    }

    init {
        // replace the paged list differ's executor with one that posts to the main thread
        try {
            // Reads field "mDiffer" of PagedListAdapter as its AsyncPagedListDiffer, then overwrites
            // field "mMainThreadExecutor" of that differ with the executor below. If a field is missing or has
            // another type, the exception is printed and the adapter keeps its default.
            val mDiffer = PagedListAdapter::class.java.getDeclaredField("mDiffer")
            val excecuter = AsyncPagedListDiffer::class.java.getDeclaredField("mMainThreadExecutor")
            mDiffer.isAccessible = true
            excecuter.isAccessible = true
            val listDiffer = mDiffer.get(this) as AsyncPagedListDiffer<*>
            // Every runnable the differ hands over is posted to the handler instead of being run
            // in place, so it runs on a later turn of the main looper even when execute is already
            // called on the main thread. Exceptions from the runnable or from posting are printed
            // and swallowed.
            excecuter.set(listDiffer, object : Executor {
                // Created once, when the executor object is built during adapter construction.
                private val handler: Handler = createHandler(Looper.getMainLooper())

                override fun execute(runnable: Runnable?) {
                    try {
                        handler.post(object : Runnable {
                            override fun run() {
                                try {
                                    if (runnable != null) {
                                        runnable.run()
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
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Returns an asynchronous handler where one can be made: on API 28 and above through
     * Handler.createAsync, and on API 21 to 27 through a non-public constructor. Messages from an
     * asynchronous handler are not held back by the looper's synchronization barriers. Below API
     * 21 a plain handler is used.
     */
    private fun createHandler(looper: Looper): Handler {
        val handler: Handler
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            handler = Handler.createAsync(looper)
        } else if (Build.VERSION.SDK_INT >= 21) {
            // async handler through the hidden constructor
            try {
                val ctor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    java.lang.Boolean.TYPE
                )
                // The null callback leaves dispatch to the handler itself, and true requests
                // asynchronous messages.
                handler = ctor.newInstance(looper, null, true)
            } catch (e: InvocationTargetException) {
                // Each of these four reflection failures falls back to an ordinary synchronous
                // handler on the same looper.
                return Handler(looper)
            } catch (e: IllegalAccessException) {
                return Handler(looper)
            } catch (e: InstantiationException) {
                return Handler(looper)
            } catch (e: NoSuchMethodException) {
                return Handler(looper)
            }

        } else {
            handler = Handler(looper)
        }

        return handler
    }

    /**
     * getItem may return null for a position whose data isn't loaded yet, and such a row keeps
     * whatever it showed before. A NullPointerException thrown during binding is swallowed, so the
     * row may be left partly updated.
     */
    override fun onBindViewHolder(viewHolder: ChatViewHolder, position: Int) {
        try {
            val chatModel: ChatFriendsModel? = getItem(position)
            chatModel?.let { viewHolder.bind(chatModel, position) }
        }
        catch (e:NullPointerException){
            // ignored
        }
    }

    /**
     * Inflating with attachToRoot false lets the RecyclerView add the view itself while still
     * applying the parent's layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.chat_listing_item, parent, false)
        return ChatViewHolder(view)
    }

    inner class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Every view's text, visibility, colour and listener is set on each call, in every branch,
         * because holders are recycled and would otherwise keep values from an earlier chat.
         * position is used only to style the first row differently.
         */
        fun bind(chatModel: ChatFriendsModel,position: Int) {
            val chatPersonImage : AppCompatImageView = itemView.findViewById(R.id.chat_person_image)
            context?.let { ctx->

                    if (chatModel.photoRevealed == true) {
                        // The URL is the revealed-avatar base from checkAppVersion followed by the
                        // UTF-8 URL-encoded channelId, with default_user as the fallback drawable.
                        // updatedTime is passed along to the loader.
                        requestManager.loadUserImageWithContext(
                            chatPersonImage,
                            ServiceLocator.sessionComponent.checkAppVersion?.avatarImage50 + URLEncoder.encode(
                                chatModel.channelId,
                                "UTF-8")
                            , R.drawable.default_user, chatModel.updatedTime, ctx
                        )
                    } else
                        requestManager.loadUserImageWithContext(
                            chatPersonImage,
                            ServiceLocator.sessionComponent.checkAppVersion?.blurPic40 + URLEncoder.encode(
                                chatModel.channelId,
                                "UTF-8")
                            , R.drawable.default_user, chatModel.updatedTime, ctx
                        )


            }

            val tv_chatName : TextView = itemView.findViewById(R.id.textViewChatUserName)
            val tv_chatDetail : TextView = itemView.findViewById(R.id.textViewDetailChattext)
            val tv_chatTime : TextView = itemView.findViewById(R.id.textViewChatTime)
            val unreadCountTxt : TextView = itemView.findViewById(R.id.textView_chatListingItem_unreadCount)
            val parent_layout : ConstraintLayout = itemView.findViewById(R.id.constraintLayout_chatNowFrag_parent)
            val ivAttachmentType : ImageView = itemView.findViewById(R.id.iv_attachment_type)
            // Background colours are reset to transparent on every bind.
            tv_chatDetail.setBackgroundColor(Color.TRANSPARENT)

            tv_chatName.setBackgroundColor(Color.TRANSPARENT)
            tv_chatName.text = chatModel.name.getFirstName()
            // Null text, from a null lastChatTime or a null context, clears the time view.
            val value = chatModel.lastChatTime?.let {
                context?.let { context -> formatTimestamp(it, context) }
            }
            tv_chatTime.text =  value
            // Reattached on every bind, so a tap reports the model currently shown rather than one
            // an earlier bind of this holder used.
            parent_layout.setOnClickListener {
                listener.invoke(chatModel)
            }

            // chat cleared after the last message
            if (chatModel.clearTime ?: -1L >= chatModel.lastChatTime ?: 0L) {
                // The branch is taken when (clearTime ?: -1) >= (lastChatTime ?: 0). For example,
                // clearTime 500 with lastChatTime 500 counts as cleared, while a null clearTime
                // gives -1 and never does for non-negative times. A cleared row hides the icon,
                // blanks the preview and shows the clear time in place of the last message time.
                ivAttachmentType.visibility = GONE
                tv_chatDetail.text = ""
                val value= chatModel.clearTime?.let { context?.let { mcontext->formatTimestamp(it, mcontext) } }
                tv_chatTime.text = value

            }
            else{

                // Types 1 and 13 show the image icon and label, 2 and 10 the audio ones, and 12
                // the coins ones. Each shows a fixed word instead of the message text.
                if (chatModel.attachmentType != null){
                    when (chatModel.attachmentType) {
                        1, 13 -> {
                            ivAttachmentType.visibility = VISIBLE
                            ivAttachmentType.setBackgroundResource(R.drawable.ic_image)
                            tv_chatDetail.text =" image "
                        }
                        2, 10 -> {
                            ivAttachmentType.visibility = VISIBLE
                            ivAttachmentType.setBackgroundResource(R.drawable.ic_audio_message)
                            tv_chatDetail.text =" audio "
                        }
                        12 -> {
                            ivAttachmentType.visibility = VISIBLE
                            ivAttachmentType.setBackgroundResource(R.drawable.ic_coins_message)
                            tv_chatDetail.text = " Coins "
                        }
                        else -> {
                            ivAttachmentType.visibility = GONE
                            // Any other attachment type falls back to the plain last message, like
                            // a null type.
                            tv_chatDetail.text = chatModel.lastMessage
                        }
                    }

                }
                else{
                    ivAttachmentType.visibility = GONE
                    tv_chatDetail.text = chatModel.lastMessage
                }

            }

           // A non-zero count turns the time accent-coloured and shows the number in the badge.
           // Zero greys the time and hides the badge.
           if (chatModel.unReadMessageCount != 0  ){
               context?.resources?.let { tv_chatTime.setTextColor(it.getColor(R.color.colorAccent)) }
               unreadCountTxt.visibility = VISIBLE
               unreadCountTxt.text = "${chatModel.unReadMessageCount}"
           }else{
               context?.resources?.let { tv_chatTime.setTextColor(it.getColor(R.color._7777)) }
               unreadCountTxt.visibility = GONE
           }

            // Only the first row gets the drawable backgrounds. matchStatus 8 or 9 selects the
            // read variant there, and white_dark on the other rows.
            if (position == 0) {
               if (chatModel.matchStatus == 9 || chatModel.matchStatus == 8){
                   parent_layout.setBackgroundResource(R.drawable.chat_now_frag_recycler_backround_read)
               }
                else
                   parent_layout.setBackgroundResource(R.drawable.chat_now_frag_recycler_background)

            } else {

                if (chatModel.matchStatus == 9 || chatModel.matchStatus == 8){
                    parent_layout.setBackgroundResource(R.color.white_dark)
                }

                else
                   parent_layout.setBackgroundResource(android.R.color.white)
            }

            // The dialog offers a single item, and choosing it passes the model and a ChatEndEvent
            // string to onLongPressListener. Without a context no dialog appears, but the long
            // click is still consumed.
            parent_layout.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    context?.let {ctx->
                        val dialogBuilder = AlertDialog.Builder(ctx)
                        // matchStatus 1 or 2 offers only the end choice, and every other status,
                        // null included, offers only delete.
                        if (chatModel.matchStatus ==1 || chatModel.matchStatus ==2){
                            dialogBuilder.setItems(arrayOf(ctx.getString(R.string.end))) { _, _ ->
                                onLongPressListener.invoke(
                                    chatModel,
                                    ChatEndEvent.END.event
                                )
                            }
                        }else{
                            dialogBuilder.setItems(arrayOf(ctx.getString(R.string.delete))) { _, _ ->
                                onLongPressListener.invoke(
                                    chatModel,
                                    ChatEndEvent.DELETE.event
                                )
                            }
                        }
                        dialogBuilder.create()
                        dialogBuilder.show()
                    }


                    return true // consume the long click
                }
            })

        }
    }
}
