package app.ui.pager

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.ui.signin.SigninDynamicFragment

/**
 * Pages of the sign-in carousel: page i shows images[i] with texts[i]. Both lists must be at
 * least as long as the page count, which follows images.
 */
class ImageTagsAdapter(
    private val images: ArrayList<Int>,
    private val texts: ArrayList<String>,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm) {

    override fun getCount(): Int {
        return images.size
    }

    override fun getItem(p0: Int): Fragment {
        return SigninDynamicFragment().apply {
            arguments = Bundle().apply {
                putString("selected_title", texts[p0])
                putInt("selected_image", images[p0])
            }
        }
    }
}
