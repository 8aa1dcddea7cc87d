/*
 * Shows a paged list of Friend rows, each with a name, an image loaded through the injected Glide
 * RequestManager and a click handler that hands the friend to listener. When the adapter is built,
 * reflection reaches into the PagedListAdapter's AsyncPagedListDiffer and replaces its main-thread
 * executor with one that posts each task to an asynchronous main-looper Handler made by
 * createAsync. Rows whose item has not been loaded yet are reset so recycled views show nothing
 * stale.
 */
package com.velvitix.android.Adapters.RecyclerAdapter

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.velvitix.android.DataModels.GetGameFriends.Response.Friend
import com.velvitix.android.R
import com.velvitix.android.Utils.loadFriendImage

import java.lang.reflect.InvocationTargetException
import java.util.concurrent.Executor

class FriendsRecyclerAdapter(
    val requestManager: RequestManager,
    val context: Context?,
    val imageListener: (String, Friend?) -> Unit,
    val listener: (Friend?) -> Unit
) :
    MyPagedListAdapter<Friend, FriendsRecyclerAdapter.ViewHolder>(FriendsDiffCallback()) {
    // Replaces the differ's main-thread executor with one posting to an asynchronous handler
    init {
        // If the private fields are missing or cannot be set, or if building the handler throws
        // something createAsync does not catch, the stack trace is printed and the differ keeps
        // its own executor.
        try {
            val differField = PagedListAdapter::class.java.getDeclaredField("mDiffer")
            val fieldExecutor = AsyncPagedListDiffer::class.java.getDeclaredField("mMainThreadExecutor")
            differField.isAccessible = true
            fieldExecutor.isAccessible = true
            fieldExecutor.set(
                differField.get(this) as AsyncPagedListDiffer<*>,
                object :
                    Executor {
                    // Built once, when the executor object is created, and shared by every task it
                    // runs.
                    val mHandler = createAsync(Looper.getMainLooper())
                    // The parameter is nullable because the Executor interface comes from Java; a
                    // null command is posted but does nothing.
                    override fun execute(command: Runnable?) {
                        try {
                            mHandler.post(Runnable {
                                // An exception thrown by the differ's task is caught and printed
                                // here, so it never reaches the main looper.
                                try {
                                    command?.run()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            })
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Rows count as the same friend when their ids match; a changed row is redrawn only when the
     * old and new Friend are not equal by ==, that is by equals.
     */
    class FriendsDiffCallback : DiffUtil.ItemCallback<Friend>() {
        override fun areItemsTheSame(oldItem: Friend, newItem: Friend): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Friend, newItem: Friend): Boolean {
            return oldItem == newItem
        }

    }


    /**
     * The three views are looked up once per holder and then reused on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val friendsProfileImage = itemView.findViewById<ImageView>(R.id.imageView_friendsRecyclerItem_profileImage)
        val friendsProfileName = itemView.findViewById<TextView>(R.id.textView_friendsRecyclerItem_profileName)
        val friendsMainContainer = itemView.findViewById<ConstraintLayout>(R.id.constraintLayout_friendsRecyclerItem_mainContainer)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.friendsrecycler_item, parent, false)
        return ViewHolder(view)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {

            // A paged list returns null for placeholders not yet loaded; such rows are cleared.
            val friendsData = getItem(position)
            // The pending Glide request is cancelled as well as the drawable cleared, so a late
            // load for the previous friend cannot land in a recycled row.
            if (friendsData == null) {
                holder.friendsMainContainer.setOnClickListener(null)
                requestManager.clear(holder.friendsProfileImage)
                holder.friendsProfileImage.setImageDrawable(null)
                holder.friendsProfileName.text = ""
            }
            friendsData?.let { friend ->
                holder.friendsMainContainer.setOnClickListener {
                    listener.invoke(friend)
                }
                // The String that loadFriendImage hands to its callback is passed on to
                // imageListener together with the friend bound in this row.
                requestManager.loadFriendImage(
                    holder.friendsProfileImage,
                    friend,
                    imageListener= {
                        imageListener.invoke(it,friend)
                    }
                )
                holder.friendsProfileName.text = friend.name

            }
        } catch (_: NullPointerException) {

        }

    }

    /**
     * From API 28 the public Handler.createAsync is used. From API 21 up to 27 the hidden (Looper,
     * Callback, boolean) constructor is called with async set to true, so posted messages are not
     * held back by sync barriers. A plain Handler is used below API 21 and whenever one of the
     * four listed reflection errors occurs.
     */
    private fun createAsync(looper: Looper): Handler {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Handler.createAsync(looper)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.java
                ).newInstance(looper, null, true)
            } catch (ignored: IllegalAccessException) {
                Handler(looper)
            } catch (ignored: InstantiationException) {
                Handler(looper)
            } catch (ignored: NoSuchMethodException) {
                Handler(looper)
            } catch (ignored: InvocationTargetException) {
                Handler(looper)
            }
            else -> {
                Handler(looper)
            }
        }
    }
}
