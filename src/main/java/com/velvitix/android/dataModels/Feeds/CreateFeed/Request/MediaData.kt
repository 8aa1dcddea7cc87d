/*
 * Holds one media URL string and implements Serializable, so Java serialization can write it.
 */
package com.velvitix.android.DataModels.Feeds.CreateFeed.Request

import java.io.Serializable

data class MediaData(
    val dataUrl: String
): Serializable
