// Stand-in for CameraX (androidx.camera, see Camera.kt), written for this app: image capture. With no camera open,
// takePicture reports ImageCaptureException through the callback on the given executor and writes no file.
package androidx.camera.core

import android.net.Uri
import java.io.File
import java.util.concurrent.Executor

class ImageCapture private constructor() : UseCase() {
    class Builder {
        fun setTargetRotation(rotation: Int): Builder = this
        fun setTargetAspectRatio(aspectRatio: Int): Builder = this
        fun build() = ImageCapture()
    }

    class OutputFileOptions private constructor(val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    /**
     * takePicture always calls onError on executor and saves nothing in this stub, unlike CameraX,
     * which captures and writes the file from a bound, open camera.
     */
    fun takePicture(outputFileOptions: OutputFileOptions, executor: Executor, imageSavedCallback: OnImageSavedCallback) {
        val error = if (camera == null) ImageCaptureException(ERROR_INVALID_CAMERA, "Not bound to a valid Camera [$this]", null)
        else ImageCaptureException(ERROR_CAPTURE_FAILED, "No frame was captured: the stand-in camera delivers none", null)
        executor.execute { imageSavedCallback.onError(error) }
    }

    companion object {
        const val ERROR_UNKNOWN = 0
        const val ERROR_FILE_IO = 1
        const val ERROR_CAPTURE_FAILED = 2
        const val ERROR_CAMERA_CLOSED = 3
        const val ERROR_INVALID_CAMERA = 4
    }
}

class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) : Exception(message, cause)
