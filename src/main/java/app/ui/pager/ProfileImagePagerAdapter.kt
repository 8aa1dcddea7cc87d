package app.ui.pager

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.RequestManager
import com.velvitix.android.R
import com.velvitix.android.utils_new.blur

/**
 * The picture slider of the chat friend's profile page: one page per image URL. Until the photos
 * are revealed the pictures are shown blurred, unless the caller turns the blur off (a feed
 * author's profile).
 */
class ProfileImagePagerAdapter(private val requestManager: RequestManager) : PagerAdapter() {

    private val images = ArrayList<String>()
    private var isRevealed = false
    private var blurUnrevealed = true

    fun setImages(images: ArrayList<String>, isRevealed: Boolean, blurUnrevealed: Boolean = true) {
        this.images.clear()
        this.images.addAll(images)
        this.isRevealed = isRevealed
        this.blurUnrevealed = blurUnrevealed
        notifyDataSetChanged()
    }

    override fun getCount(): Int = images.size

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(container.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        requestManager.load(images[position]).placeholder(R.drawable.ic_placeholder_profile).into(imageView)
        if (!isRevealed && blurUnrevealed) imageView.blur(25)
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    override fun getItemPosition(item: Any): Int = POSITION_NONE
}
