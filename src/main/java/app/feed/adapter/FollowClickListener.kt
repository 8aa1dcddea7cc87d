/*
 * Passes a follow button tap to the adapter's onFollowClick callback, with the item and the action
 * fixed when the row was bound.
 */
package app.feed.adapter

import android.view.View
import app.feed.list.FeedItem

internal class FollowClickListener(private val action: String, private val adapter: NewFeedAdapter, private val feedItem: FeedItem, private val view: View
) : View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.onFollowClick(feedItem, action)
    }

}
