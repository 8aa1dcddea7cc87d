// Stand-in for the photo filters library (com.zomato.photofilters, not served), written for this app: a thumbnail
// and the filter to show on it (no filter: the unnamed one).
package com.zomato.photofilters.utils

import android.graphics.Bitmap
import com.zomato.photofilters.imageprocessors.Filter

class ThumbnailItem {
    @JvmField var image: Bitmap? = null
    @JvmField var filter: Filter = Filter()
}
