package app.chat

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import app.start.AppLaunch
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velvitix.android.R

/** The chats tab of the main screen. */
object ChatScreen {

    /** Launches the app and opens the chats tab; answers the main screen. */
    fun open(): Activity {
        val main = AppLaunch.start()
        main.findViewById<BottomNavigationView>(R.id.mainActivity_bottomNavigation_navigation).selectedItemId = R.id.action_chat
        AppLaunch.settle()
        return main
    }

    /** The inbox list of the chats tab. */
    fun inbox(main: Activity): RecyclerView = main.findViewById(R.id.recyclerViewChatFragment)
}
