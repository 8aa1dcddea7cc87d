// Stand-in for CameraX's view (androidx.camera.view, see ../core/Camera.kt), written for this app: the preview view,
// with the createSurfaceProvider(CameraInfo) of the camera-view alphas. A plain empty frame: no frame arrives.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.CameraInfo
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    fun createSurfaceProvider(cameraInfo: CameraInfo?): Preview.SurfaceProvider = Preview.SurfaceProvider { }
}
