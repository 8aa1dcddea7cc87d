// Stand-in for the photo filters library (com.zomato.photofilters, a JNI library, not served), written for this app:
// a named filter that returns the image unchanged.
package com.zomato.photofilters.imageprocessors

import android.graphics.Bitmap

class Filter @JvmOverloads constructor(@JvmField var name: String? = null) {
    fun processFilter(inputImage: Bitmap?): Bitmap? = inputImage
}
