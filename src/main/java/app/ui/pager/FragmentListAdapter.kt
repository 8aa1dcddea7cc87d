package app.ui.pager

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.model.FeedFragment

/**
 * The post-creation pager: one page per entry of pages, titled with its fragmentName so a tab
 * layout set up with the pager shows the names.
 */
class FragmentListAdapter(
    private val context: Context,
    fragmentManager: FragmentManager,
    private val pages: List<FeedFragment>
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = pages.size

    override fun getItem(position: Int): Fragment = pages[position].fragment

    override fun getPageTitle(position: Int): CharSequence = pages[position].fragmentName
}
