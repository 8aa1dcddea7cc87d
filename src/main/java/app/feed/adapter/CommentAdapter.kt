/*
 * Displays a paged list of comments, inflating item_comment for each row and filling in the name,
 * comment text, relative time and avatar from a CommentItem. On each bind the comment's userId is
 * compared with the logged-in user's id from ServiceLocator's session component. The options
 * button always forwards that ownership flag to CommentOptionListener, while avatar clicks are
 * forwarded only for other users' comments. PagedListAdapter uses CommentDiffCallback to compare
 * items when a new paged list is submitted.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.feed.dto.CommentItem
import com.bumptech.glide.Glide
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.loadUserImageWithContext
import com.velvitix.android.utils_new.showFeedTime
import kotlinx.android.extensions.LayoutContainer

/**
 * The listener is supplied by the host and receives every click from the rows; the context is used
 * only to inflate rows.
 */
class CommentAdapter(
    private val context: Context, private val onCommentOptionClickListener: CommentOptionListener
) : PagedListAdapter<CommentItem, CommentAdapter.CommentViewHolder>(CommentDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false)
        return CommentViewHolder(view)
    }

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val data = getItem(position) as CommentItem
        val binding = holder.containerView

        // With no onboarding data or user id, the fallback "-1" is used, so a comment counts as
        // the user's own only if its userId is also "-1".
        val loggedInUserId =
            ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: "-1"

        // The listener is reset on every bind and captures this row's data, so a recycled holder
        // reports the comment it currently shows.
        binding.findViewById<AppCompatImageView>(R.id.bt_options).setOnClickListener {
            onCommentOptionClickListener.onOptionsClick(it, data, data.userId == loggedInUserId)
        }

        binding.findViewById<TextView>(R.id.tv_name).text = data.name
        binding.findViewById<TextView>(R.id.tv_comment).text = data.commentText

        // Keeps the text after the first "profile_" marker, so "a/profile_b.jpg" becomes "b.jpg".
        // With no marker the suffix is empty and only the avatar prefix is loaded.
        val fullImageUrl =
            if (data.image.contains("profile_")) data.image.split("profile_")[1] else ""

        // The image URL is the session's avatarImage50 prefix plus the suffix above; a fixed
        // signature string is used when the session has none.
        binding.context?.let { viewContext ->
            Glide.with(viewContext).loadUserImageWithContext(
                binding.findViewById<AppCompatImageView>(R.id.image_comment),
                "${ServiceLocator.sessionComponent.checkAppVersion?.avatarImage50}$fullImageUrl",
                R.drawable.ic_placeholder_profile,
                ServiceLocator.sessionComponent.glideSignature ?: "c_t",
                viewContext
            )
        }

        binding.findViewById<TextView>(R.id.tv_time).text = binding.context.showFeedTime(data.time)
        // Tapping the avatar on your own comment does nothing; other users' comments report the
        // click.
        binding.findViewById<AppCompatImageView>(R.id.image_comment).setOnClickListener {
            if (data.userId != loggedInUserId) {
                onCommentOptionClickListener.onCommentClick(it, data)
            }
        }
    }

    /**
     * The holder keeps only the inflated root, so each bind looks its views up again with
     * findViewById.
     */
    class CommentViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer

    /**
     * ifOwnComment carries the userId comparison made during binding, letting the host offer
     * different options for its own comments.
     */
    interface CommentOptionListener {
        fun onOptionsClick(it: View, commentItem: CommentItem, ifOwnComment: Boolean)
        fun onCommentClick(it: View, commentItem: CommentItem)
    }

    class CommentDiffCallback : DiffUtil.ItemCallback<CommentItem>() {
        override fun areItemsTheSame(oldItem: CommentItem, newItem: CommentItem): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: CommentItem, newItem: CommentItem): Boolean {
            return oldItem.commentId == newItem.commentId
        }
    }
}
