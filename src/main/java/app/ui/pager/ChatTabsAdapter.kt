package app.ui.pager

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.velvitix.android.R
import com.velvitix.android.view.fragments.chat.BookmarkIcebreakersFrag
import com.velvitix.android.view.fragments.chat.BookmarkIcebreakersManageFrag

/**
 * The two tabs of the chat's icebreaker panel: bookmarked icebreakers (0) and the user's own
 * bookmarks (1), which the bookmark action selects.
 */
class ChatTabsAdapter(private val context: Context, fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = 2

    override fun getItem(position: Int): Fragment =
        if (position == 0) BookmarkIcebreakersFrag() else BookmarkIcebreakersManageFrag()

    override fun getPageTitle(position: Int): CharSequence =
        context.getString(if (position == 0) R.string.icebreakers else R.string.bookmarks)
}
