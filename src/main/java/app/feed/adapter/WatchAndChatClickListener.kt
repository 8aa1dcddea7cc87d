/*
 * Click handler for a watch-and-chat row that passes its VideoRoomData item to the holder's
 * adapter listener.
 */
package app.feed.adapter

import android.view.View
import app.video.dto.VideoRoomData

class WatchAndChatClickListener(
    val holder: FeedAdapter2.WatchAndChatHolder,
    val item:VideoRoomData
) : View.OnClickListener{

    override fun onClick(view: View?) {
        holder.adapter.listener(item)
    }

}
