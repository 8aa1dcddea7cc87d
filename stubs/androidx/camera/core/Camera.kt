// Stand-in for CameraX (androidx.camera: the served 1.5.3 lacks the PreviewView.createSurfaceProvider(CameraInfo)
// this app calls), written for this app. A plain stand-in: a front and a back camera can be selected and bound,
// but no camera is opened, so no preview frame, image to analyse or picture ever comes.
package androidx.camera.core

import android.util.Size

interface CameraInfo {
    fun getSensorRotationDegrees(): Int
}

interface Camera {
    val cameraInfo: CameraInfo
}

class CameraSelector private constructor(val lensFacing: Int?) {
    class Builder {
        private var lensFacing: Int? = null
        fun requireLensFacing(lensFacing: Int): Builder = apply { this.lensFacing = lensFacing }
        fun build() = CameraSelector(lensFacing)
    }

    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1
        @JvmField val DEFAULT_FRONT_CAMERA = Builder().requireLensFacing(LENS_FACING_FRONT).build()
        @JvmField val DEFAULT_BACK_CAMERA = Builder().requireLensFacing(LENS_FACING_BACK).build()
    }
}

/** A use case is bound to at most one camera at a time. */
abstract class UseCase internal constructor() {
    @Volatile var camera: Camera? = null
        internal set
}

class SurfaceRequest internal constructor(val resolution: Size)

class Preview private constructor() : UseCase() {
    fun interface SurfaceProvider {
        fun onSurfaceRequested(request: SurfaceRequest)
    }

    /** Kept; never asked for a surface, since no camera streams. */
    var surfaceProvider: SurfaceProvider? = null
        private set

    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) { this.surfaceProvider = surfaceProvider }

    class Builder {
        fun setTargetRotation(rotation: Int): Builder = this
        fun setTargetAspectRatio(aspectRatio: Int): Builder = this
        fun build() = Preview()
    }
}
