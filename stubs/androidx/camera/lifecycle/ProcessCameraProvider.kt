// Stand-in for CameraX (androidx.camera, see ../core/Camera.kt), written for this app: the process camera provider.
// Binding records which use cases belong to the (stand-in) camera; nothing is opened.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {
    private val bound = ArrayList<UseCase>()

    /** Binds [useCases] (null ones are skipped) to the camera [cameraSelector] names; both lenses exist. */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase?): Camera {
        val facing = cameraSelector.lensFacing ?: CameraSelector.LENS_FACING_BACK
        val camera = object : Camera {
            override val cameraInfo = object : CameraInfo {
                override fun getSensorRotationDegrees() = if (facing == CameraSelector.LENS_FACING_FRONT) 270 else 90
            }
        }
        for (useCase in useCases.filterNotNull()) {
            check(useCase.camera == null || useCase in bound) { "Use case $useCase already bound to a different lifecycle." }
            useCase.camera = camera
            if (useCase !in bound) bound += useCase
        }
        return camera
    }

    fun isBound(useCase: UseCase) = useCase in bound

    fun unbind(vararg useCases: UseCase?) = useCases.filterNotNull().forEach { it.camera = null; bound.remove(it) }

    fun unbindAll() = unbind(*bound.toTypedArray())

    companion object {
        private val instance by lazy { ProcessCameraProvider() }

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            ResolvableFuture.create<ProcessCameraProvider>().apply { set(instance) }
    }
}
