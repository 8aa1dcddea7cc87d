// Stand-in for CameraX (androidx.camera, see Camera.kt), written for this app: image analysis. The analyzer is kept;
// with no camera open it is never given an image.
package androidx.camera.core

import android.media.Image
import java.util.concurrent.Executor

class ImageAnalysis private constructor() : UseCase() {
    interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    class Builder {
        fun setTargetRotation(rotation: Int): Builder = this
        fun setTargetAspectRatio(aspectRatio: Int): Builder = this
        fun build() = ImageAnalysis()
    }

    private var analyzer: Pair<Executor, Analyzer>? = null

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) { this.analyzer = executor to analyzer }
    fun clearAnalyzer() { analyzer = null }
}

interface ImageInfo {
    val rotationDegrees: Int
    val timestamp: Long
}

interface ImageProxy : AutoCloseable {
    val image: Image?
    val imageInfo: ImageInfo
    val width: Int
    val height: Int
    val format: Int
    override fun close()
}
