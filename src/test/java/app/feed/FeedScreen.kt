package app.feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.start.AppLaunch
import app.start.signUp
import app.start.newUser
import backend.Backend
import backend.Feed
import backend.User
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velvitix.android.R

/** The feed tab of a signed-in user, showing one story of another user. */
object FeedScreen {

    /** Signs "ana" in, has [author] post a story, launches the app and opens the feed tab; answers the feed's list. */
    fun open(server: Backend, author: User): RecyclerView {
        server.signUp("ana", gender = "MALE")
        server.store.feeds["f1"] = Feed("f1", author.id, "feeling", "Sunny day", null, null, null, "#ffcc00", null, 0)
        val main = AppLaunch.start()
        main.findViewById<BottomNavigationView>(R.id.mainActivity_bottomNavigation_navigation).selectedItemId = R.id.action_feed
        AppLaunch.settle()
        return main.findViewById(R.id.recyclerView_feedNewFrag_recycler)
    }

    /** The item view of the list's first entry. */
    fun first(list: RecyclerView): View = list.findViewHolderForAdapterPosition(0)!!.itemView
}
