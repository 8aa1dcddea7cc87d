package app.feed.adapter

import android.view.View
import app.network.room.RoomsData

/**
 * Passes the room it was built with to roomAdapter.roomClicked on every click.
 */
internal class RoomItemClickListener(
    private val roomAdapter: RoomAdapter,
    private val room: RoomsData
) : View.OnClickListener {

    override fun onClick(v: View) {
        roomAdapter.roomClicked.invoke(room)
    }
}
