package app.ui.pager

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.feed.list.FeedItem
import app.feed.voicestory.SelfieStoryFragment
import app.feed.voicestory.VoiceStoryFragment
import com.velvitix.android.utils_new.chatevents.PostType

/**
 * The stories pager: one page per feed item, a selfie story for selfie posts and a voice story for
 * every other post. Each page reports back through the listener.
 */
class StoriesPagerAdapter(
    private val context: Context?,
    fragmentManager: FragmentManager,
    private val feeds: List<FeedItem>,
    private val listener: StoryActionListener
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * What a story page asks its host to do: step back or forward, open the poster's chat or
     * profile, or share the post.
     */
    interface StoryActionListener {
        fun onPageOpened()
        fun onPageClosed()
        fun onStoryClicked(feedData: FeedItem)
        fun onStoryLongPressed(feedData: FeedItem)
        fun onStoryOptionsClicked(feedData: FeedItem, view: View?)
    }

    override fun getCount(): Int = feeds.size

    override fun getItem(position: Int): Fragment {
        val feed = feeds[position]
        return if (feed.feedType == PostType.SELFIE.event) SelfieStoryFragment.newInstance(feed, listener)
        else VoiceStoryFragment.create(feed, listener)
    }
}
