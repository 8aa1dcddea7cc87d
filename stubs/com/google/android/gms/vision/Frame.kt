// Stand-in for Mobile Vision's Frame (com.google.android.gms.vision, play-services-vision; the served 19.0.0 lacks
// Frame.Builder.setPlanes and needs a native detector), written for this app: the image handed to a detector.
package com.google.android.gms.vision

import android.graphics.Bitmap
import android.media.Image
import java.nio.ByteBuffer

/**
 * Holds a detector's image as bitmap, buffer or planes with metadata; a bitmap frame's
 * grayscaleImageData stays null, unlike the library, which derives it.
 */
class Frame private constructor(
    val bitmap: Bitmap?,
    val grayscaleImageData: ByteBuffer?,
    val planes: Array<out Image.Plane>?,
    val metadata: Metadata,
) {
    class Metadata internal constructor(val width: Int, val height: Int, val format: Int, val rotation: Int, val id: Int, val timestampMillis: Long)

    class Builder {
        private var bitmap: Bitmap? = null
        private var data: ByteBuffer? = null
        private var planes: Array<out Image.Plane>? = null
        private var width = 0
        private var height = 0
        private var format = -1
        private var rotation = ROTATION_0
        private var id = 0
        private var timestampMillis = 0L

        fun setBitmap(image: Bitmap?): Builder = apply { bitmap = image; width = image?.width ?: 0; height = image?.height ?: 0 }

        /**
         * Format and buffer size go unchecked, unlike the library, which throws
         * IllegalArgumentException.
         */
        fun setImageData(data: ByteBuffer?, width: Int, height: Int, format: Int): Builder =
            apply { this.data = data; this.width = width; this.height = height; this.format = format }

        fun setPlanes(planes: Array<out Image.Plane>?, width: Int, height: Int, format: Int): Builder =
            apply { this.planes = planes; this.width = width; this.height = height; this.format = format }

        fun setRotation(rotation: Int): Builder = apply { this.rotation = rotation }
        fun setId(id: Int): Builder = apply { this.id = id }
        fun setTimestampMillis(timestampMillis: Long): Builder = apply { this.timestampMillis = timestampMillis }

        fun build(): Frame {
            check(bitmap != null || data != null || planes != null) { "Missing image data.  Call either setBitmap or setImageData to specify the image" }
            return Frame(bitmap, data, planes, Metadata(width, height, format, rotation, id, timestampMillis))
        }
    }

    companion object {
        const val ROTATION_0 = 0
        const val ROTATION_90 = 1
        const val ROTATION_180 = 2
        const val ROTATION_270 = 3
    }
}
