/*
 * On tap, opens the options popup for a feed row. Delete is shown only to the item's creator and
 * report only to others, and the choice is wired to MenuItemClickListener.
 */
package app.feed.adapter

import android.view.View
import androidx.appcompat.widget.PopupMenu
import app.feed.list.FeedItem
import com.velvitix.android.R

internal class MoreOptionsListener(val adapter: NewFeedAdapter, val feedItem: FeedItem) : View.OnClickListener {
    override fun onClick(v: View) {

        // The adapter's context must be non-null at tap time, since the !! throws otherwise.
        val popup = PopupMenu(adapter.context!!,v)

        popup.inflate(R.menu.feed_options)

        popup.menu.findItem(R.id.feed_options_delete).setVisible(feedItem.creator)
        popup.menu.findItem(R.id.feed_options_report).setVisible(!feedItem.creator)

        popup.setOnMenuItemClickListener(MenuItemClickListener(popup,this))
        popup.show()
    }

}
