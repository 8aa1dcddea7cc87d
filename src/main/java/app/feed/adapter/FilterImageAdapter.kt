/*
 * Lists filter thumbnails, each with its bitmap and filter name, and marks one as selected. Row 0
 * is always labelled with the original-image string in place of its filter name. selectedPosition
 * starts at 0, so the first item is marked before any tap. A tap moves the selection, gives that
 * item's filter to the listener and rebinds all rows so the old mark is cleared.
 */
package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zomato.photofilters.utils.ThumbnailItem
import com.velvitix.android.R
import com.zomato.photofilters.imageprocessors.Filter
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_filter_image.view.*

class FilterImageAdapter(
    private val context: Context, private val imageList: ArrayList<ThumbnailItem>,
    private val listener: OnFilterImageListener
) :
    RecyclerView.Adapter<FilterImageAdapter.FilterImageViewHolder>() {

    interface OnFilterImageListener {
        fun onFilterImageSelected(filter: Filter)
    }

    inner class FilterImageViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer

    private var selectedPosition=0

    override fun onBindViewHolder(holder: FilterImageViewHolder, position: Int) {

        val filterItem = imageList[position]

        with(holder.containerView) {
            iv_filter_image.setImageBitmap(filterItem.image)
            tv_filter_name.text = filterItem.filter?.name
            // The check icon and tv_original_image are shown and hidden together. Both branches
            // set them, so recycled rows do not keep a stale mark.
            if (position == selectedPosition) {
                iv_select.visibility = View.VISIBLE
                tv_original_image.visibility = View.VISIBLE
            }
            else {
                iv_select.visibility = View.GONE
                tv_original_image.visibility = View.GONE
            }

            if (position == 0) {
                // This overrides the name set above, only for the first row.
                tv_filter_name.text = holder.containerView.context?.getString(R.string.original)
            }

            setOnClickListener {
                selectedPosition = position
                listener.onFilterImageSelected(filterItem.filter)
                // The rebind clears the mark on the row that was selected before.
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterImageViewHolder {
        return FilterImageViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_filter_image,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return imageList.size
    }
}
