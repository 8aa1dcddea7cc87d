// Stand-in for Mobile Vision's face detector (com.google.android.gms.vision.face, play-services-vision: the served
// 19.0.0 lacks Frame.Builder.setPlanes and its detector is a native module), written for this app: an operational
// detector that finds no faces in any frame.
package com.google.android.gms.vision.face

import android.content.Context
import android.util.SparseArray
import com.google.android.gms.vision.Frame

class FaceDetector private constructor() {
    class Builder(context: Context) {
        fun setLandmarkType(landmarkType: Int): Builder = this
        fun setClassificationType(classificationType: Int): Builder = this
        fun setProminentFaceOnly(prominentFaceOnly: Boolean): Builder = this
        fun setTrackingEnabled(trackingEnabled: Boolean): Builder = this
        fun setMode(mode: Int): Builder = this
        fun setMinFaceSize(proportionalMinFaceSize: Float): Builder = this
        fun build() = FaceDetector()
    }

    @Volatile private var released = false

    /** Ready until released. */
    val isOperational: Boolean get() = !released

    /** No face is ever found. */
    fun detect(frame: Frame): SparseArray<Face> {
        check(!released) { "Cannot use detector after release()" }
        return SparseArray()
    }

    fun release() { released = true }

    companion object {
        const val NO_LANDMARKS = 0
        const val ALL_LANDMARKS = 1
        const val NO_CLASSIFICATIONS = 0
        const val ALL_CLASSIFICATIONS = 1
        const val FAST_MODE = 0
        const val ACCURATE_MODE = 1
    }
}
