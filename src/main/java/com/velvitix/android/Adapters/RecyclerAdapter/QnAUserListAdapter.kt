package com.velvitix.android.Adapters.RecyclerAdapter

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.RequestManager
import com.google.android.material.tabs.TabLayout
import app.ui.pager.UserProfileImagesAdapter
import com.velvitix.android.R
import com.velvitix.android.data.remote.qNa.response.Data
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.Executor
import kotlin.math.roundToInt

/**
 * listener is called with the card's adapter position whenever the card's image adapter invokes
 * the lambda it is given.
 */
class QnAUserListAdapter(
    val requestManager: RequestManager,
    val context: Context?,
    val listener: (Int) -> Unit
) :
    MyPagedListAdapter<Data, QnAUserListAdapter.ViewHolder>(QnAUserDiffCallBack()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_q_n_a, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // getItem can return null while a page is not loaded; the row is then left as the
            // recycled holder had it.
            val data = getItem(position)
            data?.let { user ->
                holder.textView_item_qna_userName.text = user.name
                holder.textView_item_qna_age.text = user.age.toString()
                holder.textView_item_qna_gender.text = user.gender
                user.height?.let { height ->
                    if (height == "") {
                        holder.textView_item_qna_height.visibility = View.GONE
                    } else {
                        holder.textView_item_qna_height.visibility = View.VISIBLE
                        // A height such as "5.6" splits into feet and fraction. padEnd turns "6"
                        // into "60", and 60 * 0.12 = 7.2 rounds to 7, giving 5'7, so the
                        // hundredths are converted to twelfths.
                        val height = height.split(".").toTypedArray()
                        holder.textView_item_qna_height.text =
                            height[0] + "'" + (height[1].padEnd(2, '0').toInt() * 0.12f).roundToInt()
                    }
                }

                // A null image list leaves the pager with no adapter.
                holder.viewPager_item_qna_imageSlider.adapter = user.images?.let {
                    UserProfileImagesAdapter(
                        requestManager,
                        it,
                        context
                    ) { listener(position) }
                }
                holder.tabLayout_item_qna_tabs.setupWithViewPager(holder.viewPager_item_qna_imageSlider)
            }
        } catch (e: NullPointerException) {

        } catch (e: IndexOutOfBoundsException) {
            // Reached, for example, when height has no dot and height[1] does not exist.
            holder.textView_item_qna_height.text = "0"
        }
    }

    init {
        // Replace the differ's main thread executor with one that posts asynchronous messages
        try {
            // mDiffer is the PagedListAdapter's private differ, and mMainThreadExecutor is the
            // differ's executor for posting results back. If either field is absent, the exception
            // is printed and the default executor stays in place.
            val mDiffer =
                PagedListAdapter::class.java.getDeclaredField("mDiffer")
            val mMainThreadExecutor =
                AsyncPagedListDiffer::class.java.getDeclaredField("mMainThreadExecutor")
            mDiffer.isAccessible = true
            mMainThreadExecutor.isAccessible = true
            val pagedOrNull = mDiffer[this]
                ?: throw TypeCastException("null cannot be cast to non-null type androidx.paging.AsyncPagedListDiffer<*>")
            // Asynchronous messages are not held back by synchronization barriers on the main
            // looper.
            mMainThreadExecutor[pagedOrNull as AsyncPagedListDiffer<*>?] = object : Executor {
                val mHandler: Handler
                override fun execute(command: Runnable) {
                    // Exceptions from the posted command are printed rather than rethrown on the
                    // main thread.
                    try {
                        mHandler.post {
                            try {
                                command?.run()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                init {
                    val mainLooper = Looper.getMainLooper()
                    mHandler = createAsync(mainLooper)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createAsync(looper: Looper): Handler {
        // API 28 provides a public factory for asynchronous handlers.
        if (Build.VERSION.SDK_INT >= 28) {
            return Handler.createAsync(looper)
        }
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                // On API 21 to 27 the hidden constructor Handler(Looper, Callback, boolean) is
                // called with true to make the handler asynchronous. Any reflection failure falls
                // through to a plain handler.
                val constructor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
                return constructor.newInstance(looper, null, true) as Handler
            } catch (e: IllegalAccessException) {
            } catch (e: java.lang.InstantiationException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: InvocationTargetException) {
            }
        }
        return Handler(looper)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView_item_qna_userName: TextView =
            itemView.findViewById(R.id.textView_item_qna_userName)
        val textView_item_qna_age: TextView = itemView.findViewById(R.id.textView_item_qna_age)
        val textView_item_qna_gender: TextView =
            itemView.findViewById(R.id.textView_item_qna_gender)
        val textView_item_qna_height: TextView =
            itemView.findViewById(R.id.textView_item_qna_height)
        val viewPager_item_qna_imageSlider: ViewPager =
            itemView.findViewById(R.id.viewPager_item_qna_imageSlider)
        val tabLayout_item_qna_tabs: TabLayout = itemView.findViewById(R.id.tabLayout_item_qna_tabs)

    }

    /**
     * The same id means the same user, and full equality decides whether the row is redrawn.
     */
    class QnAUserDiffCallBack : DiffUtil.ItemCallback<Data>() {
        override fun areItemsTheSame(oldItem: Data, newItem: Data): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Data, newItem: Data): Boolean {
            return oldItem == newItem
        }
    }
}
