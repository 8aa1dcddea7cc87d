/*
 * Shows friends from a paged list, loading each friend's picture and reporting row clicks and
 * image-load callbacks to the two listener lambdas. At construction it uses reflection to replace
 * the paging differ's main-thread executor with one that posts through a handler from
 * createHandler. That executor wraps every command in SafeRunnable, so an exception thrown while
 * applying list updates is printed rather than propagated. Binding tolerates not-yet-loaded rows
 * and NullPointerException by clearing the row's click listener, image and name.
 */
package app.feed.adapter

import android.content.Context
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.os.Build.VERSION_CODES.P
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.friends.model.Friend
import com.bumptech.glide.RequestManager
import com.velvitix.android.R
import com.velvitix.android.utils_new.loadFriendImage
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.Executor

/**
 * imageListener receives the string passed back by loadFriendImage along with the friend. listener
 * receives the friend whose row was clicked.
 */
class FriendsAdapter(private val requestManager: RequestManager, context: Context, val imageListener: (String, Friend) -> Unit, val listener: (Friend) -> Unit) : ThrottledListAdapter<Friend, FriendsAdapter.FriendViewHolder>(FriendsDiffCallback()) {

    init {
        // Swap the differ's main-thread executor for one posting through an async handler that swallows exceptions
        try {
            // Both fields are looked up by name. If lookup, access or the cast fails, the outer
            // catch prints the error and the default executor stays in place.
            val differField = PagedListAdapter::class.java.getDeclaredField("mDiffer")
            val executorField = AsyncPagedListDiffer::class.java.getDeclaredField("mMainThreadExecutor")
            differField.isAccessible = true
            executorField.isAccessible = true
            val differ = differField.get(this) as AsyncPagedListDiffer<*>
            executorField.set(differ, object : Executor {
                // One handler is created per replacement executor and is reused for every posted
                // command.
                private val handler: Handler = createHandler(Looper.getMainLooper())
                override fun execute(command: Runnable?) {
                    try {
                        // Wrapping the command means an exception inside it is printed on the main
                        // thread instead of ending the post.
                        handler.post(SafeRunnable(command))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createHandler(looper: Looper) : Handler {
        // From API 28, Handler.createAsync gives a handler whose messages are asynchronous.
        return if (SDK_INT >= P) {
            Handler.createAsync(looper)
        } else if (SDK_INT >= LOLLIPOP) {
            try {
                // Below API 28, the three-argument constructor is reached by reflection with async
                // = true. Any of the four caught failures falls through to the ordinary
                // synchronous Handler below.
                val ctor = Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.java)
                return ctor.newInstance(looper, null, true)
            } catch (ignored: IllegalAccessException) {
            } catch (ignored: InstantiationException) {
            } catch (ignored: NoSuchMethodException) {
            } catch (ignored: InvocationTargetException) {
            }
            Handler(looper)
        } else {
            Handler(looper)
        }
    }

    class FriendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profileImage = itemView.findViewById<AppCompatImageView>(R.id.imageView_friendsRecyclerItem_profileImage)
        val profileName = itemView.findViewById<TextView>(R.id.textView_friendsRecyclerItem_profileName)
        val mainContainer = itemView.findViewById<ConstraintLayout>(R.id.constraintLayout_friendsRecyclerItem_mainContainer)
    }

    class FriendsDiffCallback : DiffUtil.ItemCallback<Friend>() {
        /**
         * Rows are matched by id. Contents are then compared with full equality, so any changed
         * field rebinds the row.
         */
        override fun areItemsTheSame(oldItem: Friend, newItem: Friend): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Friend, newItem: Friend): Boolean {
            return oldItem == newItem
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.friendsrecycler_item, parent, false)
        return FriendViewHolder(view)
    }

    override fun onBindViewHolder(holder: FriendViewHolder, position: Int) {
        try {
            val friend = getItem(position)
            // A paged list can return null for positions that are not loaded yet, and such rows
            // are cleared.
            if (friend != null) {
                // A new listener is made on each bind and captures this friend, so a recycled
                // holder reports the friend it currently shows.
                holder.mainContainer.setOnClickListener(FriendClickListener(friend, this, holder))
                requestManager.loadFriendImage(holder.profileImage, friend) {
                    imageListener(it, friend)
                }
                holder.profileName.text = friend.name
            } else {
                holder.mainContainer.setOnClickListener(null)
                requestManager.clear(holder.profileImage)
                holder.profileName.text = null
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
            // Clear the row so a recycled item does not keep showing another friend's data.
            holder.mainContainer?.setOnClickListener(null)
            holder.profileImage?.let { requestManager.clear(it) }
            holder.profileName?.text = null
        }
    }

    class FriendClickListener(private val friend: Friend, private val adapter: FriendsAdapter, holder: FriendViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            adapter.listener(friend)
        }
    }

    /**
     * A null runnable does nothing when run. Any Exception it throws is printed and not rethrown.
     */
    class SafeRunnable(private val runnable: Runnable?) : Runnable {
        override fun run() {
            try {
                runnable?.run()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
