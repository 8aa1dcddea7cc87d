/*
 * Renders NotificationItem rows in two layouts, chosen per item from its notificationType: follow
 * notifications get a follow button, and all others get a multi-function button that is shown or
 * hidden. As a ListAdapter, it receives items through submitted lists compared by
 * NotificationDiffCallback. Both holders build an avatar URL from the item's image field and
 * session data, load it with Glide, and colour the message black and the trailing timestamp grey.
 * Taps are not acted on here: each button passes the item and a NotificationType event code to the
 * caller's onViewClick lambda.
 */
package app.feed.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.feed.dto.NotificationItem
import com.bumptech.glide.Glide
import com.velvitix.android.R
import com.velvitix.android.utils_new.formatNotificationTime
import com.velvitix.android.utils_new.loadUserImageWithContext
import com.velvitix.android.utils_new.ServiceLocator.sessionComponent
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_follow_notification.view.*
import kotlinx.android.synthetic.main.item_notifications.*

class NotificationAdapter(
    private val context: Context,
    val onViewClick: (NotificationItem, Int) -> Unit
) :
    ListAdapter<NotificationItem, RecyclerView.ViewHolder>(NotificationDiffCallback()) {

    // These view type ids are returned by getItemViewType and switched on in onCreateViewHolder
    // and onBindViewHolder. All three must agree, because onBindViewHolder casts the holder
    // according to this id.
    companion object {
        private const val VIEW_TYPE_FOLLOW = 0
        private const val VIEW_TYPE_OTHERS = 1
    }

    // These codes are passed as the second argument of onViewClick so the caller can tell which
    // button fired. Code 1 comes from the multi-function button on feed, comment or like rows, 3
    // from the same button on reply rows, and 2 from the follow button.
    enum class NotificationType(val event: Int) {
        STORY(1),
        FOLLOW(2),
        REQUEST(3)
    }

    override fun getItemViewType(position: Int): Int {
        // The match ignores case, so "follow" and "FOLLOW" both pick the follow layout. A null
        // notificationType compares as false and falls to the general layout, as does any other
        // text such as "follow_request".
        return if (getItem(position)?.notificationType.equals("follow", true)) {
            VIEW_TYPE_FOLLOW
        } else {
            VIEW_TYPE_OTHERS
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        getItem(position)?.let { notificationItem ->
            when (holder.itemViewType) {
                VIEW_TYPE_FOLLOW -> {
                    // The cast holds because RecyclerView gives each position a holder that
                    // onCreateViewHolder made for the same view type.
                    val followHolder = holder as FollowNotificationViewHolder
                    followHolder.bind(notificationItem)
                }

                else -> {
                    val notificationsHolder = holder as NotificationViewHolder
                    notificationsHolder.bind(notificationItem)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Inflates with the adapter's context rather than the parent's. The layout chosen here
            // decides which holder the row gets, and so which cast onBindViewHolder applies.
            VIEW_TYPE_FOLLOW -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_follow_notification, parent, false)
                FollowNotificationViewHolder(view)
            }

            else -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_notifications, parent, false)
                NotificationViewHolder(view)
            }
        }
    }

    // Binds every non-follow row. LayoutContainer lets synthetic ids such as image_notification
    // resolve against containerView.
    inner class NotificationViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(
            notification: NotificationItem
        ) {
            with(containerView) {
                var userProfileId: String?
                notification.image?.let {
                    // Takes the text after the first "profile_" marker as the id appended to the
                    // avatarImage50 base, so "a/profile_42" gives "42". An image without the
                    // marker gives an empty id, so only the base is requested. A null image skips
                    // the load entirely.
                    userProfileId = if (it.contains("profile_")) {
                        it.split("profile_")[1]
                    } else {
                        ""
                    }
                    // Here context is the View's own context from with(containerView). The Glide
                    // signature falls back to "c_t" when the session has none.
                    context?.let { context ->
                        Glide.with(context).loadUserImageWithContext(
                            image_notification,
                            "${sessionComponent.checkAppVersion?.avatarImage50}${userProfileId}",
                            R.drawable.ic_placeholder_profile,
                            sessionComponent.glideSignature ?: "c_t",
                            context
                        )
                    }
                }
                // A missing msgTime is formatted as 0L rather than skipped.
                val notificationTime =
                    context?.formatNotificationTime(notification.msgTime ?: 0L)
                notification.message?.apply {
                    val userNameTimeString = "$this $notificationTime"
                    val spannableString = SpannableString(userNameTimeString)
                    // The span ranges rely on the single space in userNameTimeString. For the
                    // message "liked your post" (15 chars), black covers 0 to 15, the space sits
                    // at 15, and grey covers 16 to the end. A null message leaves
                    // text_notification unchanged.
                    spannableString.setSpan(
                        ForegroundColorSpan(Color.BLACK), 0, this.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // Set the color of the timestamp to grey
                    spannableString.setSpan(
                        ForegroundColorSpan(Color.parseColor("#777777")), this.length + 1,
                        spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    text_notification.text = spannableString
                }

                // The msgType checks win over the "reply" check. A row matching neither hides the
                // button, so no listener from an earlier bind can fire.
                if (notification.msgType?.contains("following_feed") == true
                    || notification.msgType?.contains("comment") == true
                    || notification.msgType?.contains("like") == true
                ) {
                    btn_multi_function.visibility = View.VISIBLE
                    btn_multi_function.setOnClickListener {
                        // Each bind that shows the button sets a new listener, so a tap reports
                        // the item this row currently shows.
                        onViewClick(notification, NotificationType.STORY.event)
                    }
                } else if (notification.notificationType?.contains("reply") == true) {
                    btn_multi_function.visibility = View.VISIBLE
                    btn_multi_function.setOnClickListener {
                        onViewClick(notification, NotificationType.REQUEST.event)
                    }
                } else {
                    btn_multi_function.visibility = View.GONE
                }
            }
        }
    }

    // Binds follow rows. Avatar and message handling match NotificationViewHolder; only the button
    // logic differs.
    inner class FollowNotificationViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(
            notification: NotificationItem
        ) {
            with(containerView) {
                var userProfileId: String?
                notification.image?.let {
                    userProfileId = if (it.contains("profile_")) {
                        it.split("profile_")[1]
                    } else {
                        ""
                    }
                    context?.let { context ->
                        Glide.with(context).loadUserImageWithContext(
                            image_notification,
                            "${sessionComponent.checkAppVersion?.avatarImage50}${userProfileId}",
                            R.drawable.ic_placeholder_profile,
                            sessionComponent.glideSignature ?: "c_t",
                            context
                        )
                    }
                }

                val notificationTime = context?.formatNotificationTime(notification.msgTime ?: 0L)
                notification.message?.apply {
                    val userNameTimeString = "$this $notificationTime"
                    val spannableString = SpannableString(userNameTimeString)
                    spannableString.setSpan(
                        ForegroundColorSpan(Color.BLACK), 0, this.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // Set the color of the timestamp to grey
                    spannableString.setSpan(
                        ForegroundColorSpan(Color.parseColor("#777777")), this.length + 1,
                        spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    text_notification.text = spannableString
                }

                // The label and the selected state are both set on every bind, so a recycled row
                // shows this item's follow state and not the previous item's.
                if (notification.isFollow) {
                    btn_follow_button.text = context?.getString(R.string.following)
                } else {
                    btn_follow_button.text = context?.getString(R.string.follow)
                }
                btn_follow_button.isSelected = notification.isFollow
                // The button changes neither isFollow nor its own label. The caller gets FOLLOW's
                // code, and any change in what the row shows must arrive as new data bound again.
                btn_follow_button.setOnClickListener {
                    onViewClick(notification, NotificationType.FOLLOW.event)
                }
            }
        }
    }

    // Decides which rows DiffUtil treats as the same item, and which as unchanged, when a new list
    // is submitted.
    class NotificationDiffCallback : DiffUtil.ItemCallback<NotificationItem>() {

        override fun areItemsTheSame(
            oldItem: NotificationItem, newItem: NotificationItem
        ) = oldItem == newItem

        override fun areContentsTheSame(
            oldItem: NotificationItem, newItem: NotificationItem
        ) = oldItem.id == newItem.id
    }
}
