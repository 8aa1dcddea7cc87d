package app.ui.pager

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.ui.followers.FollowersFragment
import com.velvitix.android.R

/**
 * The two pages of the followers screen: position 0 lists the followers, position 1 the people
 * followed. Each page gets its position as the "selected_title" argument.
 */
class FollowersFollowingAdapter(
    private val context: Context,
    fragmentManager: FragmentManager
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = 2

    override fun getItem(position: Int): Fragment = FollowersFragment().apply {
        arguments = Bundle().apply { putInt("selected_title", position) }
    }

    override fun getPageTitle(position: Int): CharSequence =
        context.getString(if (position == 0) R.string.followers else R.string.following)
}
