package app.ui.pager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.RequestManager
import com.velvitix.android.R
import com.velvitix.android.utils_new.loadImage

/**
 * The profile's photo slider: one page per image URL of the list it is given, which the caller
 * refills in place before notifyDataSetChanged. A tap passes the page position to onItemClick.
 */
class UserProfileImagesAdapter(
    private val requestManager: RequestManager,
    private val images: List<String>,
    private val context: Context?,
    private val onItemClick: (Int) -> Unit
) : PagerAdapter() {

    override fun getCount(): Int = images.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(container.context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        requestManager.loadImage(imageView, images[position].trim(), R.drawable.default_user)
        imageView.setOnClickListener { onItemClick(position) }
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    // Pages are rebuilt on notifyDataSetChanged, since the list is refilled in place.
    override fun getItemPosition(obj: Any): Int = POSITION_NONE
}
