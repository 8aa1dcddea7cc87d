// Stand-in for the photo filters library (com.zomato.photofilters, a JNI library, not served), written for this app:
// the pack's filters under their names; every filter returns the image unchanged.
package com.zomato.photofilters

import android.content.Context
import com.zomato.photofilters.imageprocessors.Filter

object FilterPack {
    private val names = listOf(
        "Struck", "Clarendon", "OldMan", "Mars", "Rise", "April", "Amazon", "Starlit",
        "Whisper", "Lime", "Haan", "BlueMess", "Adele", "Cruz", "Metropolis", "Audrey",
    )

    @JvmStatic
    fun getFilterPack(context: Context?): List<Filter> = names.map { Filter(it) }
}
