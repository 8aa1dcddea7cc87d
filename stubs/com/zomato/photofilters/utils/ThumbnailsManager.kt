// Stand-in for the photo filters library (com.zomato.photofilters, not served), written for this app: collects
// thumbnails and applies each one's filter (which leaves the image unchanged).
package com.zomato.photofilters.utils

import android.content.Context

object ThumbnailsManager {
    private var filterThumbs = ArrayList<ThumbnailItem>()
    private var processedThumbs = ArrayList<ThumbnailItem>()

    @JvmStatic
    fun addThumb(thumbnailItem: ThumbnailItem) { filterThumbs.add(thumbnailItem) }

    /** The thumbnails added so far (since clearThumbs), each with its filter applied. */
    @JvmStatic
    fun processThumbs(context: Context?): List<ThumbnailItem> {
        for (thumb in filterThumbs) {
            thumb.image = thumb.filter.processFilter(thumb.image)
            processedThumbs.add(thumb)
        }
        return processedThumbs
    }

    @JvmStatic
    fun clearThumbs() {
        filterThumbs = ArrayList()
        processedThumbs = ArrayList()
    }
}
