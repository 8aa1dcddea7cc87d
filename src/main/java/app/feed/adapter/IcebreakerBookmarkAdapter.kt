/*
 * Lists bookmarked icebreakers from a fixed list of BookMarkModel, showing each model's messageId
 * as the row text. Tapping the text passes the whole model to listener. The remove button appears
 * only for bookmarks whose type matches the Firestore user bookmark type, and it passes the
 * model's body to deletelistener. The adapter only reads the list and never changes it.
 */
package app.feed.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.BookMarkModel
import com.velvitix.android.R
import com.velvitix.android.utils_new.chatevents.BookmarkType

class IcebreakerBookmarkAdapter(
    val list: List<BookMarkModel>,
    val listener: (BookMarkModel) -> Unit,
    val deletelistener: (String) -> Unit
) : RecyclerView.Adapter<IcebreakerBookmarkAdapter.BookmarkViewHolder>() {

    class BookmarkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView = itemView.findViewById<TextView>(R.id.textView_itemBookmarkIcebreakers)
        val removeButton: AppCompatImageView = itemView.findViewById(R.id.imageView_itemBookmarkIcebreakers_remove)
    }

    override fun onBindViewHolder(holder: BookmarkViewHolder, position: Int) {
        // Both branches set the visibility, so a recycled row never keeps the remove button from
        // an earlier bookmark.
        if (list[position].bookMarkType == BookmarkType.FIRESTORE_USER_BOOKMARK.bookMarkType) {
            holder.removeButton.visibility = View.VISIBLE

        } else {
            holder.removeButton.visibility = View.GONE
        }
        holder.textView.apply {
            text = list[position].messageId
            setOnClickListener {
                // The click reads list[position] when it fires, using the position captured at
                // bind time.
                listener(list[position])
            }
        }
        holder.removeButton.apply {
            setOnClickListener {
                // Deletion is keyed by the bookmark's body, not by the messageId shown in the row.
                deletelistener(list[position].body)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookmarkViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_bookmark_icebreakers, parent, false)
        return BookmarkViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
