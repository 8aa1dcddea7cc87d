/*
 * Supplies the chat screen's two pages, creating a new ChatFragment or ProfileFragment when the
 * pager asks for one and titling them from string resources.
 */
package app.ui.pager

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.velvitix.android.R
import com.velvitix.android.view.fragments.chat.ChatFragment
import com.velvitix.android.view.fragments.chat.ProfileFragment

/**
 * The two pages of ChatParentActivity: the conversation (0) and the chat friend's profile (1),
 * which the "goToProfile" extra opens.
 */
class ChatProfileAdapter(private val activity: Activity, fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = 2

    /**
     * Any position other than 0 yields the profile. FragmentStatePagerAdapter calls this only when
     * a page has no live fragment.
     */
    override fun getItem(position: Int): Fragment =
        if (position == 0) ChatFragment() else ProfileFragment()

    override fun getPageTitle(position: Int): CharSequence =
        activity.getString(if (position == 0) R.string.chat else R.string.profile)
}
