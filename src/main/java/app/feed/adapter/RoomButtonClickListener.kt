/*
 * Forwards a click to the adapter's roomClicked callback with the room it holds.
 */
package app.feed.adapter

import android.view.View
import app.network.room.RoomsData

internal class RoomButtonClickListener(
    private val roomAdapter: RoomAdapter,
    private val room: RoomsData
) : View.OnClickListener {

    override fun onClick(v: View) {
        roomAdapter.roomClicked.invoke(room)
    }
}
