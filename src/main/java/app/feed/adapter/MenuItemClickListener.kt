/*
 * Sends the choice made in a feed row's options popup to the adapter's listener as a delete or
 * report event for that row's item, and dismisses the popup in every branch.
 */
package app.feed.adapter

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import com.velvitix.android.R
import com.velvitix.android.utils_new.chatevents.PostAction

internal class MenuItemClickListener(private val menu: PopupMenu,private val moreOptions: MoreOptionsListener) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {

        return when (item.itemId) {
            R.id.feed_options_delete -> {
                moreOptions.adapter.listener(
                    moreOptions.feedItem,
                    PostAction.DELETE.event
                )
                menu.dismiss()
                true
            }
            R.id.feed_options_report -> {
                moreOptions.adapter.listener(
                    moreOptions.feedItem,
                    PostAction.REPORT.event
                )
                menu.dismiss()
                true
            }
            else -> {
                // Returning false marks any other menu item as not handled.
                menu.dismiss()
                false
            }
        }
    }
}
